/*
 * Shows a salesman's orders for a date range and an optional customer as a list that loads from a
 * web service one page at a time. FillList advances the page counter and starts a GetOrders task.
 * That task downloads and parses one page off the UI thread and appends each order to listOrders
 * as it is published; onPostExecute then rebuilds the adapter, shows the totals and restores the
 * scroll position. The search button, pull-to-refresh and a new account choice each reset the
 * shared paging fields before calling FillList, while reaching the end of the list asks for the
 * next page. Tapping an order stores its id and store in Constant and opens OrderActivity.
 */
package com.evvino;

import android.app.DatePickerDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.OrdersAdapter;
import com.evvino.Model.AccountModel;
import com.evvino.Model.OrderModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends AppCompatActivity implements AccountsPop.Commmunicator {
    /**
     * Transition name given to the root view in onCreate.
     */
    public static String KEY_FRIEND = "OrderModel";
    /**
     * Static, and replaced by search, refresh and each finished load, so it points at the adapter
     * built last.
     */
    public static OrdersAdapter adapter;
    /**
     * The load in progress, or the last one started. It is cancelled before refresh, account
     * selection and leaving the screen, and onCancelled compares against it to tell a replaced
     * task from the current one.
     */
    GetOrders GetOrdersTask = null;
    AccountModel accountModel;
    TextView txtBalance;
    SwipeRefreshLayout swipeRefresh;
    EditText edt_Account, edt_Code, edt_datefrom, edt_dateTo;
    TextView edt_Count;
    private JSONArray jsonArray;
    private String json_code;
    /**
     * Backing list handed to the adapter; GetOrders appends to it on the UI thread, and search or
     * refresh swap in a new list instead of clearing this one.
     */
    private List<OrderModel> listOrders = new ArrayList<OrderModel>();
    private ListView listview;
    private View parent_view;
    private ProgressBar progressBar, progressBar1;
    /**
     * Index of the last page requested, -1 before any. FillList increments it before each request,
     * so the first request sends 0.
     */
    int SelectedPageNumer = -1;
    /**
     * Paging gate. -1 lets a load start, 0 is set while a load runs, and after parsing it holds
     * that page's row count; FillList refuses to load while it is between 0 and 249.
     */
    int CountOfRowsInLastPatch = -1;
    private ImageView butSearch;
    /**
     * Rows in a full page; a page with fewer rows than this ends paging.
     */
    int CountOfRowsInPatch = 250;
    /**
     * Row to scroll back to after a later page loads, because onPostExecute sets a new adapter and
     * that resets the list's scroll.
     */
    int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        parent_view = findViewById(android.R.id.content);
        edt_Count = (TextView) findViewById(R.id.edt_Count);

        txtBalance = (TextView) findViewById(R.id.txtBalance);

        edt_Account = (EditText) findViewById(R.id.edt_Account);
        edt_Code = (EditText) findViewById(R.id.edt_Code);

        edt_datefrom = (EditText) findViewById(R.id.edt_datefrom);
        edt_dateTo = (EditText) findViewById(R.id.edt_dateTo);

        // Today's date; both date pickers open on it and the default range below is built from it.
        Calendar cal = Calendar.getInstance();

        accountModel = new AccountModel();
        position = 0;
        Constant.setSelectedOrderId("");
        ViewCompat.setTransitionName(parent_view, KEY_FRIEND);

        adapter = new OrdersAdapter(OrderListActivity.this, listOrders);
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);

        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();
        registerForContextMenu(listview);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once; the progress bars shown by GetOrders mark the
                // load instead.
                swipeRefresh.setRefreshing(false);
                // A refresh restarts paging from page 0 with a new list and adapter, so old rows
                // are not kept, and a load still running is cancelled.
                if (GetOrdersTask != null)
                    GetOrdersTask.cancel(true);
                listOrders = new ArrayList<OrderModel>();
                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new OrdersAdapter(OrderListActivity.this.getBaseContext(), listOrders);
                listview.setAdapter(adapter);

                // The page counter is -1 here, so this requests page 0.
                FillList();
            }
        });

        // Load the next page once scrolling stops at the end of the list
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With a threshold of 1 the next page is asked for only when the very last row is
                // visible: with 250 rows loaded, the last visible position must reach 249.
                int threshold = 1;
                int count = listview.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listview.getLastVisiblePosition() >= count
                            - threshold) {
                        position = listview.getLastVisiblePosition();
                        // While a load runs or after a short page, FillList returns without a
                        // request, so repeated scrolls to the end do not stack loads.
                        FillList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        butSearch = (ImageView) findViewById(R.id.butSearch);
        butSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shown totals and resets paging the same way as pull-to-refresh, then
                // loads page 0.
                edt_Count.setText("0");
                txtBalance.setText("0");
                listOrders = new ArrayList<OrderModel>();

                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new OrdersAdapter(OrderListActivity.this.getBaseContext(), listOrders);
                listview.setAdapter(adapter);
                FillList();
            }
        });

        // Gaining focus is turned into a click on the field.
        edt_Account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edt_Account.performClick();
                }
            }
        });
        edt_Code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edt_Code.performClick();
                }
            }
        });
        edt_datefrom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        hideKeyboard();
                        // Calendar months are zero-based, so 1 is added; month and day get a
                        // leading zero, e.g. monthOfYear 2 and dayOfMonth 5 give "03" and "05",
                        // keeping the yyyy/MM/dd shape of the default dates.
                        String month = String.valueOf(monthOfYear + 1);
                        String day = String.valueOf(dayOfMonth);
                        if ((monthOfYear + 1) < 10)
                            month = "0" + month;
                        if (dayOfMonth < 10)
                            day = "0" + day;
                        edt_datefrom.setText(String.valueOf(year) + "/" + month + "/" + day);
                    }
                };
                // The picker opens on today's date, not on the date already in the field.
                DatePickerDialog dialog = new DatePickerDialog(OrderListActivity.this, date,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                dialog.setTitle("Select Date From");
                dialog.show();
            }
        });
        edt_datefrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Opens the picker when focus arrives and hides the soft keyboard that the focus
                // may have raised.
                if (hasFocus) {
                    edt_datefrom.performClick();
                    hideKeyboard();
                }
            }
        });

        edt_dateTo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        hideKeyboard();
                        // Same zero-padding as the from-date picker, so both fields hold
                        // yyyy/MM/dd text, which GetOrders sends with the slashes removed.
                        String month = String.valueOf(monthOfYear + 1);
                        String day = String.valueOf(dayOfMonth);
                        if ((monthOfYear + 1) < 10)
                            month = "0" + month;
                        if (dayOfMonth < 10)
                            day = "0" + day;
                        edt_dateTo.setText(String.valueOf(year) + "/" + month + "/" + day);
                    }
                };
                DatePickerDialog dialog = new DatePickerDialog(OrderListActivity.this, date,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                dialog.setTitle("Select Date To");
                dialog.show();
            }
        });
        edt_dateTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edt_dateTo.performClick();
                    hideKeyboard();
                }
            }
        });

        // Default range runs from one month before today up to today, both in yyyy/MM/dd.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        edt_dateTo.setText(Constant.RemoveArabicNumbers(sdf.format(cal.getTime())));
        Calendar calFrom = Calendar.getInstance();
        calFrom.add(Calendar.MONTH, -1);
        edt_datefrom.setText(Constant.RemoveArabicNumbers(sdf.format(calFrom.getTime())));

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Clicking the search button here runs the first load with the default range, before any
        // account is chosen.
        butSearch.requestFocus();
        butSearch.performClick();


    }

    /**
     * Requests the next page unless paging is closed. It returns early when the last page was
     * short or a load is running; otherwise it bumps the page index, records the scroll position,
     * checks the network and starts GetOrders. After a 250-row page the gate holds 250, which is
     * not below 250, so page 1 is requested; after 120 rows it returns.
     */
    public void FillList() {
        // Any earlier order selection is cleared on every load attempt.
        Constant.setSelectedOrderId("");
        // A short last page means there is nothing more to load
        if (CountOfRowsInLastPatch < CountOfRowsInPatch && CountOfRowsInLastPatch > -1)
            return;
        // Incremented before the request so the task reads the new page index; a cancelled load
        // decrements it again in onCancelled.
        SelectedPageNumer++;
        // Page 0 scrolls to the top after loading, so no row position is kept for it.
        if (SelectedPageNumer == 0)
            position = -1;
        else
            position = listview.getLastVisiblePosition();

        // To Check Internet Connectivity
        if (!Constant.isNetworkAvailable(getBaseContext())) {
            Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
        } else {
            // The base context is kept by the task and later given to the adapter built in
            // onPostExecute.
            GetOrdersTask = new GetOrders(getBaseContext());
            GetOrdersTask.execute("");
        }
    }


    @Override
    public void onBackPressed() {
        // Cancelling lets the parsing loop stop at its next isCancelled check.
        if (GetOrdersTask != null)
            GetOrdersTask.cancel(true);
        finish();
    }

    /**
     * Called back by the AccountsPop dialog with the chosen account. The list is cleared in place,
     * so the current adapter empties too, and paging restarts at page 0 with this account's
     * OrderNo sent as CustomerId.
     */
    @Override
    public void onDialogMessage(AccountModel message) {
        edt_Account.setText(message.AccountName);
        edt_Code.setText(message.AccountCode);
        accountModel = message;
        SelectedPageNumer = -1;
        CountOfRowsInLastPatch = -1;
        listOrders.clear();
        edt_Count.setText("0");
        txtBalance.setText("0");
        FillList();
    }

    /**
     * Stops a running load first; its onCancelled rolls back the page counter so that page can be
     * requested again once an account is chosen.
     */
    public void butSelectAccount(View view) {
        if (GetOrdersTask != null)
            GetOrdersTask.cancel(true);
        FragmentManager manager = getFragmentManager();
        AccountsPop dialog = new AccountsPop();
        dialog.show(manager, null);
    }

    // Server Connection Code
    // 	AsyncTask<Params, Progress, Result>.
    private class GetOrders extends AsyncTask<String, OrderModel, String> {
        /**
         * Number of orders in the downloaded page.
         */
        private int cntall;
        private Context mContext;
        private String AccountName = "";
        private String AccountCode = "";


        /**
         * Built on the UI thread by FillList, so it can reset the shown count and total before the
         * download starts.
         */
        public GetOrders(Context context) {
            this.mContext = context;
            edt_Count.setText("0");
            txtBalance.setText("0");
        }

        @Override
        protected void onPreExecute() {
            // Both progress bars show and the search button is hidden until onPostExecute or
            // onCancelled restores them.
            progressBar.setVisibility(View.VISIBLE);
            progressBar1.setVisibility(View.VISIBLE);
            butSearch.setVisibility(View.GONE);
            super.onPreExecute();
            // A gate of 0 makes FillList return early until this load finishes parsing. If no page
            // is parsed it stays 0 until a search, refresh, account choice or cancellation resets
            // it.
            CountOfRowsInLastPatch = 0;
            // json_code is an activity field, cleared here so an empty value afterwards means the
            // request gave nothing back.
            json_code = "";
            AccountName = edt_Account.getEditableText().toString().trim();
            if (AccountName.startsWith("_")) {
                AccountCode = AccountName;
                AccountName = "";
            }
            AccountCode = edt_Code.getEditableText().toString().trim();
            if (AccountName.startsWith("_")) {
                AccountCode = AccountName;
                AccountName = "";
            }

        }

        /**
         * Runs off the UI thread: builds the URL from the date fields, the chosen account and the
         * page index, posts it, parses the reply into OrderModel rows and publishes them one by
         * one. It returns null after loaded rows, a cancel or a parse error, and a non-null string
         * when the reply was empty or had no rows.
         */
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                if (isCancelled())
                    return null;
                try {
                    // No form fields are passed; the search values go in the query string.
                    String[] paramNames = new String[0];
                    String[] paramValues = new String[0];

                    String Web_URL = getResources().getString(R.string.Web_URL);
                    String url;
                    // An empty service address opens the login screen.
                    if (Web_URL.equals(""))
                        startActivity(new Intent(OrderListActivity.this, Login2_Activity.class));
                    // A date field holding yyyy/MM/dd is sent as yyyyMMdd by dropping the slashes.
                    // MaxLastRowNumber carries the page index, so the first load sends 0.
                    url = Web_URL + "GetOrders?CustomerId=" + accountModel.OrderNo +
                            "&FromDate=" + edt_datefrom.getText().toString().replace("/", "") +
                            "&ToDate=" + edt_dateTo.getText().toString().replace("/", "") +
                            "&SalesmanId=" + Constant.UserId +
                            "&MaxLastRowNumber=" + SelectedPageNumer;
                    json_code = new post_connection_json().makePostRequest(url, paramNames, paramValues);
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Toasts are posted to the UI thread because doInBackground cannot touch
                    // views. json_code stays empty, so the check below takes its failure branch
                    // too.
                    OrderListActivity.this.runOnUiThread(() -> Toast.makeText(OrderListActivity.this.getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }
                try {
                    // An empty reply leaves CountOfRowsInLastPatch at the 0 set in onPreExecute.
                    if (json_code.equals("")) {
                        OrderListActivity.this.runOnUiThread(() -> Toast.makeText(OrderListActivity.this.getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        result = String.valueOf(R.string.msgFaildLogin);
                    } else {
                        // Strip the service's string-wrapped array and escapes into plain JSON
                        json_code = json_code.replace("\"", "\\\"");
                        json_code = json_code.replace("\"[", "[");
                        json_code = json_code.replace("]\"", "]");
                        json_code = json_code.replace("\\", "");

                        json_code = json_code.replace("\\", "/");

                        jsonArray = new JSONArray(json_code);
                        cntall = jsonArray.length();
                        // FillList uses this page size to decide whether another page follows: 250
                        // keeps paging open, 0 to 249 closes it.
                        CountOfRowsInLastPatch = cntall;

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < cntall; i++) {
                                // Checked per row so a cancel stops parsing mid-page; rows already
                                // published stay in the list.
                                if (isCancelled())
                                    return null;

                                // Each field is read with a typed getter, so a missing key or an
                                // unconvertible value throws JSONException and ends the parse,
                                // keeping the rows published before it.
                                JSONObject c = jsonArray.getJSONObject(i);
                                OrderModel item = new OrderModel(
                                        c.getInt("Id"),
                                        c.getInt("Actionstate"),
                                        c.getInt("RowNumber"),
                                        c.getInt("CustId"),
                                        c.getString("CustName"),
                                        c.getString("CustCode"),
                                        c.getString("Note"),
                                        c.getString("Date"),
                                        c.getString("Status"),
                                        c.getString("Salesman"),
                                        c.getDouble("Amount"),
                                        c.getDouble("Tax"),
                                        c.getDouble("Total"),
                                        c.getDouble("Bonus"),
                                        c.getInt("SalesmanId"),
                                        c.getString("SalesmanCode"),
                                        c.getString("StatusDate"),
                                        c.getString("Id_CustId_SalesmanId"),
                                        c.getInt("IsReserve"),
                                        c.getDouble("InvoiceDiscount"),
                                        c.getInt("WithTax"),
                                        c.getInt("PayMode"),
                                        c.getInt("RowsCount"),
                                        c.getDouble("AllTotal"),
                                        c.getDouble("CashPayment"),
                                        c.getDouble("Rest"),
                                        c.getInt("StoreId"),
                                        c.getString("StoreName"),
                                        c.getString("StoreNameA"),
                                        c.getInt("iscash")
                                );
                                // Hands the row to onProgressUpdate on the UI thread, so rows
                                // appear one by one while parsing goes on.
                                publishProgress(item);
                            }
                        } else {
                            // An empty array also leaves the gate at 0, so paging stops.
                            result = getString(R.string.msgNoData);
                        }
                    }
                } catch (JSONException e1) {
                    OrderListActivity.this.runOnUiThread(() -> Toast.makeText(OrderListActivity.this.getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e1.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(OrderModel... values) {
            // Each call adds exactly one row, because publishProgress is only called with a single
            // item.
            listOrders.add(values[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        /**
         * A load cancelled while it ran (the account dialog opens) gives back the search button
         * and lets its page load again, unless a newer load has taken its place.
         */
        @Override
        protected void onCancelled() {
            if (GetOrdersTask != this)
                return;
            progressBar.setVisibility(View.GONE);
            progressBar1.setVisibility(View.GONE);
            butSearch.setVisibility(View.VISIBLE);
            // A cancelled page 2 leaves the counter at 1, so the next FillList requests page 2
            // again; the -1 gate lets it start.
            SelectedPageNumer--;
            CountOfRowsInLastPatch = -1;
        }

        /**
         * Runs only for loads that were not cancelled. It rebuilds the adapter over the whole
         * listOrders, so every page loaded so far stays shown.
         */
        @Override
        protected void onPostExecute(final String result) {


            progressBar.setVisibility(View.GONE);
            progressBar1.setVisibility(View.GONE);
            butSearch.setVisibility(View.VISIBLE);

            // A new adapter resets the list's scroll, which is why the selection is set again
            // below.
            adapter = new OrdersAdapter(mContext, listOrders);
            listview.setAdapter(adapter);
            if (listOrders.size() > 0) {
                // Count and total come from the first row's RowsCount and AllTotal fields, not
                // from listOrders.size().
                edt_Count.setText(String.valueOf(listOrders.get(0).RowsCount));
                txtBalance.setText(String.valueOf(listOrders.get(0).AllTotal));
            }
            // Later pages put the row that was last visible before the load at the top of the
            // screen.
            if (SelectedPageNumer == 0)
                listview.setSelectionFromTop(0, 0);
            else
                listview.setSelectionFromTop(position, 0);
            adapter.setOnOrderClickListener(new OrdersAdapter.OnOrderClickListener() {
                @Override
                public void onOrderClick(View view, OrderModel obj, int pos) {
                    // With a StoreId of 0 or less the store chosen earlier is left as it was.
                    Constant.setSelectedOrderId(obj.Id_CustId_SalesmanId);
                    if (obj.StoreId > 0) {
                        Constant.setSelectedStoreId(obj.StoreId);
                        Constant.StoreModelSelected.StoreId = obj.StoreId;
                        Constant.StoreModelSelected.StoreName = obj.StoreName;
                        Constant.StoreModelSelected.StoreNameA = obj.StoreNameA;
                    }
                    // Opens OrderActivity with no extras; the selection travels through Constant.
                    Intent intent = new Intent(OrderListActivity.this, OrderActivity.class);
                    OrderListActivity.this.startActivity(intent);
                }
            });
            super.onPostExecute(result);
        }
    }

    /**
     * Hides the soft keyboard for the focused view and does nothing when no view has focus, since
     * there is then no window token to pass.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
