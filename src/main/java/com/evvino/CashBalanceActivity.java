/*
 * Shows a cash balance summary for a date range and a chosen user, fetched from a remote API.
 * onCreate wires two date fields to date-picker dialogs and then clicks the search button once, so
 * the screen loads today's figures straight away. Each search zeroes every figure and starts a
 * GetCashBalance task. That task posts the request in the background and keeps the raw reply in
 * the shared json_code field. On the UI thread it then reshapes the reply into a JSON array and
 * copies each named value into the TextView with the same name.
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

public class CashBalanceActivity extends AppCompatActivity {
    EditText edt_datefrom;
    EditText edt_dateTo;
    Spinner spinnerUserName;
    ImageView butSearch;

    LinearLayout linr;
    private View parent_view;
    private ProgressBar progressBar;
    /**
     * Holds the most recently started fetch so the back button can cancel it; each search replaces
     * it with a new task.
     */
    CashBalanceActivity.GetCashBalance GetCashBalanceTask = null;

    private JSONArray jsonArray;
    /**
     * Raw response text, shared between the task's background and UI-thread steps; cleared in
     * onPreExecute so a failed request leaves it empty.
     */
    private String json_code;


    /**
     * Each TextView is filled from the JSON key spelled exactly like its field name, so a renamed
     * view or key must change in both places.
     */
    TextView Init, P_Card, P_Credit, P_Cash, RP_Card, RP_Credit, RP_Cash, S_Card, S_Credit, S_Cash,
    DisS_Card, DisS_Credit, DisS_Cash, RS_Card, RS_Credit, RS_Cash, Pay_Card, Pay_Credit, Pay_Cash,
    Rec_Card, Rec_Credit, Rec_Cash, CashOut, CashIn, Total_Card, Total_Credit, Total_Cash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_balance);

        parent_view = findViewById(android.R.id.content);
        butSearch = (ImageView) findViewById(R.id.butSearch);
        // Giving the button focus keeps the date fields from taking focus at start, which would
        // otherwise open a picker through their focus listeners.
        butSearch.requestFocus();
        // Must run before the listeners below, which use edt_datefrom and edt_dateTo.
        Inition();
        spinnerUserName = (Spinner) findViewById(R.id.spinnerUserName);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(CashBalanceActivity.this, android.R.layout.simple_list_item_1, Constant.ListUsersName);
        spinnerUserName.setAdapter(adapter);

        // Captured once by both pickers, so each dialog opens on today's date rather than on the
        // date already shown in the field.
        final Calendar c = Calendar.getInstance();

