/*
 * Runs the sign-in flow in a fixed order. onCreate applies the saved language before inflating the
 * layout, then pre-fills the fields from preferences. A click validates the input and starts a
 * LoginTask. The task disables the button, posts the credentials off the main thread, and parses
 * the rows into its own fields. Back on the main thread it re-enables the button and, on success,
 * replaces the shared Constant state, writes the preferences, and hands over to Main2Activity. The
 * activity's UserName and Password fields are the state the click handler and the task share.
 */
package com.evvino;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evvino.Model.CustomerModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen and launcher. AppLogin answers one row per company the user may see; on success
 * the companies go to Constant.ListCustomers (the first one selected), the user goes to Constant
 * and the "AppAgent" preferences, and Main2Activity is started.
 */
public class Login2_Activity extends AppCompatActivity {

    //region [---Declare---]
    private EditText edt_UserName;
    private EditText edt_Password;
    private Button btn_Login;
    private SharedPreferences sharedpref;
    /**
     * Captured on each click. LoginTask reads them on the background thread to build the request,
     * and again in onPostExecute to save them.
     */
    String UserName = "";
    String Password = "";
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language must be applied before the layout is inflated.
        sharedpref = getSharedPreferences("AppAgent", MODE_PRIVATE);
        // An empty or missing "switchLang" leaves isArabic false; only the exact value "ar" sets
        // it.
        String lang = sharedpref.getString("switchLang", "");
        Constant.isArabic = "ar".equals(lang);
        Constant.InterfaceLang = lang;
        Constant.ChangeLanguage(this);

        setContentView(R.layout.activity_login2);

        edt_UserName = (EditText) findViewById(R.id.edt_UserName);
        edt_Password = (EditText) findViewById(R.id.edt_Password);
        btn_Login = (Button) findViewById(R.id.btn_Login);

        // Both keys are written in onPostExecute after a successful login, so on a first run the
        // fields start empty.
        edt_UserName.setText(sharedpref.getString("LastValidUserName", ""));
        edt_Password.setText(sharedpref.getString("Password", ""));

        btn_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user name is trimmed but the password is sent as typed. The check below
                // trims the password only to reject one made of spaces: "  " fails, while " a " is
                // sent with its spaces.
                UserName = edt_UserName.getText().toString().trim();
                Password = edt_Password.getText().toString();

