/*
 * Displays the activity_vision layout and adds no behaviour of its own beyond setting it as
 * content.
 */
package com.evvino;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class VisionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vision);

    }
}
