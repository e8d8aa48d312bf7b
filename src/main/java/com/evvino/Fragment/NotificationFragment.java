/*
 * Shows a static notifications layout and records itself as the selected fragment.
 */
package com.evvino.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvino.R;
import com.evvino.data.Constant;

public class NotificationFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set on each view build, so the shared index follows whichever fragment last built its
        // view; the settings fragment stores 3.
        Constant.SelectedFragmentIndex =2;
        View v =  inflater.inflate(R.layout.fragment_notification, container, false);
        return v;
    }
}
