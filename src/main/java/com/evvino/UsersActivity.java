/*
 * Shows the users held in Constant.ListUsers in a list with a count above it, or a no-data toast
 * when there are too few entries.
 */
package com.evvino;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.UsersAdapter;
import com.evvino.data.Constant;

public class UsersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);

        ListView mlistView = (ListView) findViewById(R.id.listview);
        TextView mtxtCount = (TextView) findViewById(R.id.txtCount);
        registerForContextMenu(mlistView);


        int cnt = 0;
        // The count shown is one less than the list size, floored at 0, e.g. 5 entries show 4 and
        // an empty list shows 0.
        if (Constant.ListUsers.size() - 1 < 0) {
            cnt = 0;
        } else {
            cnt = Constant.ListUsers.size() - 1;
        }

        mtxtCount.setText(String.valueOf(cnt));


        // The list is filled from Constant.getUsers only when there are at least two entries;
        // otherwise a no-data toast appears.
        if (Constant.ListUsers.size() > 1) {
            UsersAdapter adapterUsers = new UsersAdapter(getBaseContext(), Constant.getUsers());
            mlistView.setAdapter(adapterUsers);
        } else {
            Toast.makeText(getBaseContext(), R.string.msgNoData, Toast.LENGTH_SHORT).show();

        }


    }


}
