/*
 * Shows a pageable, searchable list of the selected store's items fetched from a web service. A
 * search, started by the button, a keyboard search action, the cash-discount checkbox or the call
 * at the end of onCreate, and a pull to refresh both replace the item list and adapter, reset the
 * paging fields and call FillItems; scrolling to the end calls FillItems for the next page.
 * FillItems advances the page counter and starts a GetItems task, cancelling any running one.
 * GetItems reads the search fields on the UI thread, requests one page in the background, parses
 * the JSON array into StoreItemModel rows published one by one into the items list, then rebinds
 * the list and restores the scroll position.
 */
package com.evvino;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.StoreItemsAdapter;
import com.evvino.Model.StoreItemModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Lists the items of the selected store, with search, paging and pull to refresh.
 */
public class StoreItemsActivity extends AppCompatActivity {

    /**
     * Used as the transition name of the root content view for the shared-element animation.
     */
    public static String KEY_FRIEND = "StoreItemModel";
    private View parent_view;
    private ListView listview;
    private ProgressBar progressBar;
    /**
     * Replaced on every search, refresh and finished fetch, each time wrapping the current items
     * list.
     */
    public static StoreItemsAdapter adapter;
    private JSONArray jsonArray;
    private String json_code;
    GetItems GetItemsTask = null;

    EditText edt_Item, edt_Agent;
    TextView edt_Count, txtStore;
    EditText edt_Account;
    Spinner spinnerBranch;
    ImageView butSearch;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the rows of all pages loaded since the last search or refresh; a reset swaps in a new
     * list rather than clearing the old one.
     */
    private List<StoreItemModel> items = new ArrayList<StoreItemModel>();

    /**
     * Page counter sent to the server as MaxLastRowNumber; -1 means nothing fetched yet, so the
     * first FillItems asks for page 0.
     */
    int SelectedPageNumer = -1;
    /**
     * Rows returned by the last fetch, -1 before any. onPreExecute sets it to 0, so a failed or
     * empty fetch also stops further paging until a search or refresh puts it back to -1.
     */
    int CountOfRowsInLastPatch = -1;
    /**
     * Page size used as the end test: a page of exactly 250 rows lets another be requested, fewer
     * means the end.
     */
    int CountOfRowsInPatch = 250;
    /**
     * List row to scroll back to after a later page is bound.
     */
    int position = -1;

