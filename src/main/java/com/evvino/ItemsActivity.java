/*
 * Shows a searchable list of stock items that a web service returns one page at a time, and can
 * export the loaded rows to a spreadsheet. A search resets the list and paging state and calls
 * FillItems, which starts a GetItems task. A search comes from the button, a keyboard search
 * action, a swipe refresh or the automatic click at the end of onCreate. Scrolling to the bottom
 * calls FillItems again for the next page. GetItems reads the filters on the UI thread, fetches
 * and parses the page in the background, and hands each row back to the UI thread. The page
 * counter, the last page's row count and the scroll position are activity fields shared by the
 * listeners, FillItems and the task.
 */
package com.evvino;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.ItemsAdapter;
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

public class ItemsActivity extends AppCompatActivity {
    /**
     * Used as the transition name of the root content view.
     */
    public static String KEY_FRIEND = "ItemModel";

    /**
     * Replaced with a new ItemsAdapter on every search, refresh and finished fetch;
     * onProgressUpdate notifies whichever instance is current at that moment.
     */
    public static ItemsAdapter adapter;
    EditText edt_Item,edt_Account;
    TextView edt_Count;
    Spinner spinnerBranch;
    /**
     * The one fetch that may be running; FillItems cancels it before starting another, and
     * onBackPressed cancels it on exit.
     */
    GetItems GetItemsTask = null;
    /**
     * Rows of every page loaded since the last reset; a search or refresh swaps in a new list, and
     * rows are appended only on the UI thread in onProgressUpdate.
     */
    private List<ItemModel> items = new ArrayList<>();
    private View parent_view;
    private ListView listview;
    private ProgressBar progressBar;
    /**
     * Raw response text, set in the background and rewritten there before parsing.
     */
    private String json_code;
    private JSONArray jsonArray;
    SwipeRefreshLayout str;
    Button btn_excel;
    /**
     * Zero-based index of the last page requested, sent as MaxLastRowNumber; -1 means nothing has
     * been requested since the last reset, so the next FillItems asks for page 0.
     */
    int SelectedPageNumer = -1;
    /**
     * Rows in the last page: -1 after a reset, 0 while a fetch runs or after one that recorded no
     * count, otherwise the parsed row count; FillItems stops paging while it is between 0 and 249.
     */
    int CountOfRowsInLastPatch = -1;
    /**
     * Expected size of a full page, so a page with fewer rows is taken as the last one; pages of
     * 250, 250 and then 120 rows stop further requests after the third.
     */
    int CountOfRowsInPatch = 250;
    /**
     * List position to scroll back to once the adapter is rebound; -1 for page 0.
     */
    int position = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);
        parent_view = findViewById(android.R.id.content);
        edt_Item = (EditText) findViewById(R.id.edt_Item);
        edt_Count = (TextView) findViewById(R.id.edt_Count);
        edt_Account = (EditText) findViewById(R.id.edt_Account);
        spinnerBranch = (Spinner) findViewById(R.id.spinnerBranch);

        position = 0;
        ViewCompat.setTransitionName(parent_view, KEY_FRIEND);

        // The spinner shows branch names, while GetItems uses the selected position as an index
        // into Constant.ListBranches, so both lists must keep the same order.
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, Constant.ListBranchesName);
        spinnerBranch.setAdapter(dataAdapter1);

        getIntent();

        adapter = new ItemsAdapter(this, items);
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();
        registerForContextMenu(listview);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btn_excel = (Button) findViewById(R.id.btn_excel);
        btn_excel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exports only when rows are loaded; otherwise it shows a no-data toast.
                if (items.size() > 0) {
                    try {
                        // The file always goes to the public Downloads folder under the name
                        // Items.xls, and the folder is created first if it is missing.
                        File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        if (!sd.exists()) {
                            sd.mkdirs();
                        }

                        String fileName = "Items.xls";
                        File file = new File(sd, fileName);
                        WorkbookSettings ws = new WorkbookSettings();
                        ws.setLocale(new Locale("en", "EN"));
                        WritableWorkbook workbook = Workbook.createWorkbook(file, ws);
                        WritableSheet sheet = workbook.createSheet("First Sheet", 0);

                        // Header cells in row 0 (Label takes the column first, then the row); the
                        // columns match the per-item cells written below.
                        Label label = new Label(0, 0, "#");
                        Label label1 = new Label(1, 0, "Name");
                        Label label2 = new Label(2, 0, "Stock");
                        Label label3 = new Label(3, 0, "Expiry 1");
                        Label label4 = new Label(4, 0, "Stock 1");
                        Label label5 = new Label(5, 0, "Expiry 2");
                        Label label6 = new Label(6, 0, "Stock 2");
                        Label label7 = new Label(7, 0, "Expiry 3");
                        Label label8 = new Label(8, 0, "Stock 3");
                        sheet.addCell(label);
                        sheet.addCell(label1);
                        sheet.addCell(label2);
                        sheet.addCell(label3);
                        sheet.addCell(label4);
                        sheet.addCell(label5);
                        sheet.addCell(label6);
                        sheet.addCell(label7);
                        sheet.addCell(label8);
                        // Item i goes to row i + 1 under the header, with its 1-based number in
                        // column 0; the first item fills row 1 and has "1" as its number. The
                        // header Label variables are reused for these cells.
                        for (int i = 0; i < items.size(); i++) {
                            try {
                                Label label0 = new Label(0, i + 1, "" + (i + 1));
                                label = new Label(1, i + 1, items.get(i).ItemName);
                                label1 = new Label(2, i + 1, items.get(i).QtyStock);
                                label2 = new Label(3, i + 1, items.get(i).Exp1);
                                label3 = new Label(4, i + 1, items.get(i).QTY1);
                                label4 = new Label(5, i + 1, items.get(i).Exp2);
                                label5 = new Label(6, i + 1, items.get(i).QTY2);
                                label6 = new Label(7, i + 1, items.get(i).Exp3);
                                label7 = new Label(8, i + 1, items.get(i).QTY3);
                                // A failure to add one row's cells is printed and the loop moves
                                // on, so the file can lack single rows.
                                try {
                                    sheet.addCell(label0);
                                    sheet.addCell(label);
                                    sheet.addCell(label1);
                                    sheet.addCell(label2);
                                    sheet.addCell(label3);
                                    sheet.addCell(label4);
                                    sheet.addCell(label5);
                                    sheet.addCell(label6);
                                    sheet.addCell(label7);
                                } catch (RowsExceededException e) {
                                    e.printStackTrace();
                                } catch (WriteException e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The workbook must be written before it is closed; the success toast
                        // appears only after both steps succeed.
                        try {
                            workbook.write();
                            try {
                                workbook.close();
                                Toast.makeText(getBaseContext(),
                                        "Successfully exported to excel", Toast.LENGTH_SHORT).show();
                            } catch (WriteException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        Toast.makeText(getBaseContext(),
                                e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getBaseContext(),
                            R.string.msgNoData, Toast.LENGTH_SHORT).show();
                }
            }
        });
        str = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        str.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hides the refresh spinner at once; progressBar shows the fetch instead.
                str.setRefreshing(false);
                // Same reset as the search button, except that the count text is left as it is.
                items = new ArrayList<ItemModel>();
                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new ItemsAdapter(getBaseContext(), items);
                listview.setAdapter(adapter);
                FillItems();
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A threshold of 1 means loading starts when the last visible row is the list's
                // last row.
                int threshold = 1;
                int count = listview.getCount();

                if (scrollState == SCROLL_STATE_IDLE) {
                    // With 250 rows, last visible position 249 >= 249 calls FillItems; while a
                    // fetch runs, FillItems returns at once because the row count is 0.
                    if (listview.getLastVisiblePosition() >= count - threshold) {
                        // Reached the end of the list: load the next page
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

        final ImageView butSearch = (ImageView) findViewById(R.id.butSearch);
        butSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting CountOfRowsInLastPatch back to -1 lets FillItems pass its guard even
                // while an earlier fetch is running, which it then cancels; page 0 is fetched into
                // a fresh list and adapter.
                edt_Count.setText("0");
                items=new ArrayList<>();
                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new ItemsAdapter(getBaseContext(), items);
                listview.setAdapter(adapter);
                FillItems();
            }
        });

        edt_Item.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The keyboard search action on either filter field runs the same search as the
                // button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    butSearch.performClick();
                    return true;
                }
                return false;
            }
        });
        edt_Account.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    butSearch.performClick();
                    return true;
                }
                return false;
            }
        });

        // Loads the first page with whatever the filter fields hold.
        butSearch.performClick();
    }

    /**
     * Advances the page counter and starts a GetItems task for that page. It returns at once while
     * CountOfRowsInLastPatch is 0–249, which covers both a finished short page and a fetch still
     * running. It also picks the scroll position to restore: none for page 0, otherwise the
     * current last visible row. The soft keyboard is hidden whether or not a task starts.
     */
    public void FillItems() {
        if (CountOfRowsInLastPatch < CountOfRowsInPatch && CountOfRowsInLastPatch > -1)
            return;
        SelectedPageNumer++;
        if (SelectedPageNumer == 0)
            position = -1;
        else
            position = listview.getLastVisiblePosition();
        if (Constant.isNetworkAvailable(getBaseContext())) {
            // Keeps a single task at a time; the old one stops publishing rows at its next
            // isCancelled check.
            if (GetItemsTask != null)
                GetItemsTask.cancel(true);
            GetItemsTask = new GetItems(getBaseContext());
            GetItemsTask.execute("");
        } else {
            Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
            // No request went out, so the next call asks for the same page again.
            SelectedPageNumer--;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        hideKeyboard();
    }

    /**
     * Fetches one page using the current filters and appends its rows to items on the UI thread.
     */
    private class GetItems extends AsyncTask<String, ItemModel, String> {
        private Context mContext;
        /**
         * Filter values are copied from the views in onPreExecute on the UI thread, so the
         * background work reads only these strings. BranchId stays "-1" when no branches are
         * loaded.
         */
        private String ItemName,Code,AccountName,AccountCode,BranchId,IsStock;

        public GetItems(Context context) {
            mContext = context;
            ItemName = "";
            Code = "";
            AccountName = "";
            AccountCode = "";
            BranchId="-1";
            IsStock="-1";
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
            // Set to 0 first so FillItems refuses new pages until this fetch records its row
            // count.
            CountOfRowsInLastPatch = 0;
            json_code = "";
            ItemName = edt_Item.getEditableText().toString().trim();
            // Text starting with "_" is sent as a code rather than a name: "_A12" goes to Code and
            // ItemName becomes empty. The account field below follows the same rule.
            if (ItemName.startsWith("_")) {
                Code = ItemName;
                ItemName = "";
            }
            AccountName = edt_Account.getEditableText().toString().trim();
            if (AccountName.startsWith("_")) {
                AccountCode = AccountName;
                AccountName = "";
            }
            // The spinner position indexes ListBranches directly; with an empty list the "-1"
            // default is kept.
            int oPos = spinnerBranch.getSelectedItemPosition();
            if (Constant.ListBranches.size() > 0)
                BranchId = Constant.ListBranches.get(oPos).BranchId;
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // If the task was cancelled before it began, it returns null, and AsyncTask then
                // skips onPostExecute.
                if (isCancelled())
                    return null;
                try {
                    String[] keys = new String[]{};
                    String[] values = new String[]{};
                    // An empty configured URL opens Login2_Activity, and the request below is
                    // still attempted.
                    String serviceUrl = getResources().getString(R.string.WebAgentApp_URL);
                    if (serviceUrl.equals("")) {
                        Intent i = new Intent(ItemsActivity.this, Login2_Activity.class);
                        startActivity(i);
                    }
                    // Spaces in the names are sent as underscores; the typed texts are URL-encoded.
                    serviceUrl = serviceUrl + "AppAgent_GetItems?"
                            +"AccountName=" + URLEncoder.encode(AccountName.replace(' ', '_'), "UTF-8")
                            +"&MaxLastRowNumber=" + SelectedPageNumer
                            +"&AccountCode=" + URLEncoder.encode(AccountCode, "UTF-8")
                            + "&CustomerAccountId="+Constant.getCustomerAccountId(getBaseContext())
                            + "&ItemName=" + URLEncoder.encode(ItemName.replace(' ', '_'), "UTF-8") + "&Code=" + URLEncoder.encode(Code, "UTF-8")
                            + "&BranchId=" + BranchId;
                    // Keys and values are empty, so every parameter travels in the query string.
                    post_connection_json conn = new post_connection_json();
                    json_code = conn.makePostRequest(serviceUrl, keys, values);

                } catch (Exception e) {
                    // If the request throws, json_code keeps the "" set in onPreExecute, and the
                    // check below treats it as an unavailable service.
                    e.printStackTrace();
                    ItemsActivity.this.runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }
                try {
                    // On an empty response CountOfRowsInLastPatch stays 0, so scrolling loads
                    // nothing more until a search or refresh resets it; onPostExecute does not use
                    // the returned string.
                    if (json_code.equals("")) {
                        ItemsActivity.this.runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        return String.valueOf(R.string.msgFaildLogin);
                    }
                    // Rewrites quotes and backslashes so that a quoted, escaped array in the
                    // response parses as a JSONArray. Every backslash is removed before parsing,
                    // including any inside values.
                    json_code = json_code.replace("\"", "\\\"");
                    json_code = json_code.replace("\"[", "[");
                    json_code = json_code.replace("]\"", "]");
                    json_code = json_code.replace("\\", "");
                    json_code = json_code.replace("\\", "/");
                    jsonArray = new JSONArray(json_code);
                    int cntall = jsonArray.length();
                    // Recorded before the rows are read, so a row that later fails to parse still
                    // counts; a full 250 keeps paging open.
                    CountOfRowsInLastPatch = cntall;
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < cntall; i++) {

                            // Checked for each row so that a cancelled task stops adding to the
                            // shared list.
                            if (isCancelled())
                                return null;
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Every listed key must be present; a missing key throws JSONException
                            // and ends this page after the rows already published.
                            ItemModel itemModel = new ItemModel(object.getInt("RowNumber"), object.getString("OrderNo") ,
                                    object.getString("QTY"), object.getString("TotalAvg") , object.getString("TotalCost"), object.getString("TotalSale"), object.getString("ItemName"), object.getString("CostPrice") ,
                                    object.getString("Tax") , object.getString("AvgCost") , object.getString("Sochet"), object.getString("OrderLevel"), object.getString("SalePrice"), object.getString("ItemActive"),
                                    object.getString("SalePrice2"), object.getString("Notes"), object.getString("Code"), object.getString("Profit"), object.getString("AccName1"), object.getString("AccName2"), object.getString("Exp1"), object.getString("Exp2")
                                    , object.getString("Exp3"),object.getString("QTY1"),object.getString("QTY2"),object.getString("QTY3")
                            );
                            itemModel.ItemCount = object.getString("ItemCount");
                            // Hands the row to onProgressUpdate on the UI thread, the only place
                            // where items is changed.
                            publishProgress(itemModel);
                        }
                    } else
                        return getString(R.string.msgNoData);
                } catch (JSONException e) {
                    ItemsActivity.this.runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ItemModel... itemModel) {
            // Appends to the list the field holds now; notifying the adapter shows each row as it
            // arrives.
            items.add(itemModel[0]);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // Binds a new adapter over the whole list; setAdapter resets the scroll, hence the
            // repositioning below.
            adapter = new ItemsAdapter(mContext, items);
            listview.setAdapter(adapter);
            // Shows the first row's ItemCount as the count; with no rows the previous text stays.
            if (items.size() > 0)
                edt_Count.setText(items.get(0).ItemCount);
            // Page 0 starts at the top; later pages go back to the row that was last visible when
            // they were requested, for example position 249 after rows 250–499 arrive.
            if (SelectedPageNumer == 0)
                listview.setSelectionFromTop(0, 0);
            else
                listview.setSelectionFromTop(position, 0);
            super.onPostExecute(result);
        }
    }

    @Override
    public void onBackPressed() {
            // Cancels the fetch before finishing so it stops at its next isCancelled check.
            if (GetItemsTask != null) {
                GetItemsTask.cancel(true);
            }
            finish();
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
