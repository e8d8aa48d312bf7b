/*
 * Runs the main signed-in screen: a five-page ViewPager kept in step with a bottom navigation bar,
 * plus an options menu for picking a customer, switching language, opening offers and settings,
 * and logging out. onCreate wires the page listener, builds the pages, and then starts background
 * loads of branches and users, but only when the matching static lists in Constant are empty. Both
 * loaders POST to the web service, unwrap quoted JSON text, and refill static lists in Constant
 * with a blank placeholder at index 0. A language switch and a customer pick both finish and
 * relaunch this activity, and Constant.SelectedFragmentIndex, updated on every page change,
 * reopens the same page afterwards.
 */
package com.evvino;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evvino.Adapter.ViewPagerAdapter;
import com.evvino.Fragment.AdvertiseFragment;
import com.evvino.Fragment.DashboardFragment;
import com.evvino.Fragment.NotificationFragment;
import com.evvino.Fragment.SettingFragment;
import com.evvino.Fragment.SmartSoftFragment;
import com.evvino.Fragment.StoreFragment;
import com.evvino.Model.BranchModel;
import com.evvino.Model.CustomerModel;
import com.evvino.Model.UserModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main2Activity extends AppCompatActivity
    implements CustomersPop.Commmunicator
{

    //region [---Declare---]
    AppBarLayout appBarLayout;
    /**
     * Label whose text is replaced with a title string each time a bottom-bar or menu choice
     * changes the page.
     */
    private TextView mTextMessage;
    private BottomNavigationView navigation;
    /**
     * Shared by both background tasks, which write it from their worker threads; it holds the last
     * parsed response array.
     */
    JSONArray jsonArray;
    /**
     * Holds the raw response and then the unwrapped response. Each task clears it in onPreExecute
     * on the UI thread before its request.
     */
    String json_code;
    /**
     * The "AppAgent" preferences, assigned in onCreate. getBranchesTask reads it in a field
     * initialiser, so it must be set before that task is constructed.
     */
    SharedPreferences sharedpref;
    SharedPreferences.Editor edt;
    //endregion

    //region [---Fragments---]
    private ViewPager viewPager;
    /**
     * Bottom-bar item that onPageSelected checked last. It is null until the first page change,
     * and in that case item 0 is unchecked instead.
     */
    private MenuItem prevMenuItem;

    /**
     * Page instances in adapter order: dashboard at 0, smartsoft at 1, store at 2, advertise at 3
     * and settings at 4.
     */
    private DashboardFragment dashboardFragment;
    private SmartSoftFragment smartsoftFragment;
    private NotificationFragment notificationFragment;
    private AdvertiseFragment advertiseFragment;
    private SettingFragment settingFragment;
    private StoreFragment storeFragment;
    //endregion

    //region [---public---]
    Toolbar toolbar;
    TextView txtLastUpdate;
    ProgressBar progressBarDate;
    //endregion

    @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main2);
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Sets up the global ImageLoader singleton with its default configuration before the pager
    // creates its pages.
    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    mTextMessage = (TextView) findViewById(R.id.message);

    navigation = (BottomNavigationView) findViewById(R.id.navigation);
    appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
    navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

    viewPager = (ViewPager) findViewById(R.id.viewpager);
    // Keeps the bottom bar and the saved page index in step when the user swipes between pages
    // instead of tapping the bar.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // Only one bottom-bar item should look checked, so the previous item is cleared first.
        if (prevMenuItem != null) {
          prevMenuItem.setChecked(false);
        } else {
          navigation.getMenu().getItem(0).setChecked(false);
        }
        // The page position is used directly as a menu index, so the bottom-bar item order must
        // match the adapter page order.
        navigation.getMenu().getItem(position).setChecked(true);
        prevMenuItem = navigation.getMenu().getItem(position);
        // Kept in a static field so that setupViewPager can reopen this page after the activity is
        // relaunched.
        Constant.SelectedFragmentIndex = position;
        // setPadding takes pixels. For example, selecting page 2 gives a top padding of 140, while
        // pages 3 and 4 get 50.
        if (Constant.SelectedFragmentIndex == 2) {
          appBarLayout.setVisibility(View.VISIBLE);
          viewPager.setPadding(5, 140, 5, 95);
        } else if (Constant.SelectedFragmentIndex == 3) {
          appBarLayout.setVisibility(View.VISIBLE);
          viewPager.setPadding(5, 50, 5, 95);
        } else {
          appBarLayout.setVisibility(View.VISIBLE);
          viewPager.setPadding(5, 50, 5, 95);
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
        // Runs after the page listener is registered, so that page changes made by the adapter
        // setup already update the bottom bar.
        setupViewPager(viewPager);

    sharedpref = getBaseContext().getSharedPreferences("AppAgent", MODE_PRIVATE);
    edt = sharedpref.edit();

    setTitle("");

        // Loads only when nothing is cached, so a relaunch for a language or customer change
        // reuses the existing lists. AsyncTask.execute runs the two tasks one after the other on a
        // shared background thread.
        if (Constant.getBranches().size() <= 0)
            new getBranchesTask().execute("");


            // The users request is sent to the selected customer's APIDomain, so that customer
            // must already be resolvable through Constant.
            if (Constant.ListUsers.size() <= 0)
                new getUsersTask().execute("");

    }

    /**
     * Maps bottom-bar items to pages. Home shows page 2, dashboard 0, smartsoft 1, advertise 3 and
     * settings 4. Returning true marks the tapped item as selected, and unknown ids return false,
     * which leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
        = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.navigation_home:
                    mTextMessage.setText(R.string.title_home);
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.navigation_dashboard:
                    mTextMessage.setText(R.string.title_dashboard);
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.navigation_smartsoft:
                    mTextMessage.setText(R.string.title_dashboard);
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.navigation_advertise:
                    mTextMessage.setText(R.string.advertising);
                    viewPager.setCurrentItem(3);
                    return true;
                case R.id.navigation_setting:
                    mTextMessage.setText(R.string.menu_Settings);
                    viewPager.setCurrentItem(4);
                    return true;
            }
            return false;
        }

    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_Customer) {
            FragmentManager fm = getFragmentManager();
            // The customer picker dialog reports its choice back through onDialogMessage, which
            // this activity implements.
            CustomersPop custPop = new CustomersPop();
            // Shown through the platform FragmentManager rather than the support one, with no tag.
            custPop.show(fm, null);
            return true;
        } else if (id == R.id.action_changeLanguage) {
            ChangeLaguage();
            return true;
        }
        else if (id == R.id.action_advertise) {
            mTextMessage.setText(R.string.OffersandAnnouncements);
            // The menu entry opens a separate AdvertiseActivity, whereas the bottom bar's
            // advertise item shows pager page 3.
            Intent intent = new Intent(getBaseContext(), AdvertiseActivity.class);
            startActivity(intent);

            return true;
        } else if (id == R.id.action_setting) {
            mTextMessage.setText(R.string.menu_Settings);
            viewPager.setCurrentItem(4);
            return true;
        } else if (id == R.id.action_Logout) {

            // Clear the stored passwords and go back to the login screen
            SharedPreferences.Editor editor = getBaseContext().getSharedPreferences("AppAgent", MODE_PRIVATE).edit();
            // Only the two password keys are blanked, and other keys such as UserId and switchLang
            // stay. commit writes synchronously, so the change is stored before the login screen
            // starts.
            editor.putString("Password", "");
            editor.putString("LastValidPassword", "");
            editor.commit();
            Intent intent = new Intent(getBaseContext(), Login2_Activity.class);
            // The login starts a new task, so Back can't return to the signed-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return true;
        }

        // Ids not handled here fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the selected customer's name on the customer menu item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem mnu1 = menu.findItem(R.id.action_Customer);
        if(Constant.isArabic) {
            mnu1.setTitle(Constant.GetSelectedCustomer().CustomerNameA);
        }
        else
        {
            mnu1.setTitle(Constant.GetSelectedCustomer().CustomerName);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets up the view pager.
     */
    private void setupViewPager(ViewPager viewPager) {
        // When no customers are cached, Login2_Activity is started, but execution continues and
        // the pager is still built below.
        ViewPagerAdapter adapter = null;
        if(Constant.ListCustomers.size()<=0)
        {
            Intent intent = new Intent(getBaseContext(), Login2_Activity.class);
            startActivity(intent);
        }
        // The order of addFragment calls fixes each page's position, and the bottom-bar mapping
        // and onPageSelected both depend on that order.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        dashboardFragment=new DashboardFragment();
        adapter.addFragment(dashboardFragment);
        smartsoftFragment=new SmartSoftFragment();
        adapter.addFragment(smartsoftFragment);
        storeFragment=new StoreFragment();
        adapter.addFragment(storeFragment);
        advertiseFragment=new AdvertiseFragment();
        adapter.addFragment(advertiseFragment);
        settingFragment=new SettingFragment();
        adapter.addFragment(settingFragment);

        viewPager.setAdapter(adapter);
            // Restores the page saved in Constant, so a relaunch lands on the page that was
            // showing before.
            viewPager.setCurrentItem(Constant.SelectedFragmentIndex);
        // This first layout uses a top padding of 40 for every page. The page listener replaces it
        // with 50 or 140 once a page is selected.
        if (Constant.SelectedFragmentIndex == 2) {
              appBarLayout.setVisibility(View.VISIBLE);
                viewPager.setPadding(5, 40, 5, 95);
            }
        else if(Constant.SelectedFragmentIndex == 3) {
            appBarLayout.setVisibility(View.VISIBLE);
            viewPager.setPadding(5, 40, 5, 95);
        }
        else {
                 appBarLayout.setVisibility(View.VISIBLE);
             viewPager.setPadding(5, 40, 5, 95);
        }
    }
    /**
     * Applies the given locale and restarts this activity.
     *
     * @param lang language code
     */
    public void ChangeLanguage(String lang) {

        // Writes the new locale into the shared Resources configuration. The activity is then
        // finished and relaunched so its layouts and strings are inflated again in that language.
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        config.setLayoutDirection(locale);

        Intent intent = new Intent(this, Main2Activity.class);
        // finish comes before startActivity, so this instance is dropped and a fresh onCreate
        // runs. Because the lists in Constant are already filled, the branch and user loads are
        // skipped.
        finish();
        startActivity(intent);
    }

    @Override
    public void onDialogMessage(CustomerModel customerModel)
    {

        // Relaunching reruns onPrepareOptionsMenu and rebuilds the pages, so they all read
        // Constant.GetSelectedCustomer() again.
        Intent intent = new Intent(this, Main2Activity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Change Lang of App to Arabic or to English
     */
    public void ChangeLaguage() {
        // Toggles the language. For example, with isArabic false, the code sets it to true, stores
        // "ar" under "switchLang" and in Constant.InterfaceLang, commits synchronously, and then
        // applies and relaunches through ChangeLanguage("ar").
        SharedPreferences sharedpref = getSharedPreferences("AppAgent", MODE_PRIVATE);
        final SharedPreferences.Editor edt = sharedpref.edit();
        if (!Constant.isArabic) {
            Constant.isArabic = true;
            edt.putString("switchLang", "ar");
            Constant.InterfaceLang = "ar";
            edt.commit();
            ChangeLanguage("ar");
        } else {
            Constant.isArabic = false;
            edt.putString("switchLang", "en");
            Constant.InterfaceLang = "en";
            edt.commit();
            ChangeLanguage("en");
        }
    }
    /**
     * Returns to the login screen and closes this activity.
     */
    @Override
    public void onBackPressed() {
        // Unlike logout, the stored passwords are kept and no task flags are set on the intent.
        Intent intent = new Intent(getApplicationContext(), Login2_Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the user list from the selected customer's domain and rebuilds Constant.ListUsers
     * and ListUsersName. Any failure is returned as the result string, and null means success.
     */
    private class getUsersTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            json_code = "";
        }
        /**
         * Number of entries in the parsed response array.
         */
        private int cntall;

        @Override
        protected String doInBackground(String... params) {
            String URL;

            try {
                // Waits one second on the worker thread before sending the request.
                Thread.sleep(1000);
                String[] param_names;
                String[] param_values;
                String json_code2 = "";
                try {
                    // Empty name and value arrays mean the POST carries no form fields.
                    param_names = new String[0];
                    param_values = new String[0];

                    // APIDomain is joined directly to "GetUsers", with no separator added here.
                    URL = Constant.GetSelectedCustomer().APIDomain + "GetUsers";

                    post_connection_json pj = new post_connection_json();
                    json_code2 = pj.makePostRequest(URL, param_names, param_values);
                    json_code = json_code2;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A request failure returns its message and leaves the existing lists
                    // untouched.
                    return ex.getMessage();
                }

                try {
                    // Responses of ten characters or fewer count as no data and return the
                    // msgNOBranches string, the same message the branch loader uses.
                    if (json_code2.length() > 10) {
                        // Unwrap arrays that the service returns as quoted strings; a plain array is
                        // parsed as sent, so an escaped character in a name (a quote) stays.
                        if (json_code2.startsWith("\"")) {
                            // Unwraps a JSON array sent as a quoted string. For example,
                            // "[{\"Id\":1}]" first becomes \"[{\\"Id\\":1}]\", then loses the
                            // quote before [ and the quote after ], and once all backslashes are
                            // removed it is [{"Id":1}].
                            json_code2 = json_code2.replace("\"", "\\\"");
                            json_code2 = json_code2.replace("\"[", "[");
                            json_code2 = json_code2.replace("]\"", "]");
                            json_code2 = json_code2.replace("\\", "");
                            json_code2 = json_code2.replace("\\", "/");
                        }
                        json_code = json_code2;

                        if (json_code.length() > 0) {
                            // If parsing fails, the outer catch returns the error before the lists
                            // are cleared, so the old lists survive.
                            jsonArray = new JSONArray(json_code);
                            cntall = jsonArray.length();
                            // Cleared only after a successful parse. The blank UserModel and " "
                            // placeholder mean real users start at index 1 and the two lists stay
                            // index-aligned.
                            Constant.ListUsers.clear();
                            Constant.ListUsersName.clear();
                            Constant.ListUsers.add(new UserModel());
                            Constant.ListUsersName.add(" ");
                            for (int i = 0; i < cntall; i++) {

                                try {
                                    JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                                    // getString throws when a key is missing. The task then
                                    // returns at once, leaving only the users before that entry in
                                    // the lists.
                                    UserModel um = new UserModel(jsonChildNode.getString("Id"), jsonChildNode.getString("OrderNo"), jsonChildNode.getString("UserName"), jsonChildNode.getString("UserNameA"), jsonChildNode.getString("Code"));
                                    Constant.ListUsers.add(um);
                                    // Names are taken in the language active at load time.
                                    // onCreate reloads only when ListUsers is empty.
                                    if(Constant.isArabic)
                                    {
                                        Constant.ListUsersName.add(jsonChildNode.getString("UserNameA"));
                                    }
                                    else
                                    {
                                        Constant.ListUsersName.add(jsonChildNode.getString("UserName"));
                                    }

                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    return ex.getMessage();
                                }

                            }





                        }
                        else
                            return Main2Activity.this.getString(R.string.msgNOBranches);
                    } else
                        return Main2Activity.this.getString(R.string.msgNOBranches);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    return ex.getMessage();
                }

            } catch (InterruptedException ex) {
                ex.printStackTrace();
                return ex.getMessage();
            }

            // A null result signals success.
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            // The result string is passed to the superclass only and is not shown to the user.
            super.onPostExecute(error);
        }
    }



    /**
     * Loads every branch for the stored UserId and attaches each one to its customer in
     * Constant.ListCustomers and to the shared Constant.ListBranches and ListBranchesName.
     */
    private class getBranchesTask extends AsyncTask<String, String, String> {

        /**
         * Built from sharedpref when the task object is created, which is why onCreate assigns
         * sharedpref before starting this task.
         */
        final SharedPreferences.Editor edt = sharedpref.edit();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            json_code = "";
            edt.commit();
        }

        private int cntall;

        @Override
        protected String doInBackground(String... params) {
            String URL;
            try {
                Thread.sleep(1000);
                String[] param_names;
                String[] param_values;
                String json_code2 = "";
                try {
                    param_names = new String[0];
                    param_values = new String[0];

                    // Unlike the users request, this URL comes from the Web_URL resource rather
                    // than a customer domain. The trimmed UserId from the preferences is appended
                    // as a query value and becomes empty if the key is absent.
                    URL = Main2Activity.this.getResources().getString(R.string.Web_URL);
                    URL += "GetCustomerBranches?UserId=" + sharedpref.getString("UserId", "").trim();

                    post_connection_json pj = new post_connection_json();
                    json_code2 = pj.makePostRequest(URL, param_names, param_values);
                    json_code = json_code2;
                }  catch (Exception ex) {
                    ex.printStackTrace();
                    return ex.getMessage();
                }

                try {
                    // Applies the same length threshold and quoted-array unwrapping as the users
                    // loader.
                    if (json_code2.length() > 10) {
                        // Unwrap arrays that the service returns as quoted strings; a plain array is
                        // parsed as sent, so an escaped character in a name (a quote) stays.
                        if (json_code2.startsWith("\"")) {
                            json_code2 = json_code2.replace("\"", "\\\"");
                            json_code2 = json_code2.replace("\"[", "[");
                            json_code2 = json_code2.replace("]\"", "]");
                            json_code2 = json_code2.replace("\\", "");
                            json_code2 = json_code2.replace("\\", "/");
                        }
                        json_code = json_code2;

                        if (json_code.length() > 0) {
                            jsonArray = new JSONArray(json_code);
                            cntall = jsonArray.length();
                            // Index 0 is again a blank placeholder, so real branches start at
                            // index 1 in both shared lists.
                            Constant.ListBranches.clear();
                            Constant.ListBranchesName.clear();
                            Constant.ListBranches.add(new BranchModel());
                            Constant.ListBranchesName.add(" ");
                            // Each customer gets a fresh branch list before branches are attached,
                            // so a repeated load does not duplicate entries.
                            for (int l=0; l< Constant.ListCustomers.size();l++)
                            {
                                Constant.ListCustomers.get(l).ListBranches=new ArrayList<BranchModel>();
                            }


                            for (int i = 0; i < cntall; i++) {

                                try {
                                    JSONObject jsonChildNode = jsonArray.getJSONObject(i);
                                    // IsNotBranch is read as an int and every other field as a
                                    // string. A missing key throws and ends the task with that
                                    // message.
                                    BranchModel bm = new BranchModel(jsonChildNode.getString("BranchId"), jsonChildNode.getString("BranchNameA"), jsonChildNode.getString("BranchName"), jsonChildNode.getString("Address"), jsonChildNode.getString("Tel1"), jsonChildNode.getString("ContactName"), jsonChildNode.getString("SmartSysBranchOrder"), jsonChildNode.getString("CustomerId"), jsonChildNode.getInt("IsNotBranch"));

                                    // Attach the branch to its customer
                                    for (int c= 0; c < Constant.ListCustomers.size(); c++)
                                    {
                                        // Customers are matched by CustomerId string, and the loop
                                        // breaks at the first match. A branch whose CustomerId
                                        // matches no cached customer is added to none of the
                                        // lists.
                                        if(bm.CustomerId.equals(Constant.ListCustomers.get(c).CustomerId))
                                        {
                                            bm.CustomerName=Constant.ListCustomers.get(c).CustomerName;
                                            bm.CustomerNameA=Constant.ListCustomers.get(c).CustomerNameA;
                                            // The same BranchModel object is shared between the
                                            // customer's list and the global list.
                                            Constant.ListCustomers.get(c).ListBranches.add(bm);
                                            Constant.ListBranches.add(bm);
                                            if(Constant.isArabic) {
                                                Constant.ListCustomers.get(c).ListBranchesName.add(bm.BranchNameA);
                                                Constant.ListBranchesName.add(bm.BranchNameA);
                                            }
                                            else
                                            {
                                                Constant.ListCustomers.get(c).ListBranchesName.add(bm.BranchName);
                                                Constant.ListBranchesName.add(bm.BranchName);
                                            }
                                            break;
                                        }
                                    }


                                }catch (JSONException ex)
                                {
                                    ex.printStackTrace();
                                    return ex.getMessage();
                                }

                            }
                        }
                        else
                            return Main2Activity.this.getString(R.string.msgNOBranches);
                    } else
                        return Main2Activity.this.getString(R.string.msgNOBranches);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    return ex.getMessage();
                }

            } catch (InterruptedException ex) {
                ex.printStackTrace();
                return ex.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            // Set on every completion, whether the result is null or an error message, so it marks
            // that loading finished rather than that it succeeded.
            Constant.IsLoadedBranches=true;
            super.onPostExecute(error);
        }
    }

}
