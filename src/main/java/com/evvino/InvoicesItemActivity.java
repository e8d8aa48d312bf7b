/*
 * Shows transactions broken down by item as a paged list fetched from the web agent service, with
 * running totals, and can export the same filtered results to an Excel sheet in Downloads. The
 * filter is read from the shared Constant.objInvoicesModelSearch. When the filter dialog reports
 * back through onDialogMessage, Search resets the list and paging, and FillItems starts a
 * GetInvoices task for the next page. That task parses the response off the UI thread, appends
 * rows through onProgressUpdate, and at the end rebuilds the adapter and fills the totals from the
 * first row. GetInvoicesToExcel walks every page itself and writes a jxl workbook; both tasks
 * write the activity's json_code and jsonArray fields.
 */
package com.evvino;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.InvoicesItemAdapter;
import com.evvino.Model.AccountModel;
import com.evvino.Model.InvoicesModel;
import com.evvino.Model.ItemModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each of the list fetch and the export keeps its running task in a field, so the filter button
 * and Back can cancel it; the three dialog callbacks lead back to Search or to a fresh filter
 * dialog.
 */
public class InvoicesItemActivity extends AppCompatActivity implements InvoicesItemPop.Commmunicator,StoreItemsPop.Commmunicator,AccountsPop.Commmunicator{
    /**
     * The latest list fetch. onCancelled compares itself with this field to tell whether a newer
     * fetch has taken its place.
     */
    GetInvoices GetInvoicesTask=null;
    GetInvoicesToExcel GetInvoicesTaskExcel=null;
    /**
     * Rows of every page loaded since the last Search or refresh. onProgressUpdate adds to it on
     * the UI thread, and the adapter is rebuilt over it after each page.
     */
    private List<InvoicesModel> items = new ArrayList<InvoicesModel>();
    TextView lblTotal;TextView edt_tax;
    TextView edt_Bonus;TextView lblQty;
    TextView edt_Count;TextView lblType;
    TextView lblDateFrom,lblDateTo;
    /**
     * Replaced by a new instance on each reset and after each task finishes; onProgressUpdate
     * notifies whichever instance is current.
     */
    public static InvoicesItemAdapter adapter ;
    /**
     * Row count of the last page: -1 before any page of the current search or after a cancel, 0
     * while a fetch runs or after an empty or failed one, otherwise the page's length. Any value
     * from 0 to 249 makes FillItems return without fetching.
     */
    int CountOfRowsInLastPatch ;
    /**
     * Full page size. A page with fewer rows than this is taken as the last one.
     */
    int CountOfRowsInPatch ;
    SwipeRefreshLayout str;
    /**
     * Zero-based index of the page last requested, -1 before the first, and sent to the service as
     * MaxLastRowNumber.
     */
    int SelectedPageNumer;
    private JSONArray jsonArray;
    /**
     * List row to scroll back to after a page loads: the last visible row when the page was
     * requested, or -1 for the first page.
     */
    int position;
    private ProgressBar progressBar;
    private ListView listview;
    public static String KEY_FRIEND = "InvoicesModel";
    private View parent_view;
    /**
     * Response text, raw and then cleaned. Each task's onPreExecute empties it, so an empty value
     * after the request means no response arrived.
     */
    private String json_code;
    Button btn_excel;
    /**
     * Starts with no page requested and none loaded, so the first FillItems asks for page 0.
     */
    public InvoicesItemActivity() {
        CountOfRowsInLastPatch =-1;
        CountOfRowsInPatch =250;
        SelectedPageNumer =-1;
        position=-1;}
    FragmentManager manager;
    /**
     * Filter dialog opened by the floating button. It is replaced by a fresh instance when
     * StoreItemsPop or AccountsPop answers.
     */
    InvoicesItemPop pop ;
    /**
     * Binds the views and listeners, then runs Search for the first page. It also asks for write
     * access to external storage, which the export uses for its file in the public Downloads
     * folder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoices_item);
        btn_excel = findViewById(R.id.btn_excel);
        manager = getFragmentManager();
        pop = new InvoicesItemPop();
        // The export runs only when a network is available. It fetches every page afresh instead
        // of reusing the rows already in the list.
        btn_excel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Constant.isNetworkAvailable(getBaseContext())) {
                    Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
                } else {
                    GetInvoicesTaskExcel = new GetInvoicesToExcel(getBaseContext());
                    GetInvoicesTaskExcel.execute("");
                }
            }
        });
        // A blank type name falls back to the sales label so lblType is not empty; the type id
        // itself is left as it is.
        if (Constant.objInvoicesModelSearch.SelectedTypeName.isEmpty())
            Constant.objInvoicesModelSearch.SelectedTypeName = getString(R.string.sales);
        FloatingActionButton fab = findViewById(R.id.fab);
        // Stops any running fetch or export before opening the filter dialog. A list fetch
        // cancelled this way rolls back its page in onCancelled.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GetInvoicesTask != null) {
                    GetInvoicesTask.cancel(true);
                    progressBar.setVisibility(View.GONE);
                }
                if (GetInvoicesTaskExcel != null) {
                    GetInvoicesTaskExcel.cancel(true);
                    progressBar.setVisibility(View.GONE);
                }
                pop.show(manager, null);
            }
        });
        parent_view = findViewById(android.R.id.content);
        lblTotal = findViewById(R.id.lblTotal);
        edt_tax = findViewById(R.id.edt_tax);
        edt_Bonus = findViewById(R.id.edt_Bonus);
        lblQty = findViewById(R.id.lblQty);
        edt_Count = findViewById(R.id.edt_Count);
        lblType = findViewById(R.id.lblType);
        lblDateFrom = findViewById(R.id.lblDateFrom);
        lblDateTo = findViewById(R.id.lblDateTo);
        position=0;
        ViewCompat.setTransitionName(parent_view, KEY_FRIEND);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Constant.ListBranchesName);
        Intent intent = getIntent();
        adapter = new InvoicesItemAdapter(this, items);
        listview = findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();
        registerForContextMenu(listview);
        progressBar = findViewById(R.id.progressBar);
        //عملية التمرير من أعلى الشاشة
        str = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        str.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This cancels a fetch still running and clears the results and paging state as
                // Search does, but leaves the total fields as they are until the first page arrives.
                str.setRefreshing(false);
                if (GetInvoicesTask != null)
                    GetInvoicesTask.cancel(true);
                items = new ArrayList<>();
                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new InvoicesItemAdapter(getBaseContext(), items);
                listview.setAdapter(adapter);
                FillItems();
            }
        });
        
        // Only the idle state is checked, so the next page is asked for once scrolling stops
        // rather than on every scroll event. With an empty list, getCount is 0 and
        // getLastVisiblePosition is -1, so the test passes and FillItems' own guard decides.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = listview.getCount();

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listview.getLastVisiblePosition() >= count - 1) {
                    // Load the next page once the end of the list is reached
                    position = listview.getLastVisiblePosition();
                    FillItems();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        Search();
        this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,STORAGE_PERMISSION_CODE);

    }

    private static final int STORAGE_PERMISSION_CODE = 101;
    /**
     * Requests the permission only when it is denied. The answer arrives in
     * onRequestPermissionsResult under the same request code.
     */
    public void checkPermission(String permission, int requestCode)
    {
        // Checking if permission is not granted
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(  this, new String[] { permission }, requestCode);
        }
        else {
            Toast.makeText(this,"Permission already granted",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Only the storage request code is handled. An empty grantResults, as happens when the request
     * is interrupted, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,"Storage Permission Granted",Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(this,"Storage Permission Denied",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Starts a new search from the current filter. The totals show 0 until the first page arrives,
     * and paging goes back to -1 so FillItems' guard lets the request through for page 0. The
     * filter labels are set right after FillItems starts the task, so they describe the filter,
     * not data already fetched.
     */
    public void Search(){

        edt_Count.setText("0");
        lblTotal.setText("0");
        edt_Bonus.setText("0");
        lblQty.setText("0");
        edt_tax.setText("0");
        items = new ArrayList<>();
        position = 0;
        SelectedPageNumer = -1;
        CountOfRowsInLastPatch = -1;
        adapter = new InvoicesItemAdapter(getBaseContext(), items);
        listview.setAdapter(adapter);
        FillItems();
        lblType.setText(Constant.objInvoicesModelSearch.SelectedTypeName);
        lblDateFrom.setText(Constant.objInvoicesModelSearch.SelectedDateFrom);
        lblDateTo.setText(Constant.objInvoicesModelSearch.SelectedDateTo);
    }
    /**
     * Fetches the next page unless paging has ended. Example: a search of 600 rows loads 250, 250,
     * then 100, and that 100 stops further calls. Because onPreExecute sets the count to 0, a
     * fetch in flight also blocks a second one.
     */
    public void FillItems()
    {

        if  (CountOfRowsInLastPatch<CountOfRowsInPatch && CountOfRowsInLastPatch>-1 )
            return ;

        // Page 0 scrolls back to the top; later pages scroll to the row that was last visible when
        // the request was made.
        SelectedPageNumer++;
        if (SelectedPageNumer==0)
            position=-1;
        else
            position = listview.getLastVisiblePosition();

        if(!Constant.isNetworkAvailable(getBaseContext()))
            Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
        else
        {
            GetInvoicesTask = new GetInvoices(getBaseContext());
            GetInvoicesTask.execute("");
        }}
    /**
     * Cancels both tasks before finishing, so neither reaches onPostExecute, which updates this
     * activity's views.
     */
    @Override
    public void onBackPressed() {
        if (GetInvoicesTask != null) {
            GetInvoicesTask.cancel(true);
        }
        if (GetInvoicesTaskExcel != null) {
            GetInvoicesTaskExcel.cancel(true);
        }
        finish();
    }


    /**
     * Reruns the search from page 0 with whatever filter Constant.objInvoicesModelSearch now
     * holds.
     */
    @Override
    public void onDialogMessage(InvoicesModel message) {
        Search();
    }

    /**
     * StoreItemsPop's callback: the open filter dialog is dismissed and a new instance is shown in
     * its place.
     */
    @Override
    public void onDialogMessage(ItemModel message) {
        pop.dismiss();
        manager = getFragmentManager();
        pop = new InvoicesItemPop();
        pop.show(manager, null);
    }

    /**
     * AccountsPop's callback, handled the same way: the filter dialog is dismissed and a fresh one
     * shown.
     */
    @Override
    public void onDialogMessage(AccountModel message) {
        pop.dismiss();
        manager = getFragmentManager();
        pop = new InvoicesItemPop();
        pop.show(manager, null);
    }

    /**
     * Fetches one page for the current SelectedPageNumer, publishes its rows one at a time, and
     * records the page length in cntall.
     */
    private class GetInvoices extends AsyncTask<String, InvoicesModel, String> {
        private int cntall;
        private Context mContext;
        public GetInvoices(Context context) {
            mContext = context;
        }
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
            CountOfRowsInLastPatch=0;
            json_code="";
        }
        @Override
        protected String doInBackground(String... f_url) {
            try {
                String URL = "";
                if (isCancelled())
                    return null;
                try {
                    String[] name = new String[]{};
                    String[] value = new String[]{};
                    String baseURL = "";
                    // An empty WebAgentApp_URL string resource opens Login2_Activity.
                    baseURL = getResources().getString(R.string.WebAgentApp_URL);
                    if (baseURL.equals("")) {
                        Intent intent = new Intent(InvoicesItemActivity.this, Login2_Activity.class);
                        startActivity(intent);
                    }
                    // The selected type id is sent under another number: 1 becomes 2, 2 becomes 4,
                    // 3 becomes 1, 4 becomes 3, and any other value sends 1. The export uses the
                    // same table and names its files Sales, ReturnSales, Purchase and
                    // ReturnPurchase in that order.
                    String TypeId = "1";
                    if (Constant.objInvoicesModelSearch.SelectedTypeId.equals("1")) {
                        TypeId = "2";
                    } else if (Constant.objInvoicesModelSearch.SelectedTypeId.equals("2")) {
                        TypeId = "4";
                    } else if (Constant.objInvoicesModelSearch.SelectedTypeId.equals("3")) {
                        TypeId = "1";
                    } else if (Constant.objInvoicesModelSearch.SelectedTypeId.equals("4")) {
                        TypeId = "3";
                    }
                    // Replace / with _ in the account name
                    String accountName = Constant.objInvoicesModelSearch.SelectedAccountName.replace('/', '_');
                    // Dates lose their slashes and spaces in the item name become underscores;
                    // only the account name is URL-encoded. MaxLastRowNumber is given the page
                    // index.
                    URL = baseURL + "AppAgent_GetTransactionsByItem?MaxLastRowNumber=" + SelectedPageNumer +
                            "&FromDate=" + Constant.objInvoicesModelSearch.SelectedDateFrom.replace("/", "") + "&ToDate=" + Constant.objInvoicesModelSearch.SelectedDateTo.replace("/", "") + "&TypeId=" + TypeId +
                            "&ItemName=" + Constant.objInvoicesModelSearch.SelectedItemName.replace(' ', '_') +
                            "&Code=" + Constant.objInvoicesModelSearch.SelectedItemCode +
                            "&AccountName=" + URLEncoder.encode(accountName.trim(), "UTF-8") +
                            "&Agent=" + Constant.getCustomerAccountId(getBaseContext());
                    json_code = new post_connection_json().makePostRequest(URL, name, value);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }
                // Returning here leaves CountOfRowsInLastPatch at 0, so scrolling fetches nothing
                // more until Search or a refresh.
                if (json_code.equals("")) {
                    runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    return String.valueOf(R.string.msgFaildLogin);
                }
                try {
                    // Taken together, these replacements drop a quote that sits just before an
                    // opening bracket and remove every backslash. Other quotes come through as
                    // they were, so an array sent inside an escaped string reaches JSONArray as
                    // plain array text.
                    json_code = json_code.replace("\"", "\\\"");
                    json_code = json_code.replace("\"[", "[");
                    json_code = json_code.replace("]\"", "]");
                    json_code = json_code.replace("\\", "");
                    json_code = json_code.replace("\\", "/");
                    jsonArray = new JSONArray(json_code);
                    cntall = jsonArray.length();
                    // Stored before any row is published. A full page of 250 keeps paging open;
                    // fewer rows close it.
                    CountOfRowsInLastPatch = cntall;
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < cntall; i++) {
                            if (isCancelled())
                                return null;
                            JSONObject c = jsonArray.getJSONObject(i);
                            // Each row repeats the TotalLineTotal, TotalQty, TotalBonus and
                            // TotalTax fields, and onPostExecute reads them from the first row.
                            InvoicesModel item = new InvoicesModel(c.getInt("RowNumber")
                                    , c.getString("RowsCount")
                                    , c.getString("NO")
                                    , c.getString("Serial")
                                    , c.getString("AccountName")
                                    , c.getString("AccountNameA")
                                    , c.getString("Date")
                                    , c.getString("Time")
                                    , c.getString("Total")
                                    , c.getString("Discount")
                                    , c.getString("NetTotal")
                                    , c.getString("NetTax")
                                    , c.getString("UserName")
                                    , c.getString("UserNameA")
                                    , c.getString("Branch")
                                    , c.getString("BranchA")
                                    , c.getString("PayMode")
                                    , c.getString("PayModeA")
                                    , c.getString("AllTotal")
                                    , c.getString("TotalDiscount")
                                    , c.getString("TotalNet")
                                    , c.getString("TotalTax")
                                    , c.getString("TotalNetTotal")
                                    , c.getString("TotalLineTotal")

                                    , c.getString("ItemName")
                                    , c.getString("Code")
                                    , c.getString("OrderLevel")
                                    , c.getString("ExpirtDate")
                                    , c.getString("BatchNo")
                                    , c.getString("Qty")
                                    , c.getString("Bonus")
                                    , c.getString("LineTotal")
                                    , c.getString("SalePrice")
                                    , c.getString("AccName1")
                                    , c.getString("AccName2")
                                    ,c.getString("TotalQty")
                                    ,c.getString("TotalBonus")
                            );
                            item.RowsCount=c.getString("RowsCount");
                            // Rows are appended to the running list on the UI thread. items is
                            // only replaced by Search and refresh, so pages accumulate.
                            publishProgress(item);
                        }
                    }
                    else {
                        // An empty page also leaves the count at 0, which ends paging.
                        return getString(R.string.msgNoData);
                    }
                } catch (JSONException e) {
                    runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(InvoicesModel... values) {
            // Runs on the UI thread, so items is only changed there while doInBackground works on
            // the parsed array.
            items.add(values[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        /**
         * A fetch cancelled while it ran (the filter dialog opens) lets its page load again,
         * unless a newer fetch has taken its place.
         */
        @Override
        protected void onCancelled() {
            if (GetInvoicesTask != this)
                return;
            // Example: cancelling the fetch of page 2 sets SelectedPageNumer back to 1 and the
            // count to -1, so the next scroll to the end requests page 2 again.
            SelectedPageNumer--;
            CountOfRowsInLastPatch = -1;
        }
        @Override
        protected void onPostExecute(String result) {
            // The adapter is rebuilt over items even though rows were added live, and the totals
            // come from the first row.
            progressBar.setVisibility(View.GONE);
            adapter = new InvoicesItemAdapter(mContext, items);
            listview.setAdapter(adapter);
            if (items.size() > 0) {
                edt_Count.setText(items.get(0).RowsCount);
                lblTotal.setText(items.get(0).TotalLineTotal);
                edt_Bonus.setText(items.get(0).TotalBonus);
                edt_tax.setText(items.get(0).TotalTax);
                lblQty.setText(items.get(0).TotalQty);
            }
            // Replacing the adapter moves the list back to the top, so later pages scroll to
            // position and the user stays at the row they had reached.
            if (SelectedPageNumer == 0)
                listview.setSelectionFromTop(0, 0);
            else
                listview.setSelectionFromTop(position, 0);
            super.onPostExecute(result);
        }
    }
    /**
     * Builds a workbook of every row for the current filter. PageNumber counts its own requests,
     * and workbook is kept so onPostExecute can write and close it on the UI thread.
     */
    private class GetInvoicesToExcel extends AsyncTask<String, InvoicesModel, String> {
        private int cntall;
        private Context mContext;
        WritableWorkbook workbook;
        int PageNumber;
        public GetInvoicesToExcel(Context context) {
            mContext = context;
        }
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
            // The export counts its own pages, so it starts from the first page whatever page the
            // list is on, and leaves the list's paging as it was.
            PageNumber=0;
            json_code="";
        }
        @Override
        protected String doInBackground(String... f_url) {
            try {
                String URL = "";
                String baseURL = "";
                baseURL = getResources().getString(R.string.WebAgentApp_URL);
                String TypeId = "1";
                // The timestamped default name is replaced by a type prefix and the date range,
                // with slashes turned into dashes, when the type id is 1 to 4.
                String NameOfFile="excelSheet"+System.currentTimeMillis()+".xls";
                if (Constant.objInvoicesModelSearch.SelectedTypeId.equals("1")) {
                    TypeId = "2";
                    NameOfFile="Sales_"+Constant.objInvoicesModelSearch.SelectedDateFrom.replace("/", "-")+"_"+Constant.objInvoicesModelSearch.SelectedDateTo.replace("/", "-")+".xls";
                } else if (Constant.objInvoicesModelSearch.SelectedTypeId.equals("2")) {
                    TypeId = "4";
                    NameOfFile="ReturnSales_"+Constant.objInvoicesModelSearch.SelectedDateFrom.replace("/", "-")+"_"+Constant.objInvoicesModelSearch.SelectedDateTo.replace("/", "-")+".xls";
                } else if (Constant.objInvoicesModelSearch.SelectedTypeId.equals("3")) {
                    TypeId = "1";
                    NameOfFile="Purchase_"+Constant.objInvoicesModelSearch.SelectedDateFrom.replace("/", "-")+"_"+Constant.objInvoicesModelSearch.SelectedDateTo.replace("/", "-")+".xls";
                } else if (Constant.objInvoicesModelSearch.SelectedTypeId.equals("4")) {
                    TypeId = "3";
                    NameOfFile="ReturnPurchase_"+Constant.objInvoicesModelSearch.SelectedDateFrom.replace("/", "-")+"_"+Constant.objInvoicesModelSearch.SelectedDateTo.replace("/", "-")+".xls";
                }

                // The file goes to the public Downloads folder, and mkdirs creates that folder if
                // it is missing.
                File downloadsDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                downloadsDir.mkdirs();
                File file = new File(downloadsDir, NameOfFile);

                WorkbookSettings wbSettings = new WorkbookSettings();
                wbSettings.setLocale(new Locale("en", "EN"));
                workbook = Workbook.createWorkbook(file, wbSettings);
                //Excel sheet name. 0 represents first sheet
                WritableSheet sheet = workbook.createSheet("First Sheet", 0);

                //column and row title
                Label headerNo = new Label(0, 0, "#");
                Label headerDate = new Label(1, 0, "Date");
                Label headerCode = new Label(2, 0, "Code");
                Label headerItemName = new Label(3, 0, "ItemName");
                Label headerQuantity = new Label(4, 0, "Quantity");
                Label headerTax = new Label(5, 0, "Tax");
                Label headerBonus = new Label(6, 0, "Bonus");
                Label headerTotal = new Label(7, 0, "Total");
                Label headerClient = new Label(8, 0, "Client");

                //Add the cell in the sheet
                sheet.addCell(headerNo);
                sheet.addCell(headerDate);
                sheet.addCell(headerCode);
                sheet.addCell(headerItemName);
                sheet.addCell(headerQuantity);
                sheet.addCell(headerTax);
                sheet.addCell(headerBonus);
                sheet.addCell(headerTotal);
                sheet.addCell(headerClient);

                String[] name = new String[]{};
                String[] value = new String[]{};
                if (getResources().getString(R.string.WebAgentApp_URL).equals("")) {
                    Intent intent = new Intent(InvoicesItemActivity.this, Login2_Activity.class);
                    startActivity(intent);
                }
                // Finished turns true when a row's RowNumber equals its RowsCount.
                // MaxLastRowNumberInThisPatch holds the last RowNumber written and decides the
                // next sheet row.
                boolean Finished = false;
                int MaxLastRowNumberInThisPatch = 0;
                int RowsCount = 0;
                while (!Finished) {
                    if (isCancelled())
                        return null;
                    try {
                        // Replace / with _ in the account name
                        String accountName = Constant.objInvoicesModelSearch.SelectedAccountName.replace('/', '_');
                        // Same query as the list fetch, except that MaxLastRowNumber carries the
                        // export's own PageNumber.
                        URL = baseURL + "AppAgent_GetTransactionsByItem?MaxLastRowNumber=" + PageNumber +
                                "&FromDate=" + Constant.objInvoicesModelSearch.SelectedDateFrom.replace("/", "") + "&ToDate=" + Constant.objInvoicesModelSearch.SelectedDateTo.replace("/", "") + "&TypeId=" + TypeId +
                                "&ItemName=" + Constant.objInvoicesModelSearch.SelectedItemName.replace(' ', '_') +
                                "&Code=" + Constant.objInvoicesModelSearch.SelectedItemCode +
                                "&AccountName=" + URLEncoder.encode(accountName.trim(), "UTF-8") +
                                "&Agent=" + Constant.getCustomerAccountId(getBaseContext());
                        json_code = new post_connection_json().makePostRequest(URL, name, value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    }
                    // When the first request fails, json_code is still empty from onPreExecute, so
                    // the export stops with a result and nothing is written.
                    if (json_code.equals("")) {
                        runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        return String.valueOf(R.string.msgFaildLogin);
                    }

                    try {
                        json_code = json_code.replace("\"", "\\\"");
                        json_code = json_code.replace("\"[", "[");
                        json_code = json_code.replace("]\"", "]");
                        json_code = json_code.replace("\\", "");
                        json_code = json_code.replace("\\", "/");
                        jsonArray = new JSONArray(json_code);
                        cntall = jsonArray.length();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < cntall; i++) {
                                if (isCancelled())
                                    return null;
                                JSONObject c = jsonArray.getJSONObject(i);

                                // A row with missing fields is skipped
                                try {
                                    // The sheet row is one past the previous RowNumber. Example:
                                    // with RowsCount 300, page 0 returns RowNumber 1 to 250 into
                                    // sheet rows 1 to 250, page 1 returns 251 to 300, and row 300
                                    // sets Finished. A row whose field lookup throws writes
                                    // nothing, and the next row reuses its sheet row.
                                    int RowIndex = MaxLastRowNumberInThisPatch + 1;
                                    Label cellNo = new Label(0, RowIndex, String.valueOf(RowIndex));
                                    Label cellDate = new Label(1, RowIndex, c.getString("Date"));
                                    Label cellCode = new Label(2, RowIndex, c.getString("Code"));
                                    Label cellItemName = new Label(3, RowIndex, c.getString("ItemName"));
                                    Label cellQuantity = new Label(4, RowIndex, c.getString("Qty"));
                                    Label cellTax = new Label(5, RowIndex, c.getString("NetTax"));
                                    Label cellBonus = new Label(6, RowIndex, c.getString("Bonus"));
                                    Label cellTotal = new Label(7, RowIndex, c.getString("Total"));
                                    Label cellClient = new Label(8, RowIndex, c.getString("AccountName"));

                                    try {
                                        sheet.addCell(cellNo);

                                        sheet.addCell(cellDate);
                                        sheet.addCell(cellCode);
                                        sheet.addCell(cellItemName);
                                        sheet.addCell(cellQuantity);
                                        sheet.addCell(cellTax);
                                        sheet.addCell(cellBonus);
                                        sheet.addCell(cellTotal);
                                        sheet.addCell(cellClient);
                                    } catch (RowsExceededException e) {
                                        e.printStackTrace();
                                    } catch (WriteException e) {
                                        e.printStackTrace();
                                    }
                                    MaxLastRowNumberInThisPatch = c.getInt("RowNumber");
                                    RowsCount = c.getInt("RowsCount");
                                    if (MaxLastRowNumberInThisPatch == RowsCount)
                                        Finished = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The page number is advanced here for the next request.
                            if (MaxLastRowNumberInThisPatch <= RowsCount)
                                PageNumber++;
                        } else {
                            // An empty page ends the export with the no-data message even after
                            // earlier pages were written, so onPostExecute shows that message and
                            // does not write the workbook.
                            return getString(R.string.msgNoData);
                        }
                    } catch (JSONException e) {
                        runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        e.printStackTrace();
                    }
                }
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(InvoicesModel... values) {
        }
        @Override
        protected void onPostExecute(String result) {
            // AsyncTask calls onPostExecute only when the task was not cancelled. A cancelled
            // export never reaches write() or close(), so the workbook is not finalized.
            // workbook stays null if the file could not be created, and a failed or empty fetch
            // returns a result. In those cases nothing is written and no success message is shown.
            if (workbook != null && result == null) {
                // The sheet reaches the file only through write(), and close() then finishes it.
                // The success message appears only when both succeed.
                try {
                    workbook.write();
                    try {
                        workbook.close();
                        Toast.makeText(getBaseContext(), "Successfully exported to excel", Toast.LENGTH_SHORT).show();
                    } catch (WriteException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (getString(R.string.msgNoData).equals(result))
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT).show();
            // The list is then rebuilt as after a page load, with count and total from the first
            // row; the bonus, tax and quantity fields keep their values.
            progressBar.setVisibility(View.GONE);
            adapter = new InvoicesItemAdapter(mContext, items);
            listview.setAdapter(adapter);
            if (items.size() > 0) {
                edt_Count.setText(items.get(0).RowsCount);
                lblTotal.setText(items.get(0).TotalLineTotal);
            }
            if (SelectedPageNumer == 0)
                listview.setSelectionFromTop(0, 0);
            else
                listview.setSelectionFromTop(position, 0);
            super.onPostExecute(result);
        }
    }


}
