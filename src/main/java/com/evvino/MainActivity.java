/*
 * Runs the main dashboard shown after login: its tiles open their own screens, the navigation
 * drawer opens more screens or logs out, and the options menu switches the interface between
 * Arabic and English. onCreate fills the drawer header from the selected customer and cached info
 * kept in the static Constant holder. It then starts background AsyncTasks for the last-update
 * time, the branch list and the user list, but only when those cached values are empty. All three
 * tasks write the activity's json_code and jsonArray fields on worker threads and store their
 * results back into Constant. The "AppAgent" shared preferences hold the stored passwords, the
 * user id and the chosen language, and both sign-out paths blank passwords there before opening
 * the login screen.
 */
package com.evvino;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evvino.Model.BranchModel;
import com.evvino.Model.InfoModel;
import com.evvino.Model.ItemModel;
import com.evvino.Model.UserModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the drawer's item listener in onCreate, so every drawer click arrives in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Handles on the "AppAgent" preferences, opened in onCreate; getBranchesTask reads UserId from
     * sharedpref and builds its own editor from it when constructed, so tasks must only be created
     * after onCreate has assigned this field.
     */
    SharedPreferences.Editor edt;
    SharedPreferences sharedpref;
    TextView txtLastUpdate;
    /**
     * The spinner and the timestamp text share one slot in the drawer header; the code always
     * makes one visible and the other GONE.
     */
    ProgressBar progressBarDate;

    /**
     * Latest last-update fetch, kept so getInfo can cancel one still running before starting
     * another.
     */
    GetInfoTask getInfoTask = null;

    /**
     * Dashboard tiles looked up in onCreate; setBackground dereferences all of them, so it must
     * run after the lookups.
     */
    LinearLayout lin_Account;
    LinearLayout lin_AccountStatements;
    LinearLayout lin_Items;
    LinearLayout lin_Cash;
    LinearLayout lin_sale;
    LinearLayout lin_request;
    LinearLayout lin_cheque;
    LinearLayout lin_AccPay;
    LinearLayout lin_profit;
    LinearLayout lin_tax;



    LinearLayout lin_invoices_items;
    /**
     * Set to true when the drawer's logout item is chosen; onCreate resets it to false for each
     * new instance.
     */
    boolean isLogout;

    /**
     * Scratch state shared by the three background tasks: each onPreExecute empties json_code, and
     * each doInBackground stores the raw response there and parses it into jsonArray.
     */
    JSONArray jsonArray;
    String json_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //initilize image loader
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        //Inilatize Login Share preferences
        sharedpref = this.getSharedPreferences("AppAgent", Context.MODE_PRIVATE);
        edt = sharedpref.edit();

        isLogout = false;

        lin_Account = findViewById(R.id.lin_Account);
        lin_AccountStatements= findViewById(R.id.lin_AccountStatements);
        lin_Items = findViewById(R.id.lin_Items);
        lin_Cash = findViewById(R.id.lin_Cash);
        lin_sale = findViewById(R.id.lin_sale);
        lin_invoices_items = findViewById(R.id.lin_invoices_items);
        lin_request = findViewById(R.id.lin_request);
        lin_cheque = findViewById(R.id.lin_cheque);
        lin_AccPay = findViewById(R.id.lin_AccPay);
        lin_profit = findViewById(R.id.lin_profit);
        lin_tax = findViewById(R.id.lin_tax);

        // Each tile listener only launches its screen; no extras are put in the Intent.
        lin_profit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ProfitActivity.class);
                startActivity(i);
            }
        });


        lin_cheque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ChequesActivity.class);
                startActivity(i);
            }
        });

        lin_Account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), AccountsActivity.class);
                startActivity(i);
            }
        });



        lin_AccountStatements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), AccStatementActivity.class);
                startActivity(i);
            }
        });

        lin_Items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ItemsActivity.class);
                startActivity(i);
            }
        });



        lin_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), RequestActivity.class);
                startActivity(i);
            }
        });

        lin_sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), InvoicesActivity.class);
                startActivity(i);
            }
        });

        lin_invoices_items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), InvoicesItemActivity.class);
                startActivity(i);
            }
        });

        lin_Cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getApplicationContext(), CashBalanceActivity.class);
                startActivity(i);
            }
        });


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Besides the snackbar, this button signs out: it blanks LastValidPassword
                // (Password is kept) and opens the login screen without finishing this activity.
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                //Delete Cache
                SharedPreferences sharedpref = getSharedPreferences("AppAgent", Context.MODE_PRIVATE);
                SharedPreferences.Editor edt = sharedpref.edit();
                edt.putString("LastValidPassword", "");
                // commit writes synchronously, so the blanked value is stored before the login
                // screen starts.
                edt.commit();

                Intent i = new Intent(MainActivity.this, Login2_Activity.class);
                startActivity(i);
            }
        });

        setBackground();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);

        TextView txtCustomerName = headerView.findViewById(R.id.txtCustomerName);
        TextView txtUserName = headerView.findViewById(R.id.txtUserName);
        txtLastUpdate = headerView.findViewById(R.id.txtLastUpdate);
        progressBarDate = headerView.findViewById(R.id.progressBarDate);

        // Fills the drawer header and title from the selected customer; the Arabic branch reads
        // the name fields ending in A.
        if (Constant.isArabic) {
            txtCustomerName.setText(Constant.GetSelectedCustomer().CustomerNameA);
            setTitle(Constant.GetSelectedCustomer().CustomerNameA);
            txtUserName.setText(Constant.GetSelectedCustomer().UserFullNameA);

            // Maps the cached timestamp's am/pm suffixes to the Arabic letters; the English branch
            // reverses the same mapping, so a value stored in either form displays in the current
            // language, e.g. "10:30 pm" shows as "10:30 م".
            txtLastUpdate.setText(Constant.Info.LastUpdate.replace("am", "ص").replace("pm", "م"));

        } else {
            txtCustomerName.setText(Constant.GetSelectedCustomer().CustomerName);
            setTitle(Constant.GetSelectedCustomer().CustomerName);
            txtUserName.setText(Constant.GetSelectedCustomer().UserFullName);

            txtLastUpdate.setText(Constant.Info.LastUpdate.replace("ص", "am").replace("م", "pm"));

        }

        navigationView.setNavigationItemSelectedListener(this);

        // An empty LastUpdate or one containing "--" counts as not loaded: the spinner replaces
        // the text and GetInfoTask fetches it; otherwise the cached value is shown without a
        // request.
        if (Constant.Info.LastUpdate.length() == 0 || Constant.Info.LastUpdate.contains("--")) {
            progressBarDate.setVisibility(View.VISIBLE);
            txtLastUpdate.setVisibility(View.GONE);
            getInfoTask = new GetInfoTask();

            getInfoTask.execute("");
        } else {
            progressBarDate.setVisibility(View.GONE);
            txtLastUpdate.setVisibility(View.VISIBLE);
        }

        // The lists live in static Constant fields, so they are fetched only while empty; after a
        // successful load each holds at least its blank placeholder, so later visits to this
        // screen skip the request.
        if (Constant.ListBranches.size() <= 0) {
            new getBranchesTask().execute("");
        }


        if (Constant.ListUsers.size() <= 0) {
            new getUsersTask().execute("");
        }

    }

    /**
     * Takes a View so it can serve as a click handler; shows the spinner, cancels any running
     * fetch and starts a new one.
     */
    public void getInfo(View view) {
        progressBarDate.setVisibility(View.VISIBLE);
        txtLastUpdate.setVisibility(View.GONE);

        if (getInfoTask != null) {
            // cancel(true) interrupts the worker; doInBackground returns null at its isCancelled
            // checks, and AsyncTask skips onPostExecute for a cancelled task, so the older task
            // does not update the header.
            getInfoTask.cancel(true);
        }

        getInfoTask = new GetInfoTask();
        getInfoTask.execute("");

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it; otherwise this activity finishes and the
        // login screen is started in its place.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            //Login Screen
            super.onBackPressed();

            Intent i = new Intent(getApplicationContext(), Login2_Activity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the change-language item is handled here; the choice is saved as switchLang and
        // mirrored in Constant.isArabic and Constant.InterfaceLang before the activity restarts in
        // the new locale.
        if (id == R.id.action_changeLanguage) {

            SharedPreferences.Editor edt = this.getSharedPreferences("AppAgent", Context.MODE_PRIVATE).edit();

            // Toggles: Arabic switches to "en", anything else switches to "ar".
            if (Constant.isArabic) {
                Constant.isArabic = false;
                edt.putString("switchLang", "en");
                Constant.InterfaceLang = "en";
                // Committed synchronously before ChangeLanguage, which finishes this activity.
                edt.commit();

                ChangeLanguage("en");
            } else {
                Constant.isArabic = true;
                edt.putString("switchLang", "ar");
                Constant.InterfaceLang = "ar";
                edt.commit();

                ChangeLanguage("ar");
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Every branch returns true so the clicked entry is shown as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (id == R.id.nav_MainAccount) {
            // Starts a fresh MainActivity on top of this one without closing the drawer or
            // finishing this instance.
            Intent i = new Intent(MainActivity.this, MainActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_SystemSupport) {


        } else if (id == R.id.nav_customer) {

            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(getApplicationContext(), CustomersActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_branches) {

            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(getApplicationContext(), BranchesActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_news) {

            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(getApplicationContext(), NewsActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_users) {

            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(getApplicationContext(), UsersActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_Vision) {

            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(getApplicationContext(), VisionActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_Mission) {

            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(getApplicationContext(), MissionActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_Aboutus) {

            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_changepassword) {

            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(getApplicationContext(), ChangePasswordActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_info) {

            drawer.closeDrawer(GravityCompat.START);
            Intent i = new Intent(getApplicationContext(), InfoActivity.class);
            startActivity(i);


        } else if (id == R.id.nav_Logout) {

            // Unlike the floating button, logout blanks both Password and LastValidPassword before
            // opening the login screen.
            isLogout = true;
            //Delete Cache
            SharedPreferences sharedpref = getSharedPreferences("AppAgent", Context.MODE_PRIVATE);
            SharedPreferences.Editor edt = sharedpref.edit();

            edt.putString("Password", "");
            edt.putString("LastValidPassword", "");
            edt.commit();

            Intent i = new Intent(getApplicationContext(), Login2_Activity.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    /**
     * Chooses the tile background by language, lines_bg_ar for Arabic and lines_bg_eng otherwise;
     * since ChangeLanguage recreates the activity, onCreate runs this again after each switch.
     */
    void setBackground() {
        if (Constant.isArabic) {
            lin_Items.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_Account.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_AccountStatements.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_Cash.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_sale.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_invoices_items.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_request.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_cheque.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_AccPay.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_profit.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_tax.setBackgroundResource(R.drawable.lines_bg_ar);
        } else {
            lin_Items.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_Account.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_AccountStatements.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_Cash.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_sale.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_invoices_items.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_request.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_cheque.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_AccPay.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_profit.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_tax.setBackgroundResource(R.drawable.lines_bg_eng);
        }
    }

    //change language lang between Arabic and English
    public void ChangeLanguage(String lang) {
        // Writes the new locale into the shared Resources configuration, sets the layout direction
        // from the same locale, then finishes and restarts this activity so every view is inflated
        // again with the new strings and reads the Constant.isArabic value set by the caller.
        Locale locale = new Locale(lang);

        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();

        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        configuration.setLayoutDirection(locale);

        Intent i = new Intent(MainActivity.this, MainActivity.class);
        finish();
        startActivity(i);

    }

    /**
     * Fetches the last-update timestamp for the selected customer's database into
     * Constant.Info.LastUpdate. onPostExecute ignores the returned string and shows
     * Constant.Info.LastUpdate, so after a failed request the header shows the value held before.
     */
    private class GetInfoTask extends AsyncTask<String, ItemModel, String> {

        public GetInfoTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Emptying the shared response here means a request that throws leaves json_code
            // empty, which the check below catches.
            json_code = "";
        }

        @Override
        protected String doInBackground(String... args) {

            try {

                // Cancellation is checked before the request and again before the result is
                // stored.
                if (this.isCancelled())
                    return null;

                try {
                    String URL = "";
                    String[] header = new String[0];
                    String[] value = new String[0];

                    String Domain = Constant.GetSelectedCustomer().APIDomain;
                    if (Domain.equals("")) {
                        Intent i = new Intent(MainActivity.this, Login2_Activity.class);
                        startActivity(i);
                    }

                    // The connection string travels as a query parameter: each "//" becomes "**",
                    // then the value is URL-encoded, e.g. "a//b c" becomes "a**b+c".
                    URL = Domain + "GetInfo?" + "DBconn=" + URLEncoder.encode(Constant.GetSelectedCustomer().DBconn.replace("//", "**"));

                    post_connection_json jcon = new post_connection_json();
                    // Header and value arrays are empty; all inputs are in the URL.
                    json_code = jcon.makePostRequest(URL, header, value);

                } catch (final Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this.getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show();
                }

                try {
                    if (json_code.equals("")) {
                        Toast.makeText(MainActivity.this.getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show();
                        return String.valueOf(R.string.msgFaildLogin);
                    }

                    // Rewrites the response before parsing: quotes are escaped, a quote directly
                    // before "[" is dropped, then every backslash is removed. A plain array such
                    // as [{"LastUpdate":"x"}] gains backslashes in the first step and loses them
                    // in the fourth, coming out unchanged.
                    json_code = json_code.replace("\"", "\\\"");
                    json_code = json_code.replace("\"[", "[");
                    json_code = json_code.replace("]\"", "]");
                    json_code = json_code.replace("\\", "");
                    json_code = json_code.replace("\\", "/");

                    jsonArray = new JSONArray(json_code);

                    // An empty array returns a message and leaves the cached LastUpdate as it was.
                    if (jsonArray.length() <= 0) {
                        return getString(R.string.msgNoData);
                    }

                    if (this.isCancelled())
                        return null;

                    // Only the first object's LastUpdate is read; any other elements are ignored.
                    JSONObject json_data = jsonArray.getJSONObject(0);
                    Constant.Info.LastUpdate = json_data.getString("LastUpdate");

                } catch (JSONException e) {
                    Toast.makeText(MainActivity.this.getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } catch (final Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Same am/pm mapping as onCreate, applied to whatever LastUpdate now holds, then the
            // spinner gives way to the text.
            if (Constant.isArabic) {
                txtLastUpdate.setText(Constant.Info.LastUpdate.replace("am", "ص").replace("pm", "م"));
            } else {
                txtLastUpdate.setText(Constant.Info.LastUpdate.replace("ص", "am").replace("م", "pm"));
            }

            progressBarDate.setVisibility(View.GONE);
            txtLastUpdate.setVisibility(View.VISIBLE);
            super.onPostExecute(result);

        }
    }

    /**
     * Loads the logged-in user's branches from the Web_URL service rather than the customer's API
     * domain, and rebuilds Constant.ListBranches with its parallel ListBranchesName list. It
     * returns null on success or a message on failure; onPostExecute does nothing with either.
     */
    private class getBranchesTask extends AsyncTask<String, String, String> {

        private int cntall;
        /**
         * Created when the task is constructed, which requires sharedpref to be set already.
         */
        final SharedPreferences.Editor edt = sharedpref.edit();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            json_code = "";

            edt.commit();
        }


        @Override
        protected String doInBackground(String... arg0) {
            try {

                // Waits one second before requesting; an interrupt during the wait ends the task
                // with the exception message.
                Thread.sleep(1000);

                try {
                    String URL = "";
                    String[] header = new String[0];
                    String[] value = new String[0];

                    // The stored UserId is trimmed and appended to the query; a missing UserId
                    // gives an empty value.
                    URL = getResources().getString(R.string.Web_URL)
                            + "GetCustomerBranches?"
                            + "UserId=" + sharedpref.getString("UserId", "").trim();

                    post_connection_json jcon = new post_connection_json();
                    json_code = jcon.makePostRequest(URL, header, value);

                } catch (final Exception e) {
                    e.printStackTrace();
                    return e.getMessage();
                }


                try {
                    // Responses of ten characters or fewer count as no branches, e.g. an empty
                    // array "[]" of two characters.
                    if (json_code.length() > 10) {

                        json_code = json_code.replace("\"", "\\\"");
                        json_code = json_code.replace("\"[", "[");
                        json_code = json_code.replace("]\"", "]");
                        json_code = json_code.replace("\\", "");
                        json_code = json_code.replace("\\", "/");


                        if (json_code.length() > 0) {
                            jsonArray = new JSONArray(json_code);
                            // looping through all branches
                            cntall = jsonArray.length();
                            // Both lists are cleared and refilled together so index i in
                            // ListBranches matches index i in ListBranchesName. Index 0 of each is
                            // a blank placeholder (an empty BranchModel and a single space), so
                            // real branches start at index 1.
                            Constant.ListBranches.clear();
                            Constant.ListBranchesName.clear();

                            //Create New Object
                            BranchModel branchModel = new BranchModel();
                            //Set values to list
                            Constant.ListBranches.add(branchModel);
                            //Add branch name to branches name list
                            Constant.ListBranchesName.add(" ");
                            // A malformed entry stops the loop and returns its message, leaving
                            // the lists holding the placeholder and the entries parsed so far.
                            for (int i = 0; i < cntall; i++) {

                                try {
                                    JSONObject json_data = jsonArray.getJSONObject(i);
                                    //Create New Object
                                    branchModel = new BranchModel(
                                            json_data.getString("BranchId"),
                                            json_data.getString("BranchNameA"),
                                            json_data.getString("BranchName"),
                                            json_data.getString("Address"),
                                            json_data.getString("Tel1"),
                                            json_data.getString("ContactName"),
                                            json_data.getString("SmartSysBranchOrder"),
                                            json_data.getString("CustomerId"),
                                            json_data.getInt("IsNotBranch")
                                    );
                                    //Set values to list
                                    Constant.ListBranches.add(branchModel);
                                    //Add branch name to branches name list
                                    if (Constant.isArabic) {
                                        // The display name is chosen by language at load time;
                                        // since the list is not refetched while non-empty, it
                                        // keeps that language after a switch.
                                        Constant.ListBranchesName.add(json_data.getString("BranchNameA"));
                                    } else {
                                        Constant.ListBranchesName.add(json_data.getString("BranchName"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return e.getMessage();
                                }

                            }

                        } else {
                            return getString(R.string.msgNOBranches);
                        }
                    } else {
                        return getString(R.string.msgNOBranches);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    return e.getMessage();
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                return e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Follows the same flow as getBranchesTask for users of the selected customer's API domain,
     * rebuilding Constant.ListUsers and the parallel ListUsersName with a blank entry at index 0.
     * onPostExecute does nothing with the returned message.
     */
    private class getUsersTask extends AsyncTask<String, String, String> {
        private int cntall;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            json_code = "";
        }


        @Override
        protected String doInBackground(String... arg0) {

            try {

                // Waits one second before requesting; an interrupt ends the task with the
                // exception message.
                Thread.sleep(1000);

                try {
                    String URL = "";
                    String[] header = new String[0];
                    String[] value = new String[0];

                    // GetUsers takes no query parameters; the customer's domain alone selects the
                    // data.
                    URL = Constant.GetSelectedCustomer().APIDomain + "GetUsers";

                    post_connection_json jcon = new post_connection_json();
                    json_code = jcon.makePostRequest(URL, header, value);

                } catch (final Exception e) {
                    e.printStackTrace();
                    return e.getMessage();
                }


                try {
                    // Responses of ten characters or fewer, such as "[]", are treated as empty and
                    // leave the lists untouched.
                    if (json_code.length() > 10) {

                        // Same rewrite as in GetInfoTask: quotes are escaped, a quote before "["
                        // is dropped, and all backslashes are removed.
                        json_code = json_code.replace("\"", "\\\"");
                        json_code = json_code.replace("\"[", "[");
                        json_code = json_code.replace("]\"", "]");
                        json_code = json_code.replace("\\", "");
                        json_code = json_code.replace("\\", "/");


                        if (json_code.length() > 0) {
                            jsonArray = new JSONArray(json_code);
                            // looping through all users
                            cntall = jsonArray.length();
                            // Cleared and refilled together so positions in ListUsers and
                            // ListUsersName line up; index 0 in each is a blank placeholder, so
                            // real users start at index 1.
                            Constant.ListUsers.clear();
                            Constant.ListUsersName.clear();

                            //Create New Object
                            UserModel userModel = new UserModel();
                            //Set values to list
                            Constant.ListUsers.add(userModel);
                            //Add user name to users name list
                            Constant.ListUsersName.add(" ");

                            // A malformed entry stops the loop and returns its message, leaving
                            // the lists partly filled.
                            for (int i = 0; i < cntall; i++) {

                                try {
                                    JSONObject json_data = jsonArray.getJSONObject(i);
                                    //Create New Object
                                    userModel = new UserModel(
                                            json_data.getString("Id"),
                                            json_data.getString("OrderNo"),
                                            json_data.getString("UserName"),
                                            json_data.getString("UserNameA"),
                                            json_data.getString("Code")
                                    );
                                    //Set values to list
                                    Constant.ListUsers.add(userModel);
                                    //Add user name to users name list
                                    if (Constant.isArabic) {
                                        // The name shown is fixed by the language active at load
                                        // time.
                                        Constant.ListUsersName.add(json_data.getString("UserNameA"));
                                    } else {
                                        Constant.ListUsersName.add(json_data.getString("UserName"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return e.getMessage();
                                }

                            }

                        } else {
                            return getString(R.string.msgNOBranches);
                        }
                    } else {
                        return getString(R.string.msgNOBranches);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return e.getMessage();
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                return e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
        }

    }


}
