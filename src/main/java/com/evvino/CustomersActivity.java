/*
 * Shows the shared customer list from Constant.ListCustomers with its count, or a no-data toast
 * when the list is empty. Back opens Main2Activity rather than finishing this activity.
 */
package com.evvino;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.CustomersAdapter;
import com.evvino.data.Constant;

public class CustomersActivity extends AppCompatActivity {




    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers);

        ListView lsCustomers = (ListView) findViewById(R.id.listview);
        TextView txt_Count=(TextView) findViewById(R.id.txtCount);

        registerForContextMenu(lsCustomers);

        // The count is shown even when it is zero.
        txt_Count.setText(String.valueOf(Constant.ListCustomers.size()));

        if(Constant.ListCustomers.size()>0)
        {
            // The adapter is given this activity and false, unlike the dialog version of the list.
            CustomersAdapter itemsAdapter =
                    new CustomersAdapter(getBaseContext(), Constant.ListCustomers, this, false);

            lsCustomers.setAdapter(itemsAdapter);

        }
        else
        {
            Toast.makeText(getBaseContext(),R.string.msgNoData,Toast.LENGTH_SHORT).show();
        }


    }




    @Override
    public void onBackPressed(){

        // super.onBackPressed is not called, so this activity is not finished and stays under the
        // new Main2Activity.
        Intent intent = new Intent(CustomersActivity.this, Main2Activity.class);
        startActivity(intent);

    }

}