                if (UserName.isEmpty() || Password.trim().isEmpty()) {
                    Toast.makeText(getBaseContext(), R.string.msgFaildLogin, Toast.LENGTH_SHORT).show();
                } else {
                    // An AsyncTask instance can be executed only once, so each click builds a new
                    // one. The "" argument is not read by doInBackground.
                    new LoginTask().execute("");
                }
            }
        });
    }

    /**
     * Posts UserName and Password to Web_URL + "AppLogin". doInBackground only reads the answer;
     * onPostExecute stores it on the main thread. The result is null on success, otherwise a
     * message that is not shown (every failure shows msgFaildLogin).
     */
    private class LoginTask extends AsyncTask<String, String, String> {

        /**
         * Results held per task. doInBackground fills them and onPostExecute reads them, so
         * nothing reaches Constant until the whole answer has parsed.
         */
        private List<CustomerModel> customers = new ArrayList<>();
        private String UserId = "";
        private String Name = "";
        private String LoginUserName = "";
        private String CustomerAccountId = "";
        private int UsePharmacyFunctions = 0;
        private int UseStoreFunctions = 0;
        private String NewAdvertiseCount = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks a second LoginTask while one is running. It is re-enabled first thing in
            // onPostExecute, on success and on failure alike.
            btn_Login.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            String json_code;
            try {
                String[] param_names = {"UserName", "Password"};
                String[] param_values = {UserName, Password};
                // Web_URL is joined to "AppLogin" with no separator, so the resource has to end
                // with one.
                String URL = getResources().getString(R.string.Web_URL) + "AppLogin";

                post_connection_json pj = new post_connection_json();
                json_code = pj.makePostRequest(URL, param_names, param_values);
            } catch (Exception ex) {
                ex.printStackTrace();
                return ex.getMessage();
            }

            // makePostRequest returns "" for any exception or non-2xx status, so this single check
            // covers network and server failures.
            if (json_code == null || json_code.equals("")) {
                return getString(R.string.msgFaildLogin);
            }

            try {
                // Unwrap arrays that the service returns as quoted strings
                json_code = json_code.replace("\"", "\\\"");
                json_code = json_code.replace("\"[", "[");
                json_code = json_code.replace("]\"", "]");
                json_code = json_code.replace("\\", "");
                json_code = json_code.replace("\\", "/");

                // Text that still does not parse as an array throws JSONException, which the catch
                // below turns into a non-null result.
                JSONArray jsonArray = new JSONArray(json_code);
                // An empty array means the user has no company to select, and it counts as a
                // failed login.
                if (jsonArray.length() <= 0) {
                    return getString(R.string.msgFaildLogin);
                }

                // A missing key or a non-numeric flag on any row throws and fails the whole login.
                // The rows already added to customers are then never published, because the result
                // is non-null.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    // The user fields are the same on every row.
                    if (i == 0) {
                        UserId = c.getString("UserId");
                        Name = c.getString("Name");
                        LoginUserName = c.getString("UserName");
                        CustomerAccountId = c.getString("CustomerAccountId");
                        // Read once, from row 0 only, and later copied to Constant as ints.
                        UsePharmacyFunctions = c.getInt("UsePharmacyFunctions");
                        UseStoreFunctions = c.getInt("UseStoreFunctions");
                        NewAdvertiseCount = c.getString("NewAdvertiseCount");
                    }

                    CustomerModel cm = new CustomerModel();
                    cm.CustomerId = c.getString("CustomerId");
                    cm.CustomerName = c.getString("CustomerName");
                    cm.CustomerNameA = c.getString("CustomerNameA");
                    cm.UserFullName = c.getString("UserFullName");
                    cm.UserFullNameA = c.getString("UserFullNameA");
                    cm.CountryName = c.getString("CountryName");
                    cm.CountryNameA = c.getString("CountryNameA");
                    cm.CityName = c.getString("CityName");
                    cm.CityNameA = c.getString("CityNameA");
                    cm.Address1 = c.getString("Address1");
                    cm.Address2 = c.getString("Address2");
                    cm.Tel1 = c.getString("Tel1");
                    cm.Tel2 = c.getString("Tel2");
                    cm.Fax = c.getString("Fax");
                    cm.Email = c.getString("Email");
                    cm.Website = c.getString("Website");
                    cm.ContactName = c.getString("ContactName");
                    cm.ContactPhone = c.getString("ContactPhone");
                    cm.EndDateMobileContract = c.getString("EndDateMobileContract");
                    cm.APIDomain = c.getString("APIDomain");
                    cm.DBconn = c.getString("DBconn");
                    cm.LogoName = c.getString("LogoName");
                    customers.add(cm);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                return ex.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            btn_Login.setEnabled(true);

            // Either check alone sends the user back to the form with the button enabled and all
            // previous shared state untouched.
            if (error != null || customers.size() <= 0) {
                Toast.makeText(getBaseContext(), R.string.msgFaildLogin, Toast.LENGTH_SHORT).show();
                return;
            }

            // Clearing first replaces the previous login's companies instead of appending to them.
            // Index 0 selects the first row of the answer.
            Constant.ListCustomers.clear();
            Constant.ListCustomers.addAll(customers);
            Constant.SetSelectedCustomer(0);

            // Name is not copied into Constant; it is only saved to preferences below.
            Constant.UserId = UserId;
            Constant.UserName = LoginUserName;
            Constant.UsePharmacyFunctions = UsePharmacyFunctions;
            Constant.UseStoreFunctions = UseStoreFunctions;
            Constant.NewAdvertiseCount = NewAdvertiseCount;

            // Main2Activity loads branches and users, and the SmartSoft page the last update, only
            // while these are empty, so a new login (maybe as another user) must clear them.
            Constant.ListBranches.clear();
            Constant.ListBranchesName.clear();
            Constant.ListUsers.clear();
            Constant.ListUsersName.clear();
            Constant.IsLoadedBranches = false;
            Constant.Info.LastUpdate = "";

            // commit writes synchronously, so the saved user and credentials are on disk before
            // Main2Activity starts.
            SharedPreferences.Editor edt = sharedpref.edit();
            edt.putString("UserId", UserId);
            edt.putString("Name", Name);
            // This holds the trimmed name, which is what the field is pre-filled with next time.
            edt.putString("LastValidUserName", UserName);
            edt.putString("LastValidPassword", Password);
            edt.putString("Password", Password);
            edt.commit();
            Constant.setCustomerAccountId(Login2_Activity.this, CustomerAccountId);

            Intent intent = new Intent(Login2_Activity.this, Main2Activity.class);
            startActivity(intent);
            // Finishing removes the login screen from the back stack, so Back from Main2Activity
            // does not return here.
            finish();
        }
    }
}
