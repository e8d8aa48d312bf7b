/*
 * Sets the about screen's layout in onCreate, after the superclass call, and adds no other
 * behaviour.
 */
package com.evvino;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Only shows the activity_about layout.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
