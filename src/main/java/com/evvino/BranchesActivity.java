/*
 * Lists the branches returned by Constant.getBranches and shows how many there are.
 */
package com.evvino;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.BranchesAdapter;
import com.evvino.Model.BranchModel;
import com.evvino.data.Constant;

import java.util.List;

public class BranchesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branches);

        ListView listview = (ListView) findViewById(R.id.listview);
        TextView txtCount = ((TextView) findViewById(R.id.txtCount));

        registerForContextMenu(listview);


        List<BranchModel> branches = Constant.getBranches();

        // The count is shown even when it is 0.
        txtCount.setText(String.valueOf(branches.size()));

        // A list is set when there is a branch. No branch shows the no-data message instead.
        if (branches.size() > 0) {
            listview.setAdapter(new BranchesAdapter(getBaseContext(), branches));
        } else {
            Toast toast = Toast.makeText(getBaseContext(), R.string.msgNoData, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
