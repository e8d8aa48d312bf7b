/*
 * Dialog that shows the store, item count and amount of the order held in
 * Constant.ObjOrderModelSelected. On OK it hands that order to the host activity through
 * Commmunicator, then closes.
 */
package com.evvino;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvino.Model.OrderModel;
import com.evvino.data.Constant;

public class OrderMessagePop extends DialogFragment implements View.OnClickListener {
    View form;
    LayoutInflater inflater;
    Commmunicator commmunicator;
    Button btn_Ok;
    TextView edt_Amount, edt_CountItems, edt_store;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OrderMessagePop.Commmunicator; any other host makes
        // this cast throw ClassCastException when the dialog attaches.
        this.commmunicator = (Commmunicator) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        form = inflater.inflate(R.layout.activity_order_message_pop, container, false);


        edt_store = (TextView) form.findViewById(R.id.edt_store);
        edt_CountItems = (TextView) form.findViewById(R.id.edt_CountItems);
        edt_Amount = (TextView) form.findViewById(R.id.edt_Amount);
        btn_Ok = (Button) form.findViewById(R.id.btn_Ok);
        this.inflater = inflater;
        // The fields stay as laid out unless the selected order's id is above 0; the store name
        // follows Constant.isArabic, using StoreNameA when it is set.
        if (Constant.ObjOrderModelSelected.Id > 0) {
            if (Constant.isArabic)
                edt_store.setText(Constant.ObjOrderModelSelected.StoreNameA);
            else
                edt_store.setText(Constant.ObjOrderModelSelected.StoreName);
            edt_CountItems.setText(String.valueOf(Constant.ObjOrderModelSelected.RowsCount));
            edt_Amount.setText(String.valueOf(Constant.ObjOrderModelSelected.Amount));

        }
        getDialog().setTitle(getString(R.string.Search_Criteria));
        btn_Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constant.ObjOrderModelSelected is read again at click time, so the host receives
                // whatever that field holds then.
                commmunicator.onDialogMessage(Constant.ObjOrderModelSelected);
                dismiss();
            }
        });


        return form;
    }


    @Override
    public void onClick(View view) {

    }

    /**
     * Callback the host implements to receive the order when OK is pressed.
     */
    interface Commmunicator {
        public void onDialogMessage(OrderModel message);
    }
}
