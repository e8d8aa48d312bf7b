/*
 * Shows a paged list of transactions fetched from a web service, using the filters held in
 * Constant.objInvoicesModelSearch. Search and the swipe-refresh handler reset the paging state and
 * call FillItems, and scrolling to the last row calls FillItems again for the next page. FillItems
 * starts a GetInvoices AsyncTask, which builds the request URL, parses the JSON reply and
 * publishes each row into the shared items list; onPostExecute then rebinds the list, shows the
 * totals and restores the scroll position. The floating button cancels any running load and opens
 * InvoicesPop, whose callback runs Search again.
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

import com.evvino.Adapter.InvoicesAdapter;
import com.evvino.Model.InvoicesModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoicesActivity extends AppCompatActivity implements InvoicesPop.Commmunicator   {
    /**
     * Static, and replaced with a new InvoicesAdapter over the current items list by Search, by
     * refresh and by every finished load.
     */
    public static InvoicesAdapter adapter;

    private JSONArray jsonArray;
    /**
     * Raw response text: cleared on the UI thread in onPreExecute and written on the worker thread
     * in doInBackground.
     */
    private String json_code;
    /**
     * The most recently started task; onCancelled compares itself against this field to tell the
     * current load from a stale one.
     */
    GetInvoices GetInvoicesTask = null;
    private ListView listview;
    /**
     * Rows gathered across pages; onProgressUpdate appends to whichever list this field points at,
     * and Search and refresh swap in a fresh list.
     */
    private List<InvoicesModel> items = new ArrayList<>();
    private View parent_view;
    private  ProgressBar progressBar;
    SwipeRefreshLayout str;
    TextView lblTotal;
    TextView lblDiscount;
    TextView lblNet;
    TextView lblTax;
    TextView lblNetTotal;
    TextView edt_Count;
   TextView lblType;
   TextView lblDateFrom;
    TextView lblDateTo;



    /**
     * Index of the last page requested; -1 means none yet, so the first FillItems call turns it
     * into page 0.
     */
    int SelectedPageNumer = -1;

    /**
     * -1 after a reset lets a load start; onPreExecute sets 0, which blocks further loads while
     * one runs or after it fails; otherwise it holds the row count of the last page.
     */
    int CountOfRowsInLastPatch = -1;
    /**
     * Page size: a page with exactly this many rows means more may follow.
     */
    int CountOfRowsInPatch = 250;
    /**
     * List index that onPostExecute scrolls back to after a later page rebinds the adapter.
     */
    int position = -1;
    public static String KEY_FRIEND = "InvoicesModel";


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoices);
        // With no type chosen yet, the type label falls back to the purchases string.
        if(Constant.objInvoicesModelSearch.SelectedTypeName.isEmpty())
             Constant.objInvoicesModelSearch.SelectedTypeName=getString(R.string.purchases);


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Cancelling before the dialog opens keeps a running load from finishing after the
                // filters change; the task's onCancelled undoes its page step.
                if (GetInvoicesTask != null) {
                    GetInvoicesTask.cancel(true);
                    progressBar.setVisibility(View.GONE);
                }
                FragmentManager fm = getFragmentManager();
                InvoicesPop editNameDialog = new InvoicesPop();
                editNameDialog.show(fm, null);
            }
        });


        parent_view = findViewById(android.R.id.content);

        lblTotal = (TextView) findViewById(R.id.lblTotal);
        lblDiscount = (TextView) findViewById(R.id.lblDiscount);
        lblNet = (TextView) findViewById(R.id.lblNet);
        lblTax = (TextView) findViewById(R.id.lblTax);
        lblNetTotal = (TextView) findViewById(R.id.lblNetTotal);
        edt_Count = (TextView) findViewById(R.id.edt_Count);
        lblType = (TextView) findViewById(R.id.lblType);
        lblDateFrom = (TextView) findViewById(R.id.lblDateFrom);
        lblDateTo = (TextView) findViewById(R.id.lblDateTo);


        position = 0;
        ViewCompat.setTransitionName(parent_view, KEY_FRIEND);


        ArrayAdapter<String> arrayAdapter =      new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Constant.ListBranchesName);
        Intent intent = getIntent();
        adapter = new InvoicesAdapter(this, items);
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();

        registerForContextMenu(listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        str = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);

        str.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner is cleared at once; progressBar shows the load
                        // instead.
                        str.setRefreshing(false);
                        if (GetInvoicesTask != null)
                            GetInvoicesTask.cancel(true);
                        // Same reset as Search, except that the filter labels are left unchanged.
                        items = new ArrayList<InvoicesModel>();
                        position = 0;
                        SelectedPageNumer = -1;
                        CountOfRowsInLastPatch = -1;
                        adapter = new InvoicesAdapter(getBaseContext(), items);
                        listview.setAdapter(adapter);
                        FillItems();
                    }
                }
        );
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = listview.getCount();
                // Example: with 250 rows the last index is 249, so stopping with row 249 visible
                // gives 249 >= 249 and requests the next page.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listview.getLastVisiblePosition() >= count - 1) {
                        // Scrolled to the end: load the next page

                        position = listview.getLastVisiblePosition();
                        FillItems();

                    }
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Loads the first page with the current filters.
        Search();

getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }


    public void Search() {
        // Totals show zero until the first row of the new result arrives.
        edt_Count.setText("0");
        lblTotal.setText("0");
        lblDiscount.setText("0");
        lblNet.setText("0");
        lblTax.setText("0");
        lblNetTotal.setText("0");
        items = new ArrayList<InvoicesModel>();
        position = 0;
        SelectedPageNumer = -1;
        // -1 lets FillItems pass its guard and request page 0.
        CountOfRowsInLastPatch = -1;
        adapter = new InvoicesAdapter(getBaseContext(), items);
        listview.setAdapter(adapter);


        // The load runs asynchronously, so the filter labels are set before any rows arrive.
        FillItems();
        lblType.setText(Constant.objInvoicesModelSearch.SelectedTypeName);
        lblDateFrom.setText(Constant.objInvoicesModelSearch.SelectedDateFrom);
        lblDateTo.setText(Constant.objInvoicesModelSearch.SelectedDateTo);
    }

    /**
     * Requests the next page unless the last page came back short or a load is still running.
     * Example: a full page of 250 rows passes, and so does -1 after a reset; 120 rows stops
     * paging, and so does 0 while a load runs, since onPreExecute set it.
     */
    public void FillItems()  {
        // A short last page means there is nothing more to load
        if (CountOfRowsInLastPatch < CountOfRowsInPatch) {
            if (CountOfRowsInLastPatch > -1)
                return;
        }
        // Advances to the next page index; doInBackground sends it as MaxLastRowNumber.
        SelectedPageNumer++;
        if (SelectedPageNumer == 0) {
            // Page 0 does not use the position; onPostExecute scrolls to the top instead.
            position = -1;
        }
        else
        {
            // Remembers the last visible row so the rebuilt list can return to it.
            position = listview.getLastVisiblePosition() ;

        }
        // Without a network no task starts, and CountOfRowsInLastPatch keeps its value.
        if (!Constant.isNetworkAvailable(getBaseContext())) {
            Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
        } else {
            GetInvoicesTask = new GetInvoices(getBaseContext());
            GetInvoicesTask.execute("");
        }

    }


    /**
     * Fetches one page on a worker thread and feeds its rows to the list one at a time through
     * publishProgress.
     */
    private class GetInvoices extends AsyncTask<String, InvoicesModel, String> {
        private int cntall;
        private Context mContext;

        public GetInvoices(Context context) {
            this.mContext = context;
        }


        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
            // Zero blocks any FillItems call made while this load runs; the row count replaces it
            // once the reply parses.
            CountOfRowsInLastPatch = 0;
            json_code = "";
            lblTotal.setText("0");
            lblDiscount.setText("0");
            lblNet.setText("0");
            lblTax.setText("0");
            lblNetTotal.setText("0");
            edt_Count.setText("0");

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (isCancelled()) return null;
                try {
                    String headerNamesArray[] = {};
                    String headerValuesArray[] = {};
                    String baseURL = getResources().getString(R.string.WebAgentApp_URL);

                    // Starts the login screen when no base URL is set, yet the request is still
                    // built and sent.
                    if (baseURL.equals(""))
                        startActivity(new Intent(InvoicesActivity.this, Login2_Activity.class));
                    // Slashes are stripped from both dates, and DBconn has "//" replaced by "**"
                    // before URL encoding. Example: on the second page SelectedPageNumer is 1, so
                    // the query holds MaxLastRowNumber=1.
                    baseURL = baseURL + "GetTransactionsByType?MaxLastRowNumber=" + SelectedPageNumer + "" +
                            "&FromDate=" + Constant.objInvoicesModelSearch.SelectedDateFrom.replace("/","") + "&ToDate=" + Constant.objInvoicesModelSearch.SelectedDateTo.replace("/","") +
                            "&TypeId=" + Constant.objInvoicesModelSearch.SelectedTypeId + "&BranchId=" + Constant.objInvoicesModelSearch.SelectedBranchId +
                            "&PayTypeId=" + Constant.objInvoicesModelSearch.SelectedPayTypeId + "&UserId=" + Constant.objInvoicesModelSearch.SelectedUserId + "&DBconn=" + URLEncoder.encode(Constant.GetSelectedCustomer().DBconn.replace( "//","**"));

                    // Sent with empty header name and value arrays.
                    json_code = new post_connection_json().makePostRequest(baseURL, headerNamesArray, headerValuesArray);

                } catch (Exception e) {
                    // json_code stays empty here, so the check below takes the empty-reply path.
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }
                try {

                    // Empty reply: CountOfRowsInLastPatch stays 0, so paging stops until Search or
                    // refresh resets it to -1.
                    if (json_code.equals("")) { runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        return String.valueOf(R.string.msgFaildLogin); }
                    // Unwrap the JSON array that the service returns as a quoted string
                    json_code = json_code.replace("\"", "\\\"");
                    json_code = json_code.replace("\"[", "[");
                    json_code = json_code.replace("]\"", "]");
                    json_code = json_code.replace("\\", "");
                    json_code = json_code.replace("\\", "/");
                    // Text that still does not parse as an array throws JSONException, caught
                    // below, which shows the service toast and leaves the row count at 0.
                    jsonArray = new JSONArray(json_code);
                    cntall = jsonArray.length();
                    // FillItems compares this count with CountOfRowsInPatch to decide whether
                    // another page exists.
                    CountOfRowsInLastPatch = cntall;
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < cntall; i++) {
                            // A cancelled task stops between rows; AsyncTask then calls
                            // onCancelled instead of onPostExecute.
                            if (isCancelled()) return null;
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // A missing key makes getInt or getString throw JSONException, which
                            // drops the remaining rows; rows already published stay in the list.
                            InvoicesModel invoicesModel = new InvoicesModel(
                                    jsonObject.getInt("RowNumber"),
                                    jsonObject.getString("RowsCount"),
                                    jsonObject.getString("Serial"),
                                    jsonObject.getString("Autono"),
                                    jsonObject.getString("AccountName"),
                                    jsonObject.getString("AccountNameA"),
                                    jsonObject.getString("Date"),
                                    jsonObject.getString("Time"),
                                    jsonObject.getString("Total"),
                                    jsonObject.getString("Net"),
                                    jsonObject.getString("Discount"),
                                    jsonObject.getString("NetTotal"),
                                    jsonObject.getString("NetTax"),
                                    jsonObject.getString("UserName"),
                                    jsonObject.getString("UserNameA"),
                                    jsonObject.getString("Branch"),
                                    jsonObject.getString("BranchA"),
                                    jsonObject.getString("PayMode"),
                                    jsonObject.getString("PayModeA"),
                                    jsonObject.getString("AllTotal"),
                                    jsonObject.getString("TotalDiscount"),
                                    jsonObject.getString("TotalNet"),
                                    jsonObject.getString("TotalTax"),
                                    jsonObject.getString("TotalNetTotal")

                                            );
                            invoicesModel.RowsCount=jsonObject.getString("RowsCount");
                            // onProgressUpdate appends each row on the UI thread.
                            publishProgress(invoicesModel);
                        }
                    } else {
                        return getString(R.string.msgNoData);
                    }
                } catch (JSONException jsonException) {
                    runOnUiThread(() -> Toast.makeText(getBaseContext(),R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    jsonException.printStackTrace();
                }
            } catch (Exception e) {
                // Any other failure is only printed, and the task returns null.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);

            // A new adapter over the same items list, which now holds the rows of every page
            // loaded so far.
            adapter = new InvoicesAdapter(mContext, items);
            listview.setAdapter(adapter);
            // The count and totals are read from the first row; with no rows the labels keep the
            // zeros set in onPreExecute.
            if (items.size() > 0) {
                edt_Count.setText(items.get(0).RowsCount);
                lblTotal.setText(items.get(0).AllTotal);
                lblDiscount.setText(items.get(0).TotalDiscount);
                lblNet.setText(items.get(0).TotalNet);
                lblTax.setText(items.get(0).TotalTax);
                lblNetTotal.setText(items.get(0).TotalNetTotal);

            }
            // Setting a new adapter resets the scroll, so page 0 goes to the top and later pages
            // go back to the row saved in FillItems.
            if(SelectedPageNumer==0)
                listview.setSelectionFromTop(0, 0);
            else
                listview.setSelectionFromTop(position, 0);

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(InvoicesModel... values) {
            // publishProgress passes one model per call, so only the first value is read.
            items.add(values[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        /**
         * A load cancelled while it ran (the filter dialog opens) lets its page load again, unless
         * a newer load has taken its place.
         */
        @Override
        protected void onCancelled() {
            // Example: refresh sets the page to -1 and FillItems starts page 0 with a new task; if
            // the old task's onCancelled ran without this check, it would push the page back to -1
            // under the new load.
            if (GetInvoicesTask != this)
                return;
            SelectedPageNumer--;
            CountOfRowsInLastPatch = -1;
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling before finishing makes the row loop stop at its next isCancelled check.
        if (GetInvoicesTask != null) {
            GetInvoicesTask.cancel(true);
        }
        finish();
    }

    @Override
    public void onDialogMessage(InvoicesModel message) {
        // Reruns the query from page 0 with whatever Constant.objInvoicesModelSearch holds at that
        // moment; the message argument is not read.
        Search();
    }




}
