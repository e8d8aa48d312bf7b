/*
 * Lets a signed-in user change the password. The button's click handler checks the three fields in
 * a fixed order against values kept in the "AppAgent" preferences. Only when every check passes
 * and a network is available does it start ChangePasswordTask. The task posts the stored user name
 * with the old and new passwords to the agent web service. On success it clears the saved
 * passwords and opens Login2_Activity; otherwise onPostExecute shows the returned error text and
 * restores the button. Pass and NewPass are fields so the background thread reads the values
 * captured at click time.
 */
package com.evvino;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

public class ChangePasswordActivity extends AppCompatActivity {

    private EditText txtpassword;
    private EditText txtNewpasswor;
    private EditText txtConfirmpassword;
    private Button btnLogin;
    private View parent_view;
    private  SharedPreferences.Editor edt;
    private String json_code;
    private SharedPreferences sharedpref;
    private ProgressBar progressBar;
    String Pass = "";
    String NewPass = "";
    String ConfirmPass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        txtpassword = (EditText) findViewById(R.id.input_password);
        txtNewpasswor = (EditText) findViewById(R.id.input_Newpassword);
        txtConfirmpassword = (EditText) findViewById(R.id.input_Confirmpassword);
        progressBar = findViewById(R.id.progressBar);
        btnLogin = (Button) findViewById(R.id.btn_login);
        parent_view = findViewById(android.R.id.content);

        sharedpref = getSharedPreferences("AppAgent", MODE_PRIVATE);
        edt = sharedpref.edit();
        hideKeyboard();
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // All three inputs pass through Constant.RemoveArabicNumbers before any check, and
                // the results are kept in fields that ChangePasswordTask later reads.
                Pass = Constant.RemoveArabicNumbers(String.valueOf(txtpassword.getText()));
                NewPass = Constant.RemoveArabicNumbers(String.valueOf(txtNewpasswor.getText()));
                ConfirmPass = Constant.RemoveArabicNumbers(String.valueOf(txtConfirmpassword.getText()));

                // The checks run in order and only the first failure is shown; with every field
                // empty, only msg_Enterpassword appears.
                if (Pass.trim().isEmpty()) {
                    Snackbar.make(parent_view, R.string.msg_Enterpassword, Snackbar.LENGTH_SHORT).show();
                } else if (NewPass.trim().isEmpty()) {
                    Snackbar.make(parent_view, R.string.msg_Enternewpassword, Snackbar.LENGTH_SHORT).show();
                } else if (ConfirmPass.trim().isEmpty()) {
                    Snackbar.make(parent_view, R.string.msg_Enterconfirmpassword, Snackbar.LENGTH_SHORT).show();
                } else if (!sharedpref.getString("LastValidPassword", "").trim().equals(Pass)) {
                    Snackbar.make(parent_view, R.string.msg_Invalidpassword, Snackbar.LENGTH_SHORT).show();
                } else if (NewPass.trim().length() < 3) {
                    Snackbar.make(parent_view, R.string.newPass3, Snackbar.LENGTH_SHORT).show();
                } else if (!ConfirmPass.trim().equals(NewPass.trim())) {
                    Snackbar.make(parent_view, R.string.Reconfirmpassword, Snackbar.LENGTH_SHORT).show();
                    // Only the confirmation field is cleared, so the user retypes just that value.
                    txtConfirmpassword.setText("");
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    hideKeyboard();
                    if (!Constant.isNetworkAvailable(getBaseContext())) {
                        Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
                    } else {
                        // The argument is not read by doInBackground; the task takes its inputs
                        // from Pass, NewPass and the preferences.
                        new ChangePasswordTask().execute("");
                    }
                }

            }
        });
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyboard();
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to hide the
     * keyboard from.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Runs the change request off the UI thread; a null result means success, and any other string
     * is an error message for the snackbar.
     */
    private class ChangePasswordTask extends AsyncTask<String, String, String> {
        final SharedPreferences.Editor edt = sharedpref.edit();

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // The button stays hidden while the request runs, so it cannot be pressed again until
            // onPostExecute shows it.
            btnLogin.setVisibility(View.GONE);
            super.onPreExecute();
            json_code = "";
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Waits one second before the request; an interrupt during the wait ends the task
                // with the exception message.
                Thread.sleep(1000);
                try {
                    post_connection_json PostCon = new post_connection_json();
                    String URL;
                    String[] fieldsName = new String[]{"UserName", "Password", "NewPassword"};
                    // The user name is trimmed, but both passwords are sent exactly as captured at
                    // click time.
                    String[] paramsVal = new String[]{sharedpref.getString("LastValidUserName", "").trim(), Pass, NewPass};
                    String mainUrl = getResources().getString(R.string.WebAgentApp_URL);
                    URL = mainUrl + "AppChangePassword";
                    json_code = PostCon.makePostRequest(URL, fieldsName, paramsVal);
                } catch (Exception e) {
                    // A failed request returns its exception text, which onPostExecute shows in a
                    // snackbar.
                    return e.getMessage();
                }
                try {
                    json_code = json_code.replace("\\", "/");

                    // The service answers [{"Result":"Changed"}] when it changed the password, else "0".
                    if (json_code.contains("\"Result\":\"Changed\"")) {
                        // Both saved passwords are blanked so the next sign-in must be typed
                        // again; commit writes the change before the login screen is started.
                        edt.putString("Password", "");
                        edt.putString("LastValidPassword", "");
                        edt.commit();
                        Intent i = new Intent(getApplicationContext(), Login2_Activity.class);
                        startActivity(i);
                    } else
                        return getString(R.string.msgFailedchangepassword);
                    // Returning null tells onPostExecute that there is nothing to show.
                    return null;
                } catch (Exception e) {
                    return e.getMessage();
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String message) {
            progressBar.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
            if (message != null)
                Snackbar.make(parent_view, message, Snackbar.LENGTH_SHORT).show();
            hideKeyboard();
            super.onPostExecute(message);
        }
    }

}
