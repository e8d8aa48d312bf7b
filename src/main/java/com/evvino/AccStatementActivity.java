/*
 * Shows a customer's account statement for a chosen date range, loaded page by page from a web
 * service and listed as rows arrive, and can export the loaded rows to a spreadsheet in Downloads.
 * onCreate wires the search button, swipe-to-refresh, scroll-to-end, date pickers and export
 * button. The search, refresh and account-choice paths reset the paging fields and the row list,
 * then call FillAccStatement. FillAccStatement decides whether another page is due and starts a
 * GetAccStatement task, which builds the request, parses the JSON array and publishes each row to
 * the UI thread for appending. The paging fields SelectedPageNumer, CountOfRowsInLastPatch and
 * position are shared between the activity and the running task.
 */
package com.evvino;

import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.AccStatementAdapter;
import com.evvino.Model.AccStatementModel;
import com.evvino.Model.AccountModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * Receives the account picked in AccountsPop through onDialogMessage.
 */
public class AccStatementActivity extends AppCompatActivity implements AccountsPop.Commmunicator  {

    /**
     * Used as the shared-element transition name of the root content view.
     */
    public static String KEY_FRIEND = "AccStatementModel";
    TextView edt_Count,txtBalance;
    EditText edt_Account;
    EditText edt_Code;
    Button btn_excel;
    EditText edt_datefrom,edt_dateTo;
    /**
     * The fetch started last, if any; search, refresh, account choice and back all cancel it
     * before going on.
     */
    GetAccStatement GetAccStatementTask = null;
    /**
     * Rows of every page loaded so far, in arrival order. Search and refresh replace it with a new
     * list, while account choice clears it in place. Rows are only added in onProgressUpdate, on
     * the UI thread.
     */
    private List<AccStatementModel> AccStatement = new ArrayList<AccStatementModel>();
    private JSONArray jsonArray;
    /**
     * Raw response of the last request; onPreExecute empties it, so a request that throws leaves
     * it empty and the empty check in doInBackground returns early.
     */
    private String json_code ;
    private ListView listview;
    /**
     * Replaced, not updated, whenever the list is reset or a page finishes loading.
     */
    public static AccStatementAdapter adapter;
    private ProgressBar progressBar, progressBar1;
    private View parent_view;
    private ImageView butSearch;
    SwipeRefreshLayout str;
    /**
     * Zero-based number of the last page requested, sent as MaxLastRowNumber. It is -1 before any
     * request, so the first FillAccStatement after a reset asks for page 0.
     */
    int SelectedPageNumer = -1;
    /**
     * Row count of the last page: -1 after a reset, 0 while a request is in flight, then the
     * received array length.
     */
    int CountOfRowsInLastPatch = -1;
    /**
     * A page with exactly this many rows means more may follow; a shorter one ends paging.
     */
    int CountOfRowsInPatch = 250;
    /**
     * List position to scroll back to once a page has loaded.
     */
    int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_statement);
        parent_view = findViewById(android.R.id.content);
        edt_Count = (TextView) findViewById(R.id.edt_Count);
        txtBalance = (TextView) findViewById(R.id.txtBalance);
        edt_Account = (EditText) findViewById(R.id.edt_Account);
        edt_Code = (EditText) findViewById(R.id.edt_Code);
        edt_datefrom = (EditText) findViewById(R.id.edt_datefrom);
        edt_dateTo = (EditText) findViewById(R.id.edt_dateTo);

        // Today's date; it seeds both date pickers and the default To date.
        final Calendar c = Calendar.getInstance();
        // موقع الرؤية على الأول
        position = 0;
        ViewCompat.setTransitionName(parent_view, KEY_FRIEND);
        getIntent();

        adapter = new AccStatementAdapter(this, AccStatement);
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();
        registerForContextMenu(listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        str = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        str.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner is hidden at once; the task shows its own progress bars
                // instead.
                str.setRefreshing(false);
                // AsyncTask stops delivering published rows once cancelled, so the old task cannot
                // append into the new list created below.
                if(GetAccStatementTask != null)
                    GetAccStatementTask.cancel(true);
                AccStatement = new ArrayList<AccStatementModel>();
                position = 0;
                // Setting both paging fields back to -1 lets FillAccStatement start over from page
                // 0 with paging unblocked.
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new AccStatementAdapter(getBaseContext(), AccStatement);
                listview.setAdapter(adapter);

                FillAccStatement();
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With a threshold of 1, a page is requested when the last item is visible as
                // scrolling stops; with 250 rows loaded that is when the last visible position
                // reaches 249.
                int threshold = 1;
                int count = listview.getCount();

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (listview.getLastVisiblePosition() >= count - threshold) {
                        // موقع الرؤية على الأخير
                        position = listview.getLastVisiblePosition();
                        // FillAccStatement itself refuses when the last page was short or a
                        // request is still running, so repeated scrolls are harmless.
                        FillAccStatement();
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
            public void onClick(View v) {
                if(GetAccStatementTask != null)
                    GetAccStatementTask.cancel(true);

                // Count and balance are zeroed here because onPostExecute only overwrites them
                // when rows arrive.
                edt_Count.setText("0");
                txtBalance.setText("0");
                AccStatement = new ArrayList<AccStatementModel>();
                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new AccStatementAdapter(getBaseContext(), AccStatement);
                listview.setAdapter(adapter);
                FillAccStatement();
            }
        });


        edt_datefrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The picker always opens on today's date, not on the date already in the field.
                DatePickerDialog datePickerDialog = new DatePickerDialog(AccStatementActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                hideKeyboard();
                                String msg = "", msg_month = "", msg_day = "";
                                // DatePicker months are zero-based, hence the +1; month and day
                                // are zero-padded, so month index 2 and day 5 give "/03/05".
                                int mo = monthOfYear + 1;
                                msg_month = String.valueOf(mo);
                                msg_month = msg_month.trim();

                                msg_day = String.valueOf(dayOfMonth);
                                msg_day = msg_day.trim();

                                if (mo < 10)
                                    msg_month = "0" + msg_month;

                                if (dayOfMonth < 10)
                                    msg_day = "0" + msg_day;

                                msg = String.valueOf(year) + "/" + msg_month + "/"
                                        + msg_day;

                                // Kept in the same yyyy/MM/dd shape as the defaults, since the
                                // request and the export file name both strip or swap the slashes.
                                edt_datefrom.setText(msg);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.setTitle("Select Date From");
                datePickerDialog.show();

            }
        });


        edt_datefrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // Focusing the field opens the picker as a click does; the keyboard is hidden
                // because the field only takes picked dates.
                if (arg1) {
                    edt_datefrom.performClick();
                    hideKeyboard();
                }

            }
        });


        // Same as the From picker, but fills the To field.
        edt_dateTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();
                DatePickerDialog datePickerDialog = new DatePickerDialog(AccStatementActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                hideKeyboard();
                                String msg = "", msg_month = "", msg_day = "";
                                int mo = monthOfYear + 1;
                                msg_month = String.valueOf(mo);
                                msg_month = msg_month.trim();

                                msg_day = String.valueOf(dayOfMonth);
                                msg_day = msg_day.trim();

                                if (mo < 10)
                                    msg_month = "0" + msg_month;

                                if (dayOfMonth < 10)
                                    msg_day = "0" + msg_day;

                                msg = String.valueOf(year) + "/" + msg_month + "/"
                                        + msg_day;

                                edt_dateTo.setText(msg);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date To");
                datePickerDialog.show();

            }
        });

        edt_dateTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // Same focus handling as the From field.
                if (arg1) {
                    edt_dateTo.performClick();
                    hideKeyboard();
                }

            }
        });

        // Default range runs from one month back through today, both in yyyy/MM/dd.
        SimpleDateFormat  format_DateTime = new SimpleDateFormat("yyyy/MM/dd");
        String dateTo = format_DateTime.format(c.getTime());

        edt_dateTo.setText(Constant.RemoveArabicNumbers(dateTo));

        Calendar mCalendar = Calendar.getInstance();
        // Calendar keeps the day of month and clamps it when the previous month is shorter.
        mCalendar.add(Calendar.MONTH, -1);


        String dateFrom = format_DateTime.format(mCalendar.getTime().getTime());

        edt_datefrom.setText(Constant.RemoveArabicNumbers(dateFrom));

        // Prefilled with the signed-in customer; FillAccStatement fetches nothing while the name
        // field is empty.
        edt_Account.setText(Constant.getUserFullName(getApplicationContext()));
        edt_Code.setText(Constant.getCustomerAccountId(getApplicationContext()));



        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        butSearch.requestFocus();

        // Clicking search in code runs the first load with the default range as soon as the screen
        // opens.
        butSearch.performClick();


        btn_excel =  (Button) findViewById(R.id.btn_excel);
        btn_excel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export needs at least one loaded row, and only rows loaded so far are written.
                if(AccStatement.size() <=0){
                    Toast.makeText(getBaseContext(),R.string.msgNoData,Toast.LENGTH_SHORT).show();
                    return;
                }
                try{
                    // Slashes become dashes, so a range of yyyy/MM/dd to yyyy/MM/dd yields
                    // AccStatement yyyy-MM-dd_yyyy-MM-dd.xls.
                    String filename = "AccStatement" + edt_datefrom.getText().toString().replace("/", "-") + "_" + edt_dateTo.getText().toString().replace("/", "-")+ ".xls";
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    dir.mkdirs();
                    File file = new File(dir, filename);
                    WorkbookSettings wbSettings = new WorkbookSettings();
                    wbSettings.setLocale(new Locale("en", "EN"));
                    WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
                    WritableSheet firspage = workbook.createSheet("First Sheet", 0);
                    // Row 0 holds the headers; jxl Label takes column then row, so item i goes to
                    // row i + 1 with its 1-based number in column 0.
                    Label label_num = new Label(0,0,"#");
                    Label labelh_date = new Label(1,0,"Date");
                    Label labelh_typ = new Label(2,0,"Type");
                    Label labelh_deb = new Label(3,0,"Debit");
                    Label labelh_crd = new Label(4,0,"Credit");
                    Label labelh_bal = new Label(5,0,"Balance");
                    firspage.addCell(label_num);
                    firspage.addCell(labelh_date);
                    firspage.addCell(labelh_typ);
                    firspage.addCell(labelh_deb);
                    firspage.addCell(labelh_crd);
                    firspage.addCell(labelh_bal);

                    for(int i=0; i<AccStatement.size();i++){
                            // Each row has its own try, so a failure on one row is printed and the
                            // loop goes on with the next.
                            try{
                                Label lbl_num = new Label(0,i + 1,String.valueOf(i+1));
                                Label lbl_date = new Label(1,i + 1,AccStatement.get(i).Date);
                                Label lbl_typ = new Label(2,i + 1,AccStatement.get(i).TypeNameA);
                                Label lbl_deb = new Label(3,i + 1,AccStatement.get(i).Debit);
                                Label lbl_crd = new Label(4,i + 1,AccStatement.get(i).Credit);
                                Label lbl_bal = new Label(5,i + 1,AccStatement.get(i).Balance);

                                    try{
                                        firspage.addCell(lbl_num);
                                        firspage.addCell(lbl_date);
                                        firspage.addCell(lbl_typ);
                                        firspage.addCell(lbl_deb);
                                        firspage.addCell(lbl_crd);
                                        firspage.addCell(lbl_bal);

                                    }catch (RowsExceededException e){
                                        e.printStackTrace();
                                    }catch (WriteException e){
                                        e.printStackTrace();
                                    }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                    }
                    try {
                        // write() must come before close(); the success toast is shown only when
                        // both succeed.
                        workbook.write();
                        try {
                            workbook.close();
                            Toast.makeText(getBaseContext(),"Successfully exported to excel",Toast.LENGTH_SHORT).show();
                        } catch (WriteException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }



                }catch(Exception ex){
                    // Other failures, such as createWorkbook throwing while creating the file, are
                    // shown as a toast with the exception message.
                    Toast.makeText(getBaseContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Requests the next page of the statement, or nothing when the name field is empty, a request
     * is running or the last page was short.
     */
    public void FillAccStatement() {


        if (edt_Account.getText().toString().isEmpty()) {
            return;
        }

        // Example: after a page of 250 rows paging goes on; after 180 it stops; 0, set while a
        // request runs, also stops it; -1 after a reset lets the first page through.
        if (CountOfRowsInLastPatch < CountOfRowsInPatch && CountOfRowsInLastPatch > -1) {
            return;
        }

        // Advanced before the task reads it, so the first call after a reset sends
        // MaxLastRowNumber=0.
        SelectedPageNumer++;

        // Page 0 has no place to return to; later pages remember the last visible row so
        // onPostExecute can scroll back to it.
        if (SelectedPageNumer == 0)
            position = -1;
        else
            position = listview.getLastVisiblePosition();

        if (!Constant.isNetworkAvailable(getBaseContext())) {
            Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable,
                    Toast.LENGTH_SHORT).show();
        }
        else {
            // The base context given here is kept by the task and used in onPostExecute to build
            // the new adapter.
            GetAccStatementTask = new GetAccStatement(getBaseContext());
            GetAccStatementTask.execute("");
        }
    }

    /**
     * Fetches one page on a background thread and passes each parsed row to the UI thread as a
     * progress value.
     */
    private class GetAccStatement extends AsyncTask<String, AccStatementModel, String>{
        private int cntall;
        private Context mContext;
        private String AccountName="";
        private String AccountCode="";
        public GetAccStatement(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // The search button is hidden until onPostExecute shows it again.
            progressBar.setVisibility(View.VISIBLE);
            progressBar1.setVisibility(View.VISIBLE);
            butSearch.setVisibility(View.GONE);
            super.onPreExecute();

            // Setting 0 here keeps FillAccStatement from starting another request until
            // doInBackground stores the real row count.
            CountOfRowsInLastPatch = 0;
            json_code = "";

            // Inputs are read in onPreExecute, which runs on the UI thread.
            AccountName = edt_Account.getEditableText().toString().trim();
            if (AccountName.startsWith("_")) {
                AccountCode = AccountName;
                AccountName = "";
            }

            // Overwritten whatever the check above did, so CustomerId is the trimmed code field
            // text.
            AccountCode = edt_Code.getEditableText().toString().trim();
            if (AccountName.startsWith("_")) {
                AccountCode = AccountName;
                AccountName = "";
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // A task cancelled before it starts sends no request.
                if (isCancelled())
                    return null;
                try {
                    // Empty name and value arrays: every parameter travels in the query string.
                    String[] name = new String[0];
                    String[] value = new String[0];

                    //WebAgentApp
                    String Url = getResources()
                            .getString(R.string.WebAgentApp_URL);
                    // An empty service URL opens the login screen; execution still goes on to the
                    // request below.
                    if (Url.equals("")) {

                        Intent i = new Intent(AccStatementActivity.this,Login2_Activity.class);
                        startActivity(i);
                    }

                    // Dates are sent without slashes (yyyyMMdd). The customer id is the code
                    // field's account.
                    String UrlServices = Url
                            + "GetAppAccountStatement?"+
                            "MaxLastRowNumber="+ SelectedPageNumer+ "&"+
                            "CustomerId="+  AccountCode+ "&"+
                            "FromDate="+edt_datefrom.getText().toString().replace("/","")+ "&"+
                            "ToDate="+edt_dateTo.getText().toString().replace("/","") + "&"+
                            "Type=-1" + "&"+
                            "CompanyId=0";

                    post_connection_json jParser = new post_connection_json();

                    // getting JSON string from URL
                    json_code = jParser.makePostRequest(UrlServices,
                            name, value);

                }catch (Exception e){
                    // After a failed request json_code is still empty from onPreExecute, so the
                    // check below returns early.
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(getBaseContext(),R.string.msgServiceisnotavailable,Toast.LENGTH_SHORT).show());
                }

                try {
                    //Check if any data was received
                    if(json_code.equals("") ) {
                        runOnUiThread(() -> Toast.makeText(getBaseContext(),R.string.msgServiceisnotavailable,Toast.LENGTH_SHORT).show());
                        // The returned text is only the task result; onPostExecute still runs and
                        // restores the progress bars and search button.
                        return String.valueOf(R.string.msgFaildLogin);
                    }

                    // Unwrap the array that the service returns as an escaped string
                    json_code=json_code.replace("\"", "\\\"");
                    json_code=json_code.replace("\"[", "[");
                    json_code=json_code.replace("]\"", "]");
                    json_code=json_code.replace("\\", "");
                    json_code=json_code.replace("\\","/");
                    //Create jsonArray from jstring received
                    jsonArray= new JSONArray(json_code);

                    cntall=jsonArray.length();

                    // Stored before the empty check, so an empty page also ends paging.
                    CountOfRowsInLastPatch = cntall;
                    //Validate  if there any data
                    if(jsonArray.length() <= 0){
                        return getString(R.string.msgNoData);

                    }

                    for (int i = 0; i < cntall; i++) {
                        // Checked per row, so a cancelled task stops publishing partway through a
                        // page.
                        if (isCancelled())
                            return null;

                        JSONObject obj = jsonArray.getJSONObject(i);

                        // The index is the position within this page and restarts at 0 for each
                        // page; "Type" fills two constructor arguments. A missing key makes
                        // getString throw, which ends the page while rows already published stay
                        // listed.
                        AccStatementModel row = new AccStatementModel(
                                i,
                                obj.getString("Date"),
                                obj.getString("Debit"),
                                obj.getString("Credit"),
                                obj.getString("Balance"),
                                obj.getString("No"),
                                obj.getString("Ref_No"),
                                obj.getString("Type"),
                                obj.getString("Type"),
                                obj.getString("EndBalance"),
                                obj.getString("Id"),
                                obj.getString("ItemCount"));
                        // Rows are handed over one at a time, so the shared list is only changed
                        // on the UI thread.
                        publishProgress(row);
                    }
                } catch (JSONException e) {
                    //Msg error
                    runOnUiThread(() -> Toast.makeText(getBaseContext(),R.string.msgServiceisnotavailable,Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Any other failure is only printed, and the task then finishes normally.
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(AccStatementModel... values) {
            // Appends to whatever list the field points at now.
            AccStatement.add(values[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            progressBar1.setVisibility(View.GONE);
            butSearch.setVisibility(View.VISIBLE);

            // The adapter is rebuilt over the same list that onProgressUpdate appended to.
            adapter = new AccStatementAdapter(mContext, AccStatement);
            listview.setAdapter(adapter);
            // Count and balance come from the first loaded row, so later pages leave them
            // unchanged.
            if (AccStatement.size() > 0) {
                edt_Count.setText(AccStatement.get(0).ItemCount);
                txtBalance.setText(AccStatement.get(0).EndBalance);
            }
            // setAdapter resets the scroll, so page 0 goes to the top and later pages return to
            // the row that was last visible when the page was requested.
            if (SelectedPageNumer == 0)
                listview.setSelectionFromTop(0, 0);
            else
                listview.setSelectionFromTop(position, 0);

            super.onPostExecute(result);

        }
    }


    @Override
    public void onBackPressed() {

        // Stops a running fetch before the screen closes.
        if(GetAccStatementTask != null)
            GetAccStatementTask.cancel(true);

        finish();
    }

    @Override
    public void onDialogMessage(AccountModel account) {
        // Any running fetch is cancelled only once an account is chosen; dismissing the picker
        // lets it finish.
        if(GetAccStatementTask != null)
            GetAccStatementTask.cancel(true);

        edt_Account.setText(account.AccountName);

        // OrderNo of the chosen account becomes the code, which is what the request sends as
        // CustomerId.
        edt_Code.setText(account.OrderNo);

        // The list is cleared in place and the adapter kept; position is left alone because
        // FillAccStatement sets it to -1 for page 0.
        SelectedPageNumer = -1;
        CountOfRowsInLastPatch = -1;
        AccStatement.clear();
        edt_Count.setText("0");
        txtBalance.setText("0");

        FillAccStatement();

    }


    public void butSelectAccount(View v) {

        // A running fetch goes on; onDialogMessage cancels it, then resets paging and loads the
        // chosen account.
        FragmentManager manager = getFragmentManager();
        // Shown with no tag through the platform FragmentManager.
        AccountsPop dialog = new AccountsPop();
        dialog.show(manager, null);
    }


    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // A window token is needed to hide the keyboard, so nothing is done when no view has
        // focus.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
