/*
 * Shows a paged list of cheques fetched from the selected customer's API, filtered by the shared
 * Constant.objChequesModelSearch criteria. Search, pull-to-refresh and the filter dialog callback
 * reset the paging state and call FillItems, while scrolling to the end calls FillItems for the
 * next page. FillItems starts a GetCheques task. The task posts the connection string, parses the
 * reply into ChequesModel rows and publishes each row to the UI thread as it is parsed. When it
 * finishes, it rebinds the list and shows the count and total from the first row.
 * SelectedPageNumer, CountOfRowsInLastPatch and position hold the paging state these steps share.
 */
package com.evvino;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.ChequesAdapter;
import com.evvino.Model.ChequesModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChequesActivity extends AppCompatActivity implements ChequesPop.Commmunicator {

    private ListView listview;
    private String json_code;
    private JSONArray jsonArray;
    private View parent_view;
    private ProgressBar progressBar;

    TextView lblTotal, edt_Count;
    /**
     * Page index sent as MaxLastRowNumber; it is -1 before the first fetch, so FillItems raises it
     * to 0.
     */
    int SelectedPageNumer = -1;
    /**
     * Rows in the latest reply: -1 means nothing has been fetched, 0 is set while a request runs,
     * and any value below CountOfRowsInPatch marks the last page.
     */
    int CountOfRowsInLastPatch = -1;
    /**
     * Page size; a reply with fewer rows than this ends paging.
     */
    int CountOfRowsInPatch = 250;
    TextView lblType;
    TextView lblDateFrom;
    TextView lblDateTo;
    /**
     * List row to scroll back to once a later page has loaded.
     */
    int position = -1;
    public static ChequesAdapter adapter;
    public static String KEY_FRIEND = "ChequesModel";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cheques);
        // Sets the state label that Search copies into lblType.
        Constant.objChequesModelSearch.SelectedStateName=getString(R.string.receipted_cheques);
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stops the running fetch at its next isCancelled check, so no more
                // rows are published while the filter dialog is open.
                if(GetChequesTask!=null){
                    GetChequesTask.cancel(true);
                    progressBar.setVisibility(View.GONE);}
                FragmentManager fm = getFragmentManager();
                ChequesPop dialogFragment = new ChequesPop();
                dialogFragment.show(fm, null);
            }
        });

        parent_view = findViewById(android.R.id.content);
        lblTotal = (TextView) findViewById(R.id.lblTotal);
        edt_Count = (TextView) findViewById(R.id.edt_Count);
        lblType = (TextView) findViewById(R.id.lblType);
        lblDateFrom = (TextView) findViewById(R.id.lblDateFrom);
        lblDateTo = (TextView) findViewById(R.id.lblDateTo);

        position = 0;
        ViewCompat.setTransitionName(parent_view, KEY_FRIEND);
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Constant.ListBranchesName);

        Intent intent = getIntent();


        adapter = new ChequesAdapter(ChequesActivity.this, items);
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();
        registerForContextMenu(listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        str = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        str.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once; progressBar shows the actual load instead.
                str.setRefreshing(false);
                if (GetChequesTask != null) GetChequesTask.cancel(true);
                // Resets the paging state like Search, but leaves the count, total and filter
                // labels unchanged.
                items = new ArrayList<>();
                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new ChequesAdapter(getBaseContext(), items);
                listview.setAdapter(adapter);
                FillItems();

            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastItem = listview.getCount() - 1;
                // The next page is requested only when scrolling stops with the last row visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listview.getLastVisiblePosition() >= lastItem) {
                    position = listview.getLastVisiblePosition();
                    FillItems();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        Search();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Clears the count and total, resets paging to an empty list, starts the first fetch, and
     * shows the current filter values.
     */
    public void Search() {
        edt_Count.setText("0");
        lblTotal.setText("0");
        items = new ArrayList<>();
        position = 0;
        SelectedPageNumer = -1;
        CountOfRowsInLastPatch = -1;
        adapter = new ChequesAdapter(getBaseContext(), items);
        listview.setAdapter(adapter);
        FillItems();
        lblType.setText(Constant.objChequesModelSearch.SelectedStateName);
        lblDateFrom.setText(Constant.objChequesModelSearch.SelectedDateFrom);
        lblDateTo.setText(Constant.objChequesModelSearch.SelectedDateTo);

    }

    /**
     * Fetches the next page unless the previous reply showed there are no more rows.
     */
    public void FillItems() {
        // Examples: a last batch of 120 stops paging; 250 lets the next page load; -1 means first
        // load; 0, set while a request runs, makes a scroll during a load return here.
        if ((CountOfRowsInLastPatch < CountOfRowsInPatch) && (CountOfRowsInLastPatch > -1)) {
            return;
        }
        SelectedPageNumer += 1;
        // The first page uses position -1 and is scrolled to the top later; later pages remember
        // the last visible row so the view returns there.
        if (SelectedPageNumer == 0) {
            position = -1;
        } else {
            position = listview.getLastVisiblePosition();
        }
        if (!Constant.isNetworkAvailable(getBaseContext())) {
            Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
        } else {
            GetChequesTask = new GetCheques(getBaseContext());
            GetChequesTask.execute("");
        }
    }

    GetCheques GetChequesTask = null;
    private List<ChequesModel> items = new ArrayList<>();

    SwipeRefreshLayout str;

    @Override
    public void onBackPressed() {
        // Cancels any running fetch before closing, so no more rows are published to this screen.
        if (GetChequesTask != null) GetChequesTask.cancel(true);

        finish();
    }

    @Override
    public void onDialogMessage(ChequesModel item) {

        Search();
    }

    private class GetCheques extends AsyncTask<String, ChequesModel, String> {
        private int cntall;
        private Context mContext;

        public GetCheques(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();

            // Marks a request as in flight, which makes FillItems return early until this reply is
            // counted.
            CountOfRowsInLastPatch = 0;
            json_code = "";
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                    if (isCancelled()) {
                        return null;
                    }
                    try {

                        post_connection_json PostCon = new post_connection_json();
                        String URL;
                        String[] fieldsName = new String[]{"DBconn"};
                        // The posted connection string has every "//" replaced by "**".
                        String[] paramsVal = new String[]{Constant.GetSelectedCustomer().DBconn.replace("//", "**")};
                        String mainUrl = Constant.GetSelectedCustomer().APIDomain;
                        // When the selected customer has no API domain, the login screen is
                        // opened.
                        if (mainUrl.equals("")) {
                            Intent i = new Intent(ChequesActivity.this, Login2_Activity.class);
                            startActivity(i);
                        }
                        // The query carries the page index, both dates with their slashes removed,
                        // and the selected type and state ids.
                        URL = mainUrl +
                                "GetCheques?" +
                                "MaxLastRowNumber=" + SelectedPageNumer +
                                "&FromDate=" + Constant.objChequesModelSearch.SelectedDateFrom.replace("/", "") +
                                "&ToDate=" + Constant.objChequesModelSearch.SelectedDateTo.replace("/", "") +
                                "&TypeId=" + Constant.objChequesModelSearch.SelectedTypeId +
                                "&StateId=" + Constant.objChequesModelSearch.SelectedStateId;
                        json_code = PostCon.makePostRequest(URL, fieldsName, paramsVal);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After a request failure json_code is still empty, so the next block
                        // shows the same toast and returns.
                        runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    }

                    try {
                        if (json_code.equals("")) {
                            runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                            return String.valueOf(R.string.msgFaildLogin);
                        }
                        // The reply is rewritten by a chain of replacements so that it contains no
                        // backslashes before being parsed as a JSON array.
                        json_code = json_code.replace("\"", "\\\"");
                        json_code = json_code.replace("\"[", "[");
                        json_code = json_code.replace("]\"", "]");
                        json_code = json_code.replace("\\", "");
                        json_code = json_code.replace("\\", "/");

                        jsonArray = new JSONArray(json_code);
                        cntall = jsonArray.length();
                        // Stores the row count that FillItems checks: a full batch of 250 allows
                        // another page, while fewer ends paging.
                        CountOfRowsInLastPatch = cntall;
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < cntall; i++) {
                                if (isCancelled()) {
                                    return null;
                                }
                                JSONObject jsonobject = jsonArray.getJSONObject(i);
                                    // Each object must have every key read here; a missing key
                                    // throws JSONException, which is caught below with a toast,
                                    // and rows already published stay in the list.
                                    ChequesModel cheque = new ChequesModel(jsonobject.getInt("RowNumber"), jsonobject.getString("RowsCount"), jsonobject.getString("AllTotal"),
                                            jsonobject.getString("Date"), jsonobject.getString("CustomerNameA"), jsonobject.getString("CustomerName"),
                                            jsonobject.getString("BankNameA"), jsonobject.getString("BankName"),
                                            jsonobject.getString("StateName"), jsonobject.getString("StateNameA"),
                                            jsonobject.getString("OrderNo"), jsonobject.getString("ChequeNo"), jsonobject.getString("Amount")
                                    );
                                    cheque.RowsCount = jsonobject.getString("RowsCount");
                                    // Hands the row to onProgressUpdate on the UI thread, so rows
                                    // appear while parsing continues.
                                    publishProgress(cheque);
                            }
                        } else {

                            // CountOfRowsInLastPatch is already 0 here, so later FillItems calls
                            // stop requesting pages.
                            return getString(R.string.msgNoData);
                        }
                    } catch (JSONException e) {

                        runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        e.printStackTrace();
                    }
                } catch (Exception ex) {

                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ChequesModel... values) {
            // Rows are appended to items on the UI thread, and notifyDataSetChanged redraws the
            // current adapter.
            items.add(values[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // Setting a new adapter puts the list back at its top, so the saved position is
            // restored below.
            adapter = new ChequesAdapter(mContext, items);
            listview.setAdapter(adapter);
            if (items.size() > 0) {
                // Count and total come from the first row, because every row carries the server's
                // RowsCount and AllTotal.
                edt_Count.setText(items.get(0).RowsCount);
                lblTotal.setText(items.get(0).AllTotal);
            }

            // The first page shows the top of the list; a later page returns to the last row
            // visible before it loaded, for example row 249 after a first page of 250.
            if (SelectedPageNumer == 0) {
                listview.setSelectionFromTop(0, 0);
            } else {
                listview.setSelectionFromTop(position, 0);
            }

            super.onPostExecute(result);
        }

    }


}
