/*
 * Shows the selected customer's details read-only: the view is inflated, each label is looked up
 * and filled from Constant.GetSelectedCustomer(), and country and city are taken in Arabic when
 * Constant.isArabic is set.
 */
package com.evvino.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvino.R;
import com.evvino.data.Constant;

public class  InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the layout's root element are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_info, null);

        TextView lblcustomer_name = (TextView) view.findViewById(R.id.lblcustomer_name);
        TextView lblarabic_name = (TextView) view.findViewById(R.id.lblarabic_name);
        TextView lblCountry = (TextView) view.findViewById(R.id.lblCountry);
        TextView lblCity = (TextView) view.findViewById(R.id.lblCity);


        TextView lblAddress1 = (TextView) view.findViewById(R.id.lblAddress1);
        TextView lblAddress2 = (TextView) view.findViewById(R.id.lblAddress2);
        TextView lblTel1 = (TextView) view.findViewById(R.id.lblTel1);
        TextView lblTel2 = (TextView) view.findViewById(R.id.lblTel2);
        TextView lblFax = (TextView) view.findViewById(R.id.lblFax);
        TextView lblEmail = (TextView) view.findViewById(R.id.lblEmail);
        TextView lblWebsite = (TextView) view.findViewById(R.id.lblWebsite);

        TextView lblcontact_name = (TextView) view.findViewById(R.id.lblcontact_name);
        TextView lblContactPhone = (TextView) view.findViewById(R.id.lblContactPhone);
        TextView lblEndDateMobileContract = (TextView) view.findViewById(R.id.lblEndDateMobileContract);


        // GetSelectedCustomer is called once per field. A selected customer must exist before this
        // view is created, as a null return would throw on the first field access.
        lblcustomer_name.setText(Constant.GetSelectedCustomer().CustomerName);
        lblarabic_name.setText(Constant.GetSelectedCustomer().CustomerNameA);
        // Only country and city switch language; both CustomerName and CustomerNameA are shown
        // whatever the setting.
        if (Constant.isArabic) {
            lblCountry.setText(Constant.GetSelectedCustomer().CountryNameA);
            lblCity.setText(Constant.GetSelectedCustomer().CityNameA);
        } else {
            lblCountry.setText(Constant.GetSelectedCustomer().CountryName);
            lblCity.setText(Constant.GetSelectedCustomer().CityName);
        }
        lblAddress1.setText(Constant.GetSelectedCustomer().Address1);
        lblAddress2.setText(Constant.GetSelectedCustomer().Address2);
        lblTel1.setText(Constant.GetSelectedCustomer().Tel1);
        lblTel2.setText(Constant.GetSelectedCustomer().Tel2);
        lblFax.setText(Constant.GetSelectedCustomer().Fax);
        lblEmail.setText(Constant.GetSelectedCustomer().Email);
        lblWebsite.setText(Constant.GetSelectedCustomer().Website);

        lblcontact_name.setText(Constant.GetSelectedCustomer().ContactName);
        lblContactPhone.setText(Constant.GetSelectedCustomer().ContactPhone);
        // The contract end date is shown as the text stored on the customer, with no formatting
        // here.
        lblEndDateMobileContract.setText(Constant.GetSelectedCustomer().EndDateMobileContract);

        return view;
    }
}
