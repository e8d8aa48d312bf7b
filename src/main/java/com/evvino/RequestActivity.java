/*
 * Pages through request rows matching item, account and branch filters and appends them to a
 * ListView. The search button and swipe-refresh both reset paging state, the items list and the
 * adapter, then call FillItems. Scrolling to the end calls FillItems again for the next page.
 * FillItems advances SelectedPageNumer and stops once the previous reply had fewer than 250 rows.
 * GetRequestItems reads the filters in onPreExecute, fetches one page, publishes each row into the
 * shared items list, and onPostExecute rebuilds the adapter and restores the scroll position.
 */
package com.evvino;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.RequestAdapter;
import com.evvino.Model.RequestModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestActivity extends AppCompatActivity {


    // Extra for shared transition
    private View parent_view;

    /**
     * Used as the transition name of the root view.
     */
    public static String KEY_FRIEND = "RequestModel";
    /**
     * Static and replaced on every reset and after every page load; it always wraps the current
     * items list at that moment.
     */
    public static RequestAdapter adapter;
    private ListView listview;
    EditText edt_Item;
    TextView edt_Count;
    EditText edt_Account;
    Spinner spinnerBranch;

    private ProgressBar progressBar;
    SwipeRefreshLayout str;
    GetRequestItems GetItemsTask = null;
    /**
     * Rows collected across pages; replaced by a new list on each reset and appended to only on
     * the UI thread in onProgressUpdate.
     */
    private List<RequestModel> items = new ArrayList<>();

    private JSONArray jsonArray;
    private String json_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        parent_view = findViewById(android.R.id.content);

        edt_Item = (EditText) findViewById(R.id.edt_Item);
        edt_Count   = (TextView) findViewById(R.id.edt_Count) ;
        edt_Account = (EditText) findViewById(R.id.edt_Account);
        spinnerBranch = (Spinner) findViewById(R.id.spinnerBranch);
 // Assigns the field declared further down; its -1 initializer has already run by now.
 position = 0;
        ViewCompat.setTransitionName(parent_view, KEY_FRIEND);
        ArrayAdapter<String> Branchesdataitem = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Constant.ListBranchesName);
        spinnerBranch.setAdapter(Branchesdataitem);
        getIntent();
        adapter = new RequestAdapter(RequestActivity.this, items);

        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        // The adapter is still empty here, so this selects position 0.
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();
        registerForContextMenu(listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        str = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        str.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is cleared at once; the ProgressBar shows loading instead.
                str.setRefreshing(false);

                // Reset paging: a page of -1 makes the next FillItems ask for page 0, and a
                // last-batch count of -1 disables the stop check.
                items = new ArrayList<>();
                 position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new RequestAdapter(getBaseContext(), items);
                listview.setAdapter(adapter);

                FillItems();
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Index of the last row; with an empty list it is -1 and getLastVisiblePosition()
                // is also -1, so an idle scroll still calls FillItems, whose guard then stops if
                // the last reply was short.
                int count = listview.getCount() - 1;
                // Load the next page once scrolling stops at the end of the list
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listview.getLastVisiblePosition() >= count) {
                    position = listview.getLastVisiblePosition();
                    FillItems();
                }


            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });


        ImageView butSearch = (ImageView) findViewById(R.id.butSearch);
        butSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the count display before a new search.
                edt_Count.setText("0");
                items = new ArrayList<>();
                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new RequestAdapter(getBaseContext(), items);
                listview.setAdapter(adapter);

                FillItems();
            }
        });
        // Runs a first search with empty filters when the screen opens.
        butSearch.performClick();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Zero-based page being requested, sent as MaxLastRowNumber; -1 means nothing has been
     * requested since the last reset.
     */
    int SelectedPageNumer = -1;
    /**
     * Rows in the latest reply: -1 after a reset, 0 from onPreExecute until a reply is parsed,
     * then the array length.
     */
    int CountOfRowsInLastPatch = -1;
    /**
     * Page size: a reply with fewer rows than this ends paging.
     */
    int CountOfRowsInPatch = 250;
    /**
     * Row to scroll back to after the adapter is rebuilt in onPostExecute.
     */
    int position = -1;

    /**
     * Example: page 0 returns 250 rows, so the guard passes and page 1 is requested; if it returns
     * 40, the next call returns at once. A failed request leaves the count at 0, which also stops
     * paging until a reset.
     */
    public void FillItems() {
        // A short last page means there is nothing more to load
        if (CountOfRowsInLastPatch < CountOfRowsInPatch && CountOfRowsInLastPatch > -1)
            return;

        SelectedPageNumer++;
        // The first page scrolls to the top; later pages remember the last visible row so the list
        // stays in place.
        if (SelectedPageNumer == 0) {
            position = -1;
        } else {
            position = listview.getLastVisiblePosition();
        }


        if (!Constant.isNetworkAvailable(getBaseContext())) {
            Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
            // nothing was requested, so the next call asks for the same page
            SelectedPageNumer--;
        } else {

            // Cancelling the earlier task skips its onPostExecute, so only the newest request
            // rebuilds the list.
            if (GetItemsTask != null) {
                GetItemsTask.cancel(true);
            }
            GetItemsTask = new GetRequestItems(getBaseContext());
            GetItemsTask.execute("");
        }
    }
    private class GetRequestItems extends AsyncTask<String, RequestModel, String> {
        private int cntall;
        private String ItemName = "";
        private String Code = "";
        private String AccountName = "";
        private String AccountCode = "";
        /**
         * BranchId keeps "-1" unless a branch past the first spinner entry is chosen.
         */
        private String BranchId = "-1";
        private String IsStock = "-1";
        private Context mContext;

        public GetRequestItems(Context context) {
            this.mContext = context;
        }


        @Override
        protected void onPreExecute() {

            progressBar.setVisibility(View.VISIBLE);

            super.onPreExecute();
            // Set to 0 before the request, so a failed fetch counts as a short page in FillItems.
            CountOfRowsInLastPatch = 0;

            json_code = "";


            // A leading "_" means the text is a code rather than a name
            ItemName  = edt_Item.getEditableText().toString().trim();
            // E.g. "_123" moves to Code unchanged, with the underscore, and ItemName becomes
            // empty.
            if (ItemName.startsWith("_")) {
                Code = ItemName;
                ItemName = "";
            }
            AccountName = edt_Account.getEditableText().toString().trim();
            if (AccountName.startsWith("_")) {
                AccountCode = AccountName ;
                AccountName = "";
            }
            // Position 0 leaves BranchId at "-1"; other positions take the id at the same index of
            // Constant.ListBranches, so that list must line up with ListBranchesName.
            int selectedId = spinnerBranch.getSelectedItemPosition();
            if (selectedId > 0) {
                if (Constant.ListBranches.size() > 0) {
                    BranchId = Constant.ListBranches.get(selectedId).BranchId;
                }
            }
        }

        @Override
        protected String doInBackground(String... filter) {
            try {

                if (isCancelled()) {
                    return null;
                }
                try {

                    // The POST body is empty; every filter travels in the query string.
                    String[] nameValuePairs = new String[0];
                    String[] nameValues = new String[0];
                    String url = "";
                    String APIDomain = Constant.GetSelectedCustomer().APIDomain;
                    if (APIDomain.equals("")) {

                        Intent intent = new Intent(RequestActivity.this, Login2_Activity.class);

                        startActivity(intent);

                    }

                    // Text filters are URL-encoded as UTF-8; DBconn, with "//" replaced by "**",
                    // uses the one-argument URLEncoder.encode, which encodes with the platform's
                    // default charset.
                    url = APIDomain + "GetRequest?AccountName=" + URLEncoder.encode(AccountName, "UTF-8") + "&MaxLastRowNumber=" + SelectedPageNumer + "&AccountCode=" + URLEncoder.encode(AccountCode, "UTF-8") + "&ItemName=" + URLEncoder.encode(ItemName, "UTF-8") + "&Code=" + URLEncoder.encode(Code, "UTF-8") + "&BranchId=" + BranchId + "&DBconn=" + URLEncoder.encode(Constant.GetSelectedCustomer().DBconn.replace("//", "**"));
                    post_connection_json myJson = new post_connection_json();
                    json_code = myJson.makePostRequest(url, nameValuePairs, nameValues);

                } catch (Exception e) {
                    e.printStackTrace();
                    RequestActivity.this.runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }
                try {
                    if (json_code.equals("")) {
                        RequestActivity.this.runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        return String.valueOf(R.string.msgFaildLogin);

                    } else {
                        // Unwrap the JSON array that the service returns as an escaped string
                        json_code = json_code.replace("\"", "\\\"");
                        json_code = json_code.replace("\"[", "[");
                        json_code = json_code.replace("]\"", "]");
                        json_code = json_code.replace("\\", "");
                        json_code = json_code.replace("\\", "/");
                        jsonArray = new JSONArray(json_code);

                        cntall = jsonArray.length();
                        // Recorded before the rows are read, so FillItems' stop check sees this
                        // page's size even if a row later fails to parse.
                        CountOfRowsInLastPatch = cntall;
                        if (jsonArray.length() > 0) {
                            JSONObject jsonData;

                            for (int i = 0; i < cntall; i++) {
                                if (isCancelled()) {
                                    return null;
                                }
                                jsonData = jsonArray.getJSONObject(i);
                                // Each field is read by name; a missing key throws JSONException,
                                // caught below, and rows already published stay in the list.
                                RequestModel m = new RequestModel(jsonData.getInt("RowNumber"), jsonData.getString("OrderNo"), jsonData.getString("ItemName"), jsonData.getString("AvailableStock"),
                                        jsonData.getString("Code"), jsonData.getString("ItemCount"));
                                // Hands the row to onProgressUpdate on the UI thread, which
                                // appends it, so items changes only on that thread.
                                publishProgress(m);

                            }
                        } else {
                            // An empty page leaves CountOfRowsInLastPatch at 0, which ends paging.
                            return getString(R.string.msgNoData);
                        }
                    }
                } catch (JSONException e) {

                    RequestActivity.this.runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(RequestModel... progress) {
            items.add(progress[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String error) {
            progressBar.setVisibility(View.GONE);
            // The adapter is rebuilt over the same items list; setAdapter resets the scroll, so
            // the selection is restored right after.
            adapter = new RequestAdapter(mContext, items);
            listview.setAdapter(adapter);
            if (items.size() >0) {
                // Shows the ItemCount field of the first row in edt_Count.
                edt_Count.setText(items.get(0).ItemCount) ;
            }
            if (SelectedPageNumer == 0) {
                listview.setSelectionFromTop(0, 0);
            } else {
                listview.setSelectionFromTop(position, 0);
            }
            super.onPostExecute(error);

        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling skips the task's onPostExecute, so it does not touch the list after finish.
        if (GetItemsTask != null) {
            GetItemsTask.cancel(true);
        }
        this.finish();
    }

}
