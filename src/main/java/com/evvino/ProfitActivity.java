/*
 * Shows one profit summary for a chosen branch and date range. On create it fills the branch
 * spinner from Constant.ListBranchesName, sets both date fields to today and runs a search at
 * once. FillProfit checks the network, zeroes the eight totals through Reset and starts a
 * GetProfit task. That task captures the branch and dates when it is built, posts to the service's
 * GetProfit endpoint and parses the reply into a JSON array. Its onPostExecute copies fields of
 * the last array element into the text views. The task writes the activity fields json_code and
 * jsonArray, and the latest task is kept so back navigation can cancel it.
 */
package com.evvino;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Model.AccStatementModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfitActivity extends AppCompatActivity {


    ImageView butSearch;
    Spinner spinnerBranch;

    EditText edt_datefrom;
    EditText edt_dateTo;
    LinearLayout linr;

    private ProgressBar progressBar;
    TextView TotalSaleWithoutTax;
    TextView CostSale;
    TextView TotalReturnSale;
    TextView CostReturnSale;
    TextView TotalDispose;
    TextView TotalExpenses;
    TextView Profit;
    TextView ProfitPercent;


    /**
     * Latest task started by FillProfit, replaced on each search; onBackPressed cancels it.
     */
    GetProfit GetProfitTask = null;
    private View parent_view;
    private JSONArray jsonArray;
    /**
     * Raw reply text of the current request, cleared in onPreExecute and rewritten by
     * doInBackground; it is an activity field, not task-local.
     */
    private String json_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit);
        parent_view = findViewById(android.R.id.content);

        butSearch = (ImageView) findViewById(R.id.butSearch);
        // Giving the search icon focus first keeps either date field from gaining initial focus,
        // which would open its picker through the focus listeners below.
        butSearch.requestFocus();
        // Must run before the date fields are touched below, since it binds edt_datefrom and
        // edt_dateTo.
        Inition();

        spinnerBranch = (Spinner) findViewById(R.id.spinnerBranch);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Constant.ListBranchesName);
        spinnerBranch.setAdapter(dataAdapter);

        // Both pickers open at this captured date, not at the text currently in the field, because
        // c is never updated.
        final Calendar c = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        edt_dateTo.setText(Constant.RemoveArabicNumbers(dateFormat.format(c.getTime())));
        // The range starts as a single day, with from equal to to.
        edt_datefrom.setText(edt_dateTo.getText());


        edt_datefrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                DatePickerDialog picker = new DatePickerDialog(ProfitActivity.this, new DatePickerDialog.OnDateSetListener() {


                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Do something with the date chosen by the user
                        hideKeyboard();
                        // DatePicker months are 0-based, so add 1 and then zero-pad month and day,
                        // e.g. month 2 and day 7 become "03" and "07", giving year/03/07.
                        month = month + 1;
                        String sMonth = String.valueOf(month);
                        String sDay = String.valueOf(day);
                        if (month < 10) sMonth = "0" + String.valueOf(month);
                        if (day < 10) sDay = "0" + String.valueOf(day);
                        // Same yyyy/MM/dd layout as the initial text; the slashes are stripped
                        // when the URL is built.
                        edt_datefrom.setText(String.valueOf(year) + "/" + sMonth + "/" + sDay);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                picker.setTitle("Select Date From");
                picker.show();

            }
        });
        // Turns focus into a click, so reaching the field by keyboard or touch opens the picker;
        // the field is only filled through the picker, so the keyboard is hidden.
        edt_datefrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edt_datefrom.performClick();
                    hideKeyboard();
                }
            }
        });


        edt_dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                DatePickerDialog picker = new DatePickerDialog(ProfitActivity.this, new DatePickerDialog.OnDateSetListener() {


                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        hideKeyboard();
                        // Do something with the date chosen by the user
                        month = month + 1;
                        String sMonth = String.valueOf(month);
                        String sDay = String.valueOf(day);
                        if (month < 10) sMonth = "0" + String.valueOf(month);
                        if (day < 10) sDay = "0" + String.valueOf(day);
                        edt_dateTo.setText(String.valueOf(year) + "/" + sMonth + "/" + sDay);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                picker.setTitle("Select Date To");
                picker.show();

            }
        });
        // Same focus-to-picker behaviour as the from field.
        edt_dateTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edt_dateTo.performClick();
                    hideKeyboard();
                }
            }
        });


        butSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FillProfit();
            }
        });

        // Runs a first search for today's range as soon as the screen opens.
        butSearch.performClick();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Binds the date fields, result views and progress bar; it must run before Reset or GetProfit,
     * which use these views.
     */
    public void Inition() {
        edt_datefrom = (EditText) findViewById(R.id.edt_datefrom);
        edt_dateTo = (EditText) findViewById(R.id.edt_dateTo);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        linr = (LinearLayout) findViewById(R.id.linr);
        TotalSaleWithoutTax  = (TextView) findViewById(R.id.TotalSaleWithoutTax ) ;
        CostSale   = (TextView) findViewById(R.id.CostSale   ) ;
        TotalReturnSale   = (TextView) findViewById(R.id.TotalReturnSale   ) ;
        CostReturnSale   = (TextView) findViewById(R.id.CostReturnSale   ) ;
        TotalDispose   = (TextView) findViewById(R.id.TotalDispose   ) ;
        TotalExpenses   = (TextView) findViewById(R.id.TotalExpenses  ) ;
        Profit  = (TextView) findViewById(R.id.Profit  ) ;
        ProfitPercent  = (TextView) findViewById(R.id.ProfitPercent  ) ;

    }

    /**
     * Clears every total to "0.0" before a fetch, so a failed or empty reply leaves zeros rather
     * than the previous search's numbers.
     */
    public void Reset(){
        TotalSaleWithoutTax.setText("0.0");
        CostSale  .setText("0.0");
        TotalReturnSale .setText("0.0");
        CostReturnSale .setText("0.0");
        TotalDispose .setText("0.0");
        TotalExpenses.setText("0.0");
        Profit.setText("0.0");
        ProfitPercent.setText("0.0");

    }
    public void FillProfit() {

        // When offline, only a toast is shown and the totals from the last search stay on screen.
        if (!Constant.isNetworkAvailable(getBaseContext())) {
            Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
        } else {
            Reset();
            // GetProfit's field initializers read the spinner and both date fields here on the UI
            // thread, so edits made while the request runs do not affect it.
            GetProfitTask = new GetProfit(getBaseContext());
            // The "" argument is not read by doInBackground.
            GetProfitTask.execute("");
        }
    }

    private class GetProfit extends AsyncTask<String, AccStatementModel, String> {
        private int cntall;
        /**
         * Maps the selected branch name to an id through the selected customer; getSelectedItem()
         * returns null if the spinner has no items, so the branch list must be non-empty.
         */
        private String BranchId=Constant.GetSelectedCustomer().getBranchesSmartOrderNo(spinnerBranch.getSelectedItem().toString());
        private String SelectedDateFrom=edt_datefrom.getText().toString();
        private String SelectedDateTo=edt_dateTo.getText().toString();
        /**
         * Last element of the reply array; it stays null unless parsing reaches at least one
         * element, and onPostExecute fills the views only when it is set.
         */
        private JSONObject jsonData;
        private Context mContext;

        public GetProfit(Context context) {
            this.mContext = context;
        }


        @Override
        protected void onPreExecute() {

            // Hiding the search icon while the request runs keeps it from being pressed again
            // until onPostExecute restores it.
            progressBar.setVisibility(View.VISIBLE);
            butSearch.setVisibility(View.GONE);
            super.onPreExecute();
            // Cleared so that a request that throws leaves it empty, which the check below treats
            // as no reply.
            json_code = "";

        }

        @Override
        protected String doInBackground(String... filter) {
            try {

                if (isCancelled()) {
                    return null;
                }
                try {

                    String[] paramNames = new String[]{"DBconn"};
                    // DBconn goes in the POST body, with every "//" replaced by "**".
                    String[] paramValues = new String[]{Constant.GetSelectedCustomer().DBconn.replace("//", "**")};
                    String url = "";
                    String APIDomain = Constant.GetSelectedCustomer().APIDomain;
                    if (APIDomain.equals("")) {

                        Intent intent = new Intent(ProfitActivity.this, Login2_Activity.class);

                        startActivity(intent);

                    }

                    // Dates are sent without slashes, so yyyy/MM/dd becomes yyyyMMdd, alongside
                    // the branch id in the query string.
                    url = APIDomain  + "GetProfit?&FromDate=" + SelectedDateFrom.replace("/", "") + "&ToDate=" + SelectedDateTo.replace("/", "") + "&BranchId=" + BranchId;
                    post_connection_json myJson = new post_connection_json();
                    // If this throws, json_code stays empty from onPreExecute and the block below
                    // ends the task.
                    json_code = myJson.makePostRequest(url, paramNames, paramValues);

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }
                try {
                    // The returned string is not read by onPostExecute; only jsonData decides what
                    // is shown.
                    if (json_code.equals("")) {
                        runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        return String.valueOf(R.string.msgFaildLogin);

                    } else {
                        // Unwrap the JSON array that the service returns as an escaped string
                        json_code = json_code.replace("\"", "\\\"");
                        json_code = json_code.replace("\"[", "[");
                        json_code = json_code.replace("]\"", "]");
                        json_code = json_code.replace("\\", "");
                        json_code = json_code.replace("\\", "/");
                        // A JSONException here is caught below, leaving jsonData null so the views
                        // keep Reset's zeros.
                        jsonArray = new JSONArray(json_code);

                        cntall = jsonArray.length();

                        // The loop keeps only the last object in jsonData, checking for
                        // cancellation before each one; an empty array returns the no-data text
                        // and leaves jsonData null.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < cntall; i++) {
                                if (isCancelled()) {
                                    return null;
                                }
                                jsonData = jsonArray.getJSONObject(i);
                            }
                        } else {
                            return getString(R.string.msgNoData);
                        }
                    }
                } catch (JSONException e) {

                    runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(AccStatementModel... progress) {
        }

        @Override
        protected void onPostExecute(String error) {
            // Runs after success or failure alike, restoring the search icon and hiding the
            // progress bar.
            progressBar.setVisibility(View.GONE);
            butSearch.setVisibility(View.VISIBLE);
            // Null when the request failed, parsing failed or the array was empty; then the zeros
            // from Reset remain.
            if (jsonData != null) {
                try {
                    // Each getString throws if its key is absent; views set before that key keep
                    // the new values, and later ones keep "0.0".
                    TotalSaleWithoutTax .setText(jsonData.getString("TotalSaleWithoutTax"));
                    CostSale   .setText(jsonData.getString("CostSale"));
                    TotalReturnSale   .setText(jsonData.getString("TotalReturnSale"));
                    CostReturnSale   .setText(jsonData.getString("CostReturnSale"));
                    TotalDispose   .setText(jsonData.getString("TotalDispose"));
                    TotalExpenses  .setText(jsonData.getString("TotalExpenses"));
                    Profit.setText(jsonData.getString("Profit"));
                    ProfitPercent.setText(jsonData.getString("ProfitPercent"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            super.onPostExecute(error);

        }
    }

    @Override
    public void onBackPressed() {
        // cancel(true) makes isCancelled() true inside doInBackground and, per AsyncTask, skips
        // onPostExecute.
        if (GetProfitTask != null) {
            GetProfitTask.cancel(true);
        }
        this.finish();
    }
    /**
     * Uses the focused view's window token; with no focused view it does nothing.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