// Create the date format
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // The formatted date goes through Constant.RemoveArabicNumbers before it is shown, because
        // its digits are later sent to the API.
        edt_dateTo.setText(Constant.RemoveArabicNumbers(dateFormat.format(c.getTime())));
        // Both fields start equal, so the first load covers today only.
        edt_datefrom.setText(edt_dateTo.getText());

        edt_datefrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                DatePickerDialog datePickerDialog = new DatePickerDialog(CashBalanceActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int day) {
                        hideKeyboard();
                        // DatePicker months are zero-based, and values are padded to two digits to
                        // match the yyyy/MM/dd format; a month index of 2 and a day of 5 give "03"
                        // and "05".
                        int mMonth = month + 1;
                        String sltMonth = String.valueOf(mMonth);
                        String sltDay = String.valueOf(day);
                        if ((mMonth) < 10) {
                            sltMonth = "0" + sltMonth;
                        }
                        if (day < 10) {
                            sltDay = "0" + sltDay;
                        }
                        edt_datefrom.setText(year + "/" + sltMonth + "/" + sltDay);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date From");
                datePickerDialog.show();
            }
        });
        // Focusing the field, for example by keyboard navigation, opens the picker just as a tap
        // does.
        edt_datefrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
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
                DatePickerDialog datePickerDialog = new DatePickerDialog(CashBalanceActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month,
                                          int day) {
                        hideKeyboard();
                        int mMonth = month + 1;
                        String sltMonth = String.valueOf(mMonth);
                        String sltDay = String.valueOf(day);
                        if ((mMonth) < 10) {
                            sltMonth = "0" + sltMonth;
                        }
                        if (day < 10) {
                            sltDay = "0" + sltDay;
                        }
                        edt_dateTo.setText(year + "/" + sltMonth + "/" + sltDay);

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.setTitle("Select Date To");
                datePickerDialog.show();


            }
        });
        edt_dateTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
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
                FillCashBalance();
            }
        });
        // Runs the first search right away with the default dates and the spinner's initial user.
        butSearch.performClick();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Looks up every view used by the screen; the progress bar starts hidden until a fetch begins.
     */
    public void Inition() {
        edt_datefrom = (EditText) findViewById(R.id.edt_datefrom);
        edt_dateTo = (EditText) findViewById(R.id.edt_dateTo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        linr = (LinearLayout) findViewById(R.id.linr);

        Init = (TextView) findViewById(R.id.Init);
        P_Card = (TextView) findViewById(R.id.P_Card);
        P_Credit = (TextView) findViewById(R.id.P_Credit);
        P_Cash = (TextView) findViewById(R.id.P_Cash);

        RP_Card = (TextView) findViewById(R.id.RP_Card);
        RP_Credit = (TextView) findViewById(R.id.RP_Credit);
        RP_Cash = (TextView) findViewById(R.id.RP_Cash);

        S_Card = (TextView) findViewById(R.id.S_Card);
        S_Credit = (TextView) findViewById(R.id.S_Credit);
        S_Cash = (TextView) findViewById(R.id.S_Cash);

        DisS_Card = (TextView) findViewById(R.id.DisS_Card);
        DisS_Credit = (TextView) findViewById(R.id.DisS_Credit);
        DisS_Cash = (TextView) findViewById(R.id.DisS_Cash);

        RS_Card = (TextView) findViewById(R.id.RS_Card);
        RS_Credit = (TextView) findViewById(R.id.RS_Credit);
        RS_Cash = (TextView) findViewById(R.id.RS_Cash);

        Pay_Card = (TextView) findViewById(R.id.Pay_Card);
        Pay_Credit = (TextView) findViewById(R.id.Pay_Credit);
        Pay_Cash = (TextView) findViewById(R.id.Pay_Cash);

        Rec_Card = (TextView) findViewById(R.id.Rec_Card);
        Rec_Credit = (TextView) findViewById(R.id.Rec_Credit);
        Rec_Cash = (TextView) findViewById(R.id.Rec_Cash);

        CashOut = (TextView) findViewById(R.id.CashOut);
        CashIn = (TextView) findViewById(R.id.CashIn);

        Total_Card = (TextView) findViewById(R.id.Total_Card);
        Total_Credit = (TextView) findViewById(R.id.Total_Credit);
        Total_Cash = (TextView) findViewById(R.id.Total_Cash);

    }

    /**
     * Sets every figure to "0.0" before each fetch so that values from an earlier range are not
     * shown if the new request fails.
     */
    public void Reset() {
        Init.setText("0.0");
        P_Card.setText("0.0");
        P_Credit.setText("0.0");
        P_Cash.setText("0.0");
        RP_Card.setText("0.0");
        RP_Credit.setText("0.0");
        RP_Cash.setText("0.0");
        S_Card.setText("0.0");
        S_Credit.setText("0.0");
        S_Cash.setText("0.0");
        DisS_Card.setText("0.0");
        DisS_Credit.setText("0.0");
        DisS_Cash.setText("0.0");
        RS_Card.setText("0.0");
        RS_Credit.setText("0.0");
        RS_Cash.setText("0.0");
        Pay_Card.setText("0.0");
        Pay_Credit.setText("0.0");
        Pay_Cash.setText("0.0");
        Rec_Card.setText("0.0");
        Rec_Credit.setText("0.0");
        Rec_Cash.setText("0.0");
        CashOut.setText("0.0");
        CashIn.setText("0.0");
        Total_Card.setText("0.0");
        Total_Credit.setText("0.0");
        Total_Cash.setText("0.0");
    }

    /**
     * Checks connectivity first; when offline it only shows a toast, and the current figures and
     * task stay as they are.
     */
    public void FillCashBalance() {
        if (!Constant.isNetworkAvailable(getBaseContext())) {
            Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
            return;
        } else {
            Reset();
            GetCashBalanceTask = new CashBalanceActivity.GetCashBalance(getBaseContext());
            GetCashBalanceTask.execute("");
        }

    }

    @Override
    public void onBackPressed() {
        if (GetCashBalanceTask != null)
            GetCashBalanceTask.cancel(true);
        // Closes the screen even while a request is in flight; a cancelled AsyncTask gets
        // onCancelled in place of onPostExecute, so the views are not touched afterwards.
        finish();
    }

    /**
     * Uses the focused view's window token; with no focused view there is nothing to hide.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The first type parameter is the unused execute argument and the second is the progress type.
     * The String result is always null, because the reply travels through json_code.
     */
    private class GetCashBalance extends AsyncTask<String, AccStatementModel, String> {
        /**
         * Sent as the UserId parameter when Constant.ListUsers is empty.
         */
        String UserId = "-1";
        /**
         * Field initialisers run when the task is built on the UI thread, so the dates are read at
         * search time and lose their slashes; "yyyy/MM/dd" becomes "yyyyMMdd".
         */
        String SelectedDateFrom = edt_datefrom.getText().toString().replace("/", "");
        String SelectedDateTo = edt_dateTo.getText().toString().replace("/", "");
        private Context mContext;
        private int cntall;

        public GetCashBalance(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // The search button stays hidden while the task runs, so a second search cannot start
            // until onPostExecute shows it again.
            progressBar.setVisibility(View.VISIBLE);
            butSearch.setVisibility(View.GONE);
            super.onPreExecute();
            json_code = "";
        }

        @Override
        protected String doInBackground(String... paramasList) {
            try {

                // Returns early when onBackPressed has already cancelled the task.
                if (isCancelled()) {
                    return null;
                }
                // Maps the spinner's selected name to the value sent as UserId.
                if (Constant.ListUsers.size() > 0)
                    UserId = Constant.getUserOrderNo(spinnerUserName.getSelectedItem().toString());

                try {
                    // The connection string is posted as the DBconn form field, with each "//"
                    // written as "**".
                    String[] param_values = new String[]{Constant.GetSelectedCustomer().DBconn.replace("//", "**")};
                    String[] param_names = new String[]{"DBconn"};
                    String UrlAPI = Constant.GetSelectedCustomer().APIDomain;
                    // An empty API domain starts the login screen.
                    if (UrlAPI.equals("")) {
                        Intent intent = new Intent(CashBalanceActivity.this, Login2_Activity.class);
                        startActivity(intent);
                    }

                    // For example, from and to dates of yyyyMMdd and the default user give
                    // "...GetCashBalance?&FromDate=yyyyMMdd&ToDate=yyyyMMdd&UserId=-1".
                    String url = UrlAPI + "GetCashBalance?" + "&FromDate=" + SelectedDateFrom + "&ToDate=" + SelectedDateTo + "&UserId=" + UserId;
                    json_code = new post_connection_json().makePostRequest(url, param_names, param_values);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A toast must be shown on the UI thread, so it is posted there from this
                    // background thread.
                    runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }
                // Checked again after the blocking request, so a task cancelled mid-request ends
                // without further work.
                if (isCancelled()) {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Null or empty means the request failed or returned nothing, and the user gets
                // the same service-unavailable message as for a bad reply.
                if (json_code != null && !json_code.equals("")) {
                    // These steps unwrap a reply that is a quoted JSON string holding an array.
                    // Traced on "[{\"Init\":1}]" with its outer quotes: escaping every quote,
                    // dropping the backslash-quote before "[" and the quote after "]", then
                    // removing all backslashes leaves [{"Init":1}].
                    json_code = json_code.replace("\"", "\\\"");
                    json_code = json_code.replace("\"[", "[");
                    json_code = json_code.replace("]\"", "]");
                    json_code = json_code.replace("\\", "");
                    json_code = json_code.replace("\\", "/");
                    jsonArray = new JSONArray(json_code);
                    // Number of rows returned.
                    cntall = jsonArray.length();
                    if (jsonArray.length() > 0) {
                        // Each row writes the same views, so when several rows come back the last
                        // one is what stays on screen.
                        for (int i = 0; i < cntall; i++) {
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                            // Drops the ".000" text from each value, so "125.000" shows as "125";
                            // getString throws JSONException when a key is absent, which goes to
                            // the catch below.
                            Init.setText(jsonobject.getString("Init").replace(".000", ""));
                            P_Card.setText(jsonobject.getString("P_Card").replace(".000", ""));
                            P_Credit.setText(jsonobject.getString("P_Credit").replace(".000", ""));
                            P_Cash.setText(jsonobject.getString("P_Cash").replace(".000", ""));
                            RP_Card.setText(jsonobject.getString("RP_Card").replace(".000", ""));
                            RP_Credit.setText(jsonobject.getString("RP_Credit").replace(".000", ""));
                            RP_Cash.setText(jsonobject.getString("RP_Cash").replace(".000", ""));
                            S_Card.setText(jsonobject.getString("S_Card").replace(".000", ""));
                            S_Credit.setText(jsonobject.getString("S_Credit").replace(".000", ""));
                            S_Cash.setText(jsonobject.getString("S_Cash").replace(".000", ""));
                            DisS_Card.setText(jsonobject.getString("DisS_Card").replace(".000", ""));
                            DisS_Credit.setText(jsonobject.getString("DisS_Credit").replace(".000", ""));
                            DisS_Cash.setText(jsonobject.getString("DisS_Cash").replace(".000", ""));
                            RS_Card.setText(jsonobject.getString("RS_Card").replace(".000", ""));
                            RS_Credit.setText(jsonobject.getString("RS_Credit").replace(".000", ""));
                            RS_Cash.setText(jsonobject.getString("RS_Cash").replace(".000", ""));
                            Pay_Card.setText(jsonobject.getString("Pay_Card").replace(".000", ""));
                            Pay_Credit.setText(jsonobject.getString("Pay_Credit").replace(".000", ""));
                            Pay_Cash.setText(jsonobject.getString("Pay_Cash").replace(".000", ""));
                            Rec_Card.setText(jsonobject.getString("Rec_Card").replace(".000", ""));
                            Rec_Credit.setText(jsonobject.getString("Rec_Credit").replace(".000", ""));
                            Rec_Cash.setText(jsonobject.getString("Rec_Cash").replace(".000", ""));
                            CashOut.setText(jsonobject.getString("CashOut").replace(".000", ""));
                            CashIn.setText(jsonobject.getString("CashIn").replace(".000", ""));
                            Total_Card.setText(jsonobject.getString("Total_Card").replace(".000", ""));
                            Total_Credit.setText(jsonobject.getString("Total_Credit").replace(".000", ""));
                            Total_Cash.setText(jsonobject.getString("Total_Cash").replace(".000", ""));
                        }
                    } else {
                        // An empty array is reported the same way as a failed request, and the
                        // figures keep the zeros set by Reset.
                        Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Parse errors and missing keys end here; figures already set by earlier lines of
                // the loop remain.
                Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Runs on every path through onPostExecute, so the progress bar always hides and the
            // button always returns once the task finishes without cancellation.
            progressBar.setVisibility(View.GONE);
            butSearch.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(AccStatementModel... values) {
        }

    }
}