    CheckBox chkCashDisc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_items);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating an order needs a selected store with CanMakeOrder above zero; the order
                // id in Constant is reset to "0" before OrderActivity opens.
                if (Constant.StoreModelSelected != null && Constant.StoreModelSelected.CanMakeOrder >0) {
                    Intent intent = new Intent(getBaseContext(), OrderActivity.class);

                    Constant.setSelectedOrderId(String.valueOf(0));
                    startActivity(intent);
                }
                else {

                    Toast.makeText(getBaseContext(), getString(R.string.Unavailable_now), Toast.LENGTH_SHORT).show();

                }
            }
        });

        parent_view = findViewById(android.R.id.content);
        edt_Item = findViewById(R.id.edt_Item);
        edt_Agent = findViewById(R.id.edt_Agent);
        edt_Count = findViewById(R.id.edt_Count);
        txtStore = findViewById(R.id.txtStore);
        edt_Account = findViewById(R.id.edt_Account);
        spinnerBranch = findViewById(R.id.spinnerBranch);
        position = 0;
        // animation transition
        ViewCompat.setTransitionName(parent_view, KEY_FRIEND);

        // Branch names fill the spinner, and its selected index is later looked up in
        // Constant.ListBranches to get the branch id.
        ArrayAdapter<String> dataAdapterSize = new ArrayAdapter<String>
                (this, android.R.layout.simple_list_item_1, Constant.ListBranchesName);
        spinnerBranch.setAdapter(dataAdapterSize);

        getIntent();

        // initialize list view
        adapter = new StoreItemsAdapter(this, items);
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        // With the list still empty, this selects row 0.
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();
        registerForContextMenu(listview);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is hidden at once, and progressBar shows the fetch instead.
                swipeRefresh.setRefreshing(false);
                // A new list, adapter and paging state make the next fetch start again at page 0.
                // FillItems cancels a task that is still running, so it adds no rows to the new
                // list.
                items = new ArrayList<StoreItemModel>();

                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;

                adapter = new StoreItemsAdapter(getBaseContext(), items);
                listview.setAdapter(adapter);

                FillItems();

            }
        });

        /* List view scrolled to the end */
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the last row visible, the next page is requested; with
                // 250 rows, i becomes 249 and a last visible position of 249 triggers FillItems,
                // which itself ignores the call when the last page was short.
                int i = listview.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {
                    --i;

                    if (listview.getLastVisiblePosition() >= (i)) {
                        position = listview.getLastVisiblePosition();
                        FillItems();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {


            }
        });

        // Get an instance to the search button
        butSearch = (ImageView) findViewById(R.id.butSearch);
        butSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Resets the count text, the list and the paging state the same way a refresh
                // does, so the fetch starts again at page 0 with the current search fields.
                edt_Count.setText("0");
                items = new ArrayList<StoreItemModel>();
                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new StoreItemsAdapter(getBaseContext(), items);
                listview.setAdapter(adapter);

                FillItems();
            }
        });


        edt_Item.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same search as the button and consumes the
                // event; other actions are passed on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    butSearch.performClick();
                    return true;
                }
                return false;
            }
        });

        edt_Agent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    butSearch.performClick();
                    return true;
                }
                return false;
            }
        });

        edt_Account.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    butSearch.performClick();
                    return true;
                }
                return false;
            }
        });

        // Without a selected store, the store name, the cash-discount listener and the first
        // search are all skipped, and the list stays empty until the user searches.
        if (Constant.StoreModelSelected==null)
            return;
        if (Constant.isArabic){
            txtStore.setText(Constant.StoreModelSelected.StoreNameA);
        }else{
            txtStore.setText(Constant.StoreModelSelected.StoreName);
        }

         chkCashDisc = findViewById(R.id.chkCashDisc);
        chkCashDisc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores "1" or "0" in Constant, which each request sends as IsCashDisc, then
                // searches again from page 0.
                Constant.StoreItemSelectedCashList=chkCashDisc.isChecked() ?"1":"0" ;
                butSearch.performClick();

            }
        });
        // The first load goes through the same reset and fetch of page 0 as a button tap.
        butSearch.performClick();

    }

    /**
     * Requests the next page unless the previous one ended the list; it needs the network, and it
     * hides the keyboard whether or not a request was started.
     */
    public void FillItems() {

        // the last page was not full, so there is nothing more to load
        if (CountOfRowsInLastPatch < CountOfRowsInPatch && CountOfRowsInLastPatch > -1)
            return;

        // The page number advances here and steps back below when there is no network, so the
        // next fetch asks for the same page.
        SelectedPageNumer = SelectedPageNumer + 1;
        // Page 0 sets position to -1, which onPostExecute ignores because it scrolls to the top
        // for that page; later pages record the last visible row so the list returns there after
        // the adapter is rebuilt.
        if (SelectedPageNumer == 0) {
            position = -1;
        }
        else {
            position = listview.getLastVisiblePosition();

        }
        if (! Constant.isNetworkAvailable(getBaseContext()))
        { Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable,Toast.LENGTH_SHORT).show();
            SelectedPageNumer = SelectedPageNumer - 1; }
        else{

            // Only one fetch runs at a time: a running one is cancelled, stops at its next
            // isCancelled check and, being cancelled, gets no onPostExecute.
            if (GetItemsTask != null) GetItemsTask.cancel(true);
            GetItemsTask = new GetItems(getBaseContext());
            GetItemsTask.execute("");
        }


        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyboard();

    }

    @Override
    public void onBackPressed() {
        // Cancelling the fetch keeps its onPostExecute from running against the finishing
        // activity.
        if (GetItemsTask != null) {

            GetItemsTask.cancel(true);
        }
        finish();

    }

    private void hideKeyboard() {

        // The keyboard is hidden only when some view has focus, since the window token comes from
        // that view.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(this.
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private class
    GetItems extends AsyncTask<String, StoreItemModel, String> {

        private String ItemName = "";
        /**
         * AccountCode and IsStock are not changed in this class, so each request sends an empty
         * AccountCode and IsStock -1; BranchId stays -1 when no branches are known.
         */
        private String Agent = "", Code = "", AccountCode = "", BranchId =  "-1", IsStock = "-1";
        private Context mContext;
        private int cntall;

        public GetItems(Context c) {
            mContext = c;
        }

        /**
         * Runs on the UI thread before the fetch, so the search fields are read here rather than
         * in doInBackground; it also marks the last page count 0 and clears the previous response.
         */
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            butSearch.setVisibility(View.GONE);
            super.onPreExecute();

            CountOfRowsInLastPatch = 0;
            json_code = "";

            ItemName = edt_Item.getEditableText().toString().trim();
            Agent = edt_Agent.getEditableText().toString().trim();
            // a search text starting with "_" is treated as an item code
            if (ItemName.startsWith("_")) {
                Code = ItemName;
                ItemName = "";
            }
            int idxBranch = spinnerBranch.getSelectedItemPosition();
            if (Constant.ListBranches.size() > 0) {
                BranchId = Constant.ListBranches.get(idxBranch).BranchId;
            }
        }

        /* Fetches one page of store items in a different thread. */
        protected String doInBackground(final String... args) {
            try {
                if (isCancelled()) return null;

                {
                    try { // parameter names and values

                        String[] paramNames = {};
                        String[] paramValues = {};

                        String Web_URL = getResources().getString(R.string.Web_URL);
                        if (Web_URL.equals(""))  // without a service URL, go to the login page
                        {
                            Intent intent = new Intent(StoreItemsActivity.this, Login2_Activity.class);
                            startActivity(intent);
                        }

                        // Free-text values are URL encoded as UTF-8, while the other values are
                        // appended as they are; for example, page 1 of store 5 sends
                        // MaxLastRowNumber=1 and StoreId=5.
                        String srvrUrl = Web_URL + "GetStoreItems?AccountName=" + URLEncoder.encode(Agent, "UTF-8") + "&MaxLastRowNumber=" + String.valueOf(SelectedPageNumer) + "&AccountCode=" + AccountCode + "&ItemName=" + URLEncoder.encode(ItemName, "UTF-8") + "&Code=" + URLEncoder.encode(Code, "UTF-8") + "&BranchId=" + BranchId + "&IsStock=" + IsStock + "&StoreId=" + Constant.getSelectedStoreId() +"&IsCashDisc="+Constant.StoreItemSelectedCashList;

                        post_connection_json connection = new post_connection_json();
                        // The name and value arrays are empty, so all search data travels in the
                        // URL query.
                        json_code = connection.makePostRequest(srvrUrl, paramNames, paramValues);

                    } catch (Exception e) {
                        // After this failure json_code keeps the empty value set in onPreExecute,
                        // so the check below also reports the service as unavailable and ends the
                        // fetch.
                        e.printStackTrace();
                        StoreItemsActivity.this.runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());

                    }

                    try {
                        // check to see if data was returned

                        if (json_code.equals("")) {
                            StoreItemsActivity.this.runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                            return (String.valueOf(R.string.msgFaildLogin)); }
                        else {

                            // These steps turn a quoted array into a plain one: "[{\"a\":1}]"
                            // becomes \"[{\\"a\\":1}]\", then the edges lose their quotes to
                            // [{\\"a\\":1}]\ after the next two replaces, and removing every
                            // backslash gives [{"a":1}].
                            json_code = json_code.replace("\"", "\\\"");
                            json_code = json_code.replace("\"[", "[");
                            json_code = json_code.replace("]\"", "]");

                            // Removing every backslash also undoes the quote escaping added above,
                            // so any backslash that was part of the data is dropped too.
                            json_code = json_code.replace("\\", "");

                            json_code = json_code.replace("\\", "/");



                            jsonArray = new JSONArray(json_code);

                            // This count drives paging in FillItems: 250 rows allows another page,
                            // fewer ends it.
                            cntall = jsonArray.length();
                            CountOfRowsInLastPatch = cntall;

                            if (jsonArray.length() > 0) {




                                for (int i = 0; i < cntall; i++) {
                                    // Checking cancellation on each row lets a replaced fetch stop
                                    // adding rows partway through a page.
                                    if (isCancelled()) return null;
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    StoreItemModel obj = null;
                                    // A missing key or a wrong type throws JSONException, which
                                    // ends the loop; rows already published stay in the list.
                                    obj = new StoreItemModel(jsonObject.getInt("RowNumber"),
                                            jsonObject.getString("StoreId"),
                                            jsonObject.getString("OrderNo"),
                                            jsonObject.getString("QtyStock"),
                                            jsonObject.getString("TotalAvg"),
                                            jsonObject.getString("TotalCost"),
                                            jsonObject.getString("TotalSale"),
                                            jsonObject.getString("ItemName"),
                                            jsonObject.getString("CostPrice"),
                                            jsonObject.getString("Tax"),
                                            jsonObject.getString("AvgCost"),
                                            jsonObject.getString("Sochet"),
                                            jsonObject.getString("OrderLevel"),
                                            jsonObject.getDouble("SalePrice"),
                                            jsonObject.getString("ItemActive"),
                                            jsonObject.getString("SalePrice2"),
                                            jsonObject.getString("Notes"),
                                            jsonObject.getString("Code"),
                                            jsonObject.getString("Profit"),
                                            jsonObject.getString("AccountName"),
                                            jsonObject.getString("EngAccountName"),
                                            jsonObject.getString("Exp1"),
                                            jsonObject.getString("Exp2"),
                                            jsonObject.getString("Bonus1"),
                                            jsonObject.getString("Bonus2"),
                                            jsonObject.getString("ItemId"),
                                            jsonObject.getString("CASHDISC"),
                                            jsonObject.getString("ImageName")
                                    );
                                    // ItemCount is read from every row, and onPostExecute shows
                                    // the first row's value as the total count.
                                    obj.ItemCount = jsonObject.getString("ItemCount");

                                    // Rows go to the list on the UI thread, in onProgressUpdate. The
                                    // adapter is rebuilt over it in onPostExecute.
                                    publishProgress(obj);

                                }

                            } else {
                                // An empty array leaves CountOfRowsInLastPatch at 0, which ends
                                // paging until the next reset.
                                return (getString(R.string.msgNoData)); //no data
                            }
                        }
                    } catch (JSONException e) {
                        //If we were unable to return any data, let them know that the server is not available

                        StoreItemsActivity.this.runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable , Toast.LENGTH_SHORT).show());
                        e.printStackTrace();
                    }
                }

                // onPostExecute handles every result the same way, so null and the message strings
                // differ only in what reaches super.
                return null; /* There were no errors. */

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        /**
         * Runs on the UI thread for each published row and adds it to whichever list the items
         * field holds at that moment.
         */
        protected void onProgressUpdate(StoreItemModel... progress) {
            items.add(progress[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        protected void onPostExecute(String result) {


            progressBar.setVisibility(View.GONE);
            butSearch.setVisibility(View.VISIBLE);
            // A new adapter over the full list replaces the old one, which moves the list, so the
            // scroll position is set again below.
            adapter = new StoreItemsAdapter(mContext,items);
            listview.setAdapter(adapter);


            if(items.size()>0) {
                // With no rows, the count text keeps its previous value, which is "0" right after
                // a search.
                edt_Count.setText(items.get(0).ItemCount);
            }

            // Page 0 scrolls to the top, and later pages return to the row recorded in FillItems
            // so the user sees where the previous page ended.
            if (SelectedPageNumer == 0)
                listview.setSelectionFromTop(0, 0);
            else
                listview.setSelectionFromTop(position, 0);
            super.onPostExecute(result);
        }
    }

}
