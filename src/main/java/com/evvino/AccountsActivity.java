/*
 * Shows a searchable, paged list of accounts fetched from the selected customer's web API. A
 * search resets the shared paging fields and the list, then FillAccounts starts a GetAccounts
 * task. A search can come from the button, the keyboard search action, pull-to-refresh or the
 * automatic click at the end of onCreate. The task reads the filter fields on the UI thread and
 * sends the request in the background. It then parses the JSON array and publishes each row so
 * that it is appended to items, and finally rebuilds the adapter and restores the scroll position.
 * Stopping a scroll at the last row calls FillAccounts again for the next page, until a page comes
 * back with fewer than CountOfRowsInPatch rows.
 */
package com.evvino;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.AccountsAdapter;
import com.evvino.Model.AccountModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountsActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    GetAccounts myTask = null;
    /**
     * Used as the shared-element transition name of the root content view.
     */
    public static String KEY_FRIEND = "AccountModel";
    private View parent_view;
    SwipeRefreshLayout str;

    EditText edt_Code;
    EditText edt_Name;
    EditText edt_MainName;
    TextView edt_Count;
    Spinner spinnerAccountType;

    private ListView listview;
    private List<AccountModel> items = new ArrayList<>();
    private String json_code;
    private JSONArray jsonArray;
    /**
     * Static, and replaced by a new instance after every search, refresh and finished page;
     * onProgressUpdate notifies whichever instance is current.
     */
    public static AccountsAdapter adapter;

    /**
     * Zero-based index of the page last requested; -1 means none yet, so the first FillAccounts
     * call raises it to 0. It is sent to the server as MaxLastRowNumber.
     */
    int SelectedPageNumer = -1;
    /**
     * Rows in the latest page: -1 before any request, 0 while a request runs (set in
     * onPreExecute), otherwise the parsed count.
     */
    int CountOfRowsInLastPatch = -1;
    /**
     * Page size; a page shorter than this is taken as the last one.
     */
    int CountOfRowsInPatch = 250;

    /**
     * List index that onPostExecute scrolls back to after a later page replaces the adapter.
     */
    int position = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);

        parent_view = findViewById(android.R.id.content);
        edt_Name = (EditText) findViewById(R.id.edt_Name);
        edt_MainName = (EditText) findViewById(R.id.edt_MainName);
        edt_Code = (EditText) findViewById(R.id.edt_Code);
        spinnerAccountType = (Spinner) findViewById(R.id.spinnerAccountType);
        edt_Count = (TextView) findViewById(R.id.edt_Count);

        position = 0;
        ViewCompat.setTransitionName(parent_view, KEY_FRIEND);

        getIntent();
        adapter = new AccountsAdapter(AccountsActivity.this, items);

        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setSelectionFromTop(adapter.getCount(),0);
        listview.requestFocus();
        registerForContextMenu(listview);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        str = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        str.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The pull spinner is cleared at once; progressBar shows the load instead.
                        str.setRefreshing(false);
                        // Any running load is cancelled, then the list and the paging counters go
                        // back to their start values, so FillAccounts fetches page 0 into a fresh
                        // adapter.
                        if (myTask != null) myTask.cancel(true);

                        items =new ArrayList<AccountModel>();
                        position =0;
                        SelectedPageNumer = -1;
                        CountOfRowsInLastPatch =-1;

                        adapter = new AccountsAdapter(AccountsActivity.this.getBaseContext(), items);
                        listview.setAdapter(adapter);
                        FillAccounts();
                    }
                }
        );

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With threshold 1, a load starts only when the last row is visible once scrolling
                // stops: with 250 rows, getLastVisiblePosition() must be at least 249.
                int threshold = 1;
                int count = listview.getCount();

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (listview.getLastVisiblePosition() >= count - threshold) {
                        position = listview.getLastVisiblePosition();
                        FillAccounts();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        final ImageView butSearch = (ImageView) findViewById(R.id.butSearch);
        butSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as pull-to-refresh, plus the count box goes back to "0" until the
                // first page arrives.
                if (myTask != null) myTask.cancel(true);

                items =new ArrayList<AccountModel>();
                edt_Count.setText("0");
                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;

                adapter = new AccountsAdapter(AccountsActivity.this.getBaseContext(), items);
                listview.setAdapter(adapter);
                FillAccounts();
            }
        });

        edt_Name = (EditText) findViewById(R.id.edt_Name);
        edt_Code = (EditText) findViewById(R.id.edt_Code);
        // The keyboard search action on either text field runs the same search as the button.
        edt_Code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView,int actionId, KeyEvent event)
            {
                // IME search action
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    butSearch.performClick();
                    return true;
                }
                return false;
            }
        });

        edt_Name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView,int actionId, KeyEvent event)
            {
                // IME search action
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    butSearch.performClick();
                    return true;
                }
                return false;
            }
        });


        // Runs the first search, so the list loads as soon as the screen opens, using the fields'
        // initial values.
        butSearch.performClick();

        hideKeyboard();
    }
    /**
     * Requests the next page unless the last page was short. Example with a page size of 250: a
     * last page of 120 rows returns here, while -1 (nothing loaded) or 250 goes on. Because
     * onPreExecute sets the count to 0, calls made while a load is running also return here. If a
     * load fails before its count is stored, the count stays 0 and only a search or refresh
     * restarts paging.
     */
    public void FillAccounts()
    {
        hideKeyboard();
        if ((CountOfRowsInLastPatch < CountOfRowsInPatch) && (CountOfRowsInLastPatch >-1))
        {
            return;
        }
        SelectedPageNumer ++;

        // Page 0 is a fresh search; later pages remember the last visible row so the list can
        // return to it after the adapter is replaced.
        if(SelectedPageNumer ==0)
        {
            position = -1;
        }
        else
        {
            position = listview.getLastVisiblePosition();
        }

        // When offline, only a toast is shown and no task starts.
        if(!Constant.isNetworkAvailable(getBaseContext()))
        {
            Toast.makeText(AccountsActivity.this.getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
        }
        else
        {
            myTask = new AccountsActivity.GetAccounts(this.getBaseContext());
            myTask.execute("");
        }

    }
    /**
     * Loads one page: filter values are captured on the UI thread in onPreExecute, the HTTP call
     * and parsing run in doInBackground, and each parsed row reaches items through
     * onProgressUpdate.
     */
    private class GetAccounts extends AsyncTask<String, AccountModel, String>
    {

        private Context mContext;
        private String AccName,  AccMainName, AccCode, AccType;
        private int cntall;

        public GetAccounts(Context context)
        {
            mContext = context;
        }
        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
            // Marks a load in progress; FillAccounts treats 0 as a short page and starts no other
            // task until the real count is stored.
            CountOfRowsInLastPatch = 0;
            json_code ="";

            AccName =edt_Name.getEditableText().toString().trim();
            AccMainName =edt_MainName.getEditableText().toString().trim();
            AccCode = edt_Code.getEditableText().toString().trim();

            // The type filter is the spinner's zero-based position, so the third entry is sent as
            // "2".
            AccType = String.valueOf(spinnerAccountType.getSelectedItemPosition());

        }
        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                if (isCancelled())
                    return null;

                try
                {
                    String[]params_name = new String[]{"DBconn"};
                    // The selected customer's DBconn string goes in the POST body with every "//"
                    // replaced by "**".
                    String[]params_value= new String[]{Constant.GetSelectedCustomer().DBconn.replace("//", "**")};

                    // Filters travel in the query string, URL-encoded as UTF-8; the code is first
                    // passed through Constant.RemoveArabicNumbers.
                    String url = Constant.GetSelectedCustomer().APIDomain + "GetAccounts?AccountName=" + URLEncoder.encode(AccName, "UTF-8") + "&MaxLastRowNumber="
                            +  SelectedPageNumer + "&AccountCode=" + URLEncoder.encode(Constant.RemoveArabicNumbers(AccCode), "UTF-8") + "&AccountType=" + AccType +
                            "&MainAccountname=" + URLEncoder.encode(AccMainName, "UTF-8");

                    post_connection_json PostCall = new post_connection_json();
                    json_code = PostCall.makePostRequest(url,params_name,params_value);
                }
                catch (Exception e)
                {
                    // If the request throws, json_code keeps the empty string set in onPreExecute,
                    // and the check below reports it.
                    e.printStackTrace();
                    AccountsActivity.this.runOnUiThread(() -> Toast.makeText(AccountsActivity.this.getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }

                try
                {
                    // An empty response shows a toast through the UI thread and ends the task
                    // without adding rows.
                    if (json_code.equals(""))
                    {

                        AccountsActivity.this.runOnUiThread(() -> Toast.makeText(AccountsActivity.this.getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        return String.valueOf(R.string.msgFaildLogin);
                    }

                    // Reshapes the text before parsing. Every quote first gains a backslash, then
                    // a quote just before "[" is dropped, and finally all backslashes are removed,
                    // so "[ becomes \"[, then \[, then [.
                    json_code = json_code.replace("\"","\\\"");
                    json_code = json_code.replace("\"[","[");
                    json_code = json_code.replace("]\"","]");
                    json_code = json_code.replace("\\","");
                    json_code = json_code.replace("\\","/");
                    jsonArray = new JSONArray(json_code);
                    cntall = jsonArray.length();
                    // Storing the real row count lets FillAccounts decide whether another page
                    // exists.
                    CountOfRowsInLastPatch = cntall;

                    if (jsonArray.length() <= 0)
                    {
                        return getString(R.string.msgNoData);
                    }
                    else
                    {
                        for (int i = 0; i < cntall; i++)
                        {
                            // Checked for each row, so a cancelled task stops parsing and
                            // publishing early.
                            if (isCancelled())
                                return null;
                            JSONObject obj = null;

                            try {
                                obj = jsonArray.getJSONObject(i);
                                AccountModel objItem = new AccountModel(
                                        obj.getInt("RowNumber")
                                        , obj.getString("OrderNo")
                                        , obj.getString("AccountName")
                                        , obj.getString("EngAccountname")
                                        , obj.getString("PartentOrders")
                                        , obj.getString("AccountLevel")
                                        , obj.getString("AccountCode")
                                        , obj.getString("Disc")
                                        , obj.getString("AccountType")
                                        , obj.getString("AccountNo")
                                        , obj.getString("Phone1")
                                        , obj.getString("Balance")
                                        , obj.getString("RowsCount")
                                        , obj.getString("InitDebit")
                                        , obj.getString("InitCredit")

                                );
                                // Each row is handed to onProgressUpdate on the UI thread rather
                                // than added to items from this thread.
                                publishProgress(objItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // getString and getInt throw when a key is missing, so one bad row
                                // ends the task; rows already published stay in the list.
                                return (e.getMessage());
                            }
                        }

                    }
                }
                catch (JSONException e)
                {
                    AccountsActivity.this.runOnUiThread(() -> Toast.makeText(AccountsActivity.this.getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(AccountModel... values)
        {
            // Runs on the UI thread, one row at a time, so the list grows while the page is still
            // being parsed.
            items.add(values[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        @Override
        protected void onPostExecute(String jsonStr)
        {
            progressBar.setVisibility(View.GONE);
            // The adapter is rebuilt over the same items list, so all pages loaded so far stay
            // visible.
            adapter = new AccountsAdapter(mContext, items);
            listview.setAdapter(adapter);

            if(items.size() > 0)
            {
                // The count box shows RowsCount as reported on the first row.
                edt_Count.setText(items.get(0).RowsCount);
            }

            // Page 0 scrolls to the top; later pages return to the row that was last visible when
            // the page was requested.
            if(SelectedPageNumer ==0)
            {
                listview.setSelectionFromTop(0, 0);
            }
            else
            {
                listview.setSelectionFromTop(position, 0);
            }

            super.onPostExecute(jsonStr);
        }
    }


    @Override
    public void onBackPressed() {
        // A running load is cancelled before the activity closes.
        if (myTask != null) {
            myTask.cancel(true);
        }
        finish();
    }

    private void hideKeyboard()
    {
        // Keeps the keyboard hidden when the window regains focus, then closes any open keyboard
        // through the focused view's window token.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

}
