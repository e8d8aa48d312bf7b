/*
 * Displays the activity_mission layout as a plain screen, with no logic beyond inflating it.
 */
package com.evvino;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission);
    }

}
