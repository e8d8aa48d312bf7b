/*
 * Dialog that lists the shared customers in Constant.ListCustomers and lets the user pick one. A
 * tap on a customer passes that CustomerModel to the host activity through Commmunicator and
 * closes the dialog. An empty list shows only a zero count and a no-data toast. The host activity
 * must implement Commmunicator, since onAttach casts it.
 */
package com.evvino;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.CustomersAdapter;
import com.evvino.Model.CustomerModel;
import com.evvino.data.Constant;

public class CustomersPop extends DialogFragment implements View.OnClickListener {
    public Commmunicator commmunicator;

    Spinner spinnerBranch;

    View form;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement Commmunicator.
        commmunicator = (Commmunicator) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        form = inflater.inflate(R.layout.activity_customers_pop, container, false);



        ListView lsCustomers = (ListView) form.findViewById(R.id.listview);
        TextView txt_Count = (TextView) form.findViewById(R.id.txtCount);

        registerForContextMenu(lsCustomers);

        txt_Count.setText(String.valueOf(Constant.ListCustomers.size()));

        if (Constant.ListCustomers.size() > 0)
        {
            // Given null in place of an activity and true, where CustomersActivity passes itself
            // and false.
            CustomersAdapter itemsAdapter =
                    new CustomersAdapter(form.getContext(), Constant.ListCustomers, null,true);


            // The adapter reports the customer that was tapped; the dialog forwards it and
            // dismisses, so at most one customer is returned per opening.
            itemsAdapter.setOnCustomerClickListener(new CustomersAdapter.OnCustomerClickListener() {
                @Override
                public void onCustomerClick(View v, CustomerModel customerModel, int position) {

                    commmunicator.onDialogMessage(customerModel);

                    dismiss();

                }
            });

            lsCustomers.setAdapter(itemsAdapter);




        }
        else
        {
            Toast.makeText(form.getContext(), R.string.msgNoData, Toast.LENGTH_SHORT).show();
        }




        return form;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Implemented by the host activity to receive the chosen customer.
     */
    interface Commmunicator {

        public void onDialogMessage(CustomerModel item);
    }
}
