/*
 * Builds the settings screen as a navigation menu and handles its clicks. Most menu items open a
 * matching activity; Logout clears the stored passwords and opens the login screen in a fresh
 * task. The fragment registers itself as the menu's listener in onCreateView, so clicks reach
 * onNavigationItemSelected only after the view exists, and it also records index 3 as the selected
 * fragment in Constant.
 */
package com.evvino.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evvino.AboutActivity;
import com.evvino.BranchesActivity;
import com.evvino.ChangePasswordActivity;
import com.evvino.CustomersActivity;
import com.evvino.InfoActivity;
import com.evvino.Login2_Activity;
import com.evvino.Main2Activity;
import com.evvino.MissionActivity;
import com.evvino.NewsActivity;
import com.evvino.R;
import com.evvino.UsersActivity;
import com.evvino.VisionActivity;
import com.evvino.data.Constant;

public class SettingFragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Reset to false each time the view is built and set to true when Logout is chosen.
     */
    boolean isLogout;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isLogout = false;
        Constant.SelectedFragmentIndex =3;
        view = inflater.inflate(R.layout.fragment_setting, null);
        NavigationView navigationView = (NavigationView) view.findViewById(R.id.nav_view);
        // Links the menu to onNavigationItemSelected below; without it, taps on the menu do
        // nothing.
        navigationView.setNavigationItemSelectedListener(this);
        return view;
    }


    /**
     * Compares the tapped item's id against each menu id in turn; an id that matches no branch
     * does nothing.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_MainAccount) {
            startActivity(new Intent(getContext(), Main2Activity.class));
        } else if (id == R.id.nav_SystemSupport) {

        } else if (id == R.id.nav_customer) {
            startActivity(new Intent(getContext(), CustomersActivity.class));

        } else if (id == R.id.nav_branches) {
            startActivity(new Intent(getContext(), BranchesActivity.class));

        } else if (id == R.id.nav_news) {
            startActivity(new Intent(getContext(), NewsActivity.class));
        } else if (id == R.id.nav_users) {
            startActivity(new Intent(getContext(), UsersActivity.class));

        } else if (id == R.id.nav_Vision) {
            startActivity(new Intent(getContext(), VisionActivity.class));

        } else if (id == R.id.nav_Mission) {
            startActivity(new Intent(getContext(), MissionActivity.class));

        } else if (id == R.id.nav_Aboutus) {
            startActivity(new Intent(getContext(), AboutActivity.class));

        }  else if (id == R.id.nav_changepassword) {
            startActivity(new Intent(getContext(), ChangePasswordActivity.class));

        }   else if (id == R.id.nav_info) {
            startActivity(new Intent(getContext(), InfoActivity.class));

        } else if (id == R.id.nav_Logout) {
            // Records the logout before the login screen starts.
            isLogout = true;

            // Blanks both saved passwords in the private "AppAgent" preferences, and commit writes
            // them synchronously, so they are cleared before the login screen reads them.
            SharedPreferences.Editor editor = getContext().getSharedPreferences("AppAgent", Context.MODE_PRIVATE).edit();
            editor.putString("Password", "");
            editor.putString("LastValidPassword", "");
            editor.commit();

            // The login starts a new task, so Back can't return to the signed-in screens.
            startActivity(new Intent(getContext(), Login2_Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        // Returning true for every item tells NavigationView to show the tapped item as selected.
        return true;
    }
}
