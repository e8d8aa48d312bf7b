/*
 * Shows a sales dashboard whose date field and branch spinner choose which day and branch to load.
 * FillCashBalance starts GetDashBoardData, which posts to the selected customer's API and copies
 * the parsed numbers into static fields of Constant and InfoModel. setIncome and setCheques then
 * redraw the pie charts, buttons and cheque bar chart from those static fields. The spinner fills
 * only after a Handler poll sees Constant.IsLoadedBranches become true. When
 * Constant.UsePharmacyFunctions is 0, no request is made and the charts are drawn from whatever
 * values Constant already holds.
 */
package com.evvino.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.AdvertiseActivity;
import com.evvino.Login2_Activity;
import com.evvino.Model.AccStatementModel;
import com.evvino.Model.InfoModel;
import com.evvino.R;
import com.evvino.data.ChartBarView;
import com.evvino.data.ChartPieView;
import com.evvino.data.Constant;
import com.evvino.data.PieHelper;
import com.evvino.data.post_connection_json;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view fields are assigned in onCreateView and later read by the task callbacks and chart
 * setters, so those must run only while a view exists.
 */
public class DashboardFragment extends DialogFragment {
    /**
     * Holds the response body between the request and the parsing. As a field rather than a local,
     * it still holds the previous response if a later request throws before assigning it.
     */
    String json_code;
    private TextView textView;
    ProgressBar progressBar;
    ChartBarView barView;
    /**
     * pieView shows the income split, while each of the other four draws a single full slice whose
     * text label carries a count.
     */
    ChartPieView pieView,pie_viewOffer,pie_viewUsers,pie_viewBranches,pie_viewClient;
    JSONArray jsonArray;
    Button viewOffer,btnCash,btnInitCash,btnCredit,btnCard,btnTotal;
    TextView txtLastUpdate,txtUserName;
    ImageView imgHeart;
    View view;

    Spinner spinnerBranch;
    /**
     * Replaced by the customer's branch names once FillBranches sees the branches loaded.
     */
    List<String> ListBranchesName = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_* attributes on the layout root are not
        // applied.
        view = inflater.inflate(R.layout.fragment_dashboard, null);

        //region Initialization
        spinnerBranch = (Spinner) view.findViewById(R.id.spinnerBranch);
        textView = (TextView) view.findViewById(R.id.textView);
        pieView = (ChartPieView) view.findViewById(R.id.pie_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        viewOffer = (Button) view.findViewById(R.id.viewOffer);
        pie_viewOffer = (ChartPieView) view.findViewById(R.id.pie_viewOffer);
        pie_viewUsers = (ChartPieView) view.findViewById(R.id.pie_viewUsers);
        pie_viewBranches = (ChartPieView) view.findViewById(R.id.pie_viewBranches);
        pie_viewClient = (ChartPieView) view.findViewById(R.id.pie_viewClient);
        barView = (ChartBarView) view.findViewById(R.id.bar_view);

        Button Btn = (Button) view.findViewById(R.id.pie_button);
        btnInitCash = (Button) view.findViewById(R.id.btnInitCash);
        btnCash = (Button) view.findViewById(R.id.btnCash);
        btnCard = (Button) view.findViewById(R.id.btnCard);
        btnCredit = (Button) view.findViewById(R.id.btnCredit);
        btnTotal = (Button) view.findViewById(R.id.btnTotal);
        txtLastUpdate = (TextView) view.findViewById(R.id.txtLastUpdate);
        imgHeart = (ImageView) view.findViewById(R.id.imgHeart);
        txtUserName = (TextView) view.findViewById(R.id.txtUserName);



        // edt_datefrom is declared further down, in the Cash Balance region, together with the
        // picker dialog.
        this.edt_datefrom = (EditText) view.findViewById(R.id.edt_datefrom);
        // The listener below captures this Calendar and never updates it, so the picker always
        // opens on the day the view was created rather than on the last picked date.
        final Calendar c = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // Prefills the yyyy/MM/dd form, ten characters, after passing it through
        // Constant.RemoveArabicNumbers; the TextWatcher is not attached yet, so this does not
        // start a load.
        edt_datefrom.setText(Constant.RemoveArabicNumbers(dateFormat.format(c.getTime())));
        edt_datefrom.setText(edt_datefrom.getText());

       //endregion

        //region edt_datefrom
        edt_datefrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field only opens a dialog, so the soft keyboard that focus may have raised
                // is hidden first.
                hideKeyboard();

                // Launch Date Picker Dialog
                datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                hideKeyboard();
                                // Display Selected date in EditText
                                monthOfYear = monthOfYear+1;
                                String month = String.valueOf(monthOfYear);
                                String day = String.valueOf(dayOfMonth);
                                if(monthOfYear< 10){
                                    month = "0" + month;
                                }
                                if(dayOfMonth< 10){
                                    day = "0" + day;
                                }
                                edt_datefrom.setText(year+"/"+month+"/"+day);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("Select Date From");
                datePickerDialog.show();
            }
        });
        // Moving focus into the field, not only tapping it, opens the same picker, so the text is
        // never typed by hand.
        edt_datefrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    edt_datefrom.performClick();
                    hideKeyboard();
                }
            }
        });
        edt_datefrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.equals("")) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a complete ten-character date starts a reload, and with pharmacy functions
                // off nothing happens. clearFocus lets a later focus change reopen the picker
                // through the focus listener.
                if (Constant.UsePharmacyFunctions==0){
                } else {
                    if(edt_datefrom.getText().length() == 10) {
                        edt_datefrom.clearFocus();
                        FillCashBalance();
                    }
                }
            }
        });
        //endregion

        //region btnInitCash, btnCash ,btnCard, btnCredit, btnTotal
        btnInitCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each index is a position in the slice list built by setIncome, where slices are
                // added in the order cash, card, credit and only for positive totals; -1 selects
                // no slice.
                pieView.selectedPie(-1);
            }
        });

        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pieView.selectedPie(0);
            }
        });
        btnCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pieView.selectedPie(1);
            }
        });
        btnCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pieView.selectedPie(2);
            }
        });

        btnTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pieView.selectedPie(-1);
            }
        });
        //endregion

        FillBranches();

        // Tapping the last-update text or the heart icon acts as a manual refresh of the same
        // load.
        txtLastUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.UsePharmacyFunctions==0){
                } else {
                    FillCashBalance();
                }
            }
        });
        imgHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.UsePharmacyFunctions==0){
                } else {
                    FillCashBalance();
                }
            }
        });
        return view;
    }

    /**
     * Created with the fragment on the main thread, so its Runnables run on the UI thread and may
     * touch the spinner directly.
     */
    final Handler handler = new Handler();
    /**
     * Checks first after 2000 ms and then every 1000 ms until Constant.IsLoadedBranches is true.
     * When the name list has exactly two entries, the first is dropped and one item is left.
     * Setting the adapter makes the Spinner report its first item through onItemSelected, and that
     * callback triggers the first load. An empty list produces no selection event, which is why
     * FillCashBalance is then called directly.
     */
    private void FillBranches() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Retry every second until the branches are loaded
                if(Constant.IsLoadedBranches == false){
                    handler.postDelayed(this, 1000);
                } else {
                    ListBranchesName = Constant.GetSelectedCustomer().getBranchesName(true,true);
                    if(ListBranchesName.size() == 2){
                        ListBranchesName.remove(0);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),R.layout.spinner_item, ListBranchesName);
                    spinnerBranch.setAdapter(adapter);

                    spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                            if (Constant.UsePharmacyFunctions==0){
                            } else {
                                // Maps the shown name back to the branch number and keeps it in
                                // Constant, where doInBackground reads it for the BranchId query
                                // parameter.
                                Constant.SelectedDashboardBranchId = Constant.GetSelectedCustomer().getBranchesSmartOrderNo(spinnerBranch.getSelectedItem().toString());
                                FillCashBalance();
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parentView) {
                        }
                    });
                    if(ListBranchesName.size() == 0){
                        FillCashBalance();
                    }
                }
            }
        }, 2000);
    }

    /**
     * Removing every pending Runnable stops the branch retry loop from filling the spinner of a
     * dead view. A cancelled AsyncTask skips onPostExecute, so charts that are gone are not
     * redrawn.
     */
    @Override
    public void onDestroyView() {
        // The branches wait and the load belong to this view; a new view starts them again.
        handler.removeCallbacksAndMessages(null);
        if (getDashBoardDataTask != null) getDashBoardDataTask.cancel(true);
        super.onDestroyView();
    }

    /**
     * The buttons show amounts rounded to three decimals, and the Total button includes initial
     * cash while the pie uses only cash, card and credit. When those three sum to zero or less,
     * one full slice labelled "0" is drawn with a text label instead of percentages.
     */
    private void setIncome(ChartPieView chartPieView) {
        ArrayList<PieHelper> pieHelperList = new ArrayList<>();
        btnInitCash.setText(getString(R.string.Initial_Cash)+"  "+String.valueOf(Constant.roundAvoid(Constant.Initial_Cash, 3)));
        btnCash.setText(getString(R.string.Cash)+"  "+String.valueOf(Constant.roundAvoid(Constant.Total_Cash, 3)));
        btnCard.setText(getString(R.string._card)+"  "+String.valueOf(Constant.roundAvoid(Constant.Total_Card, 3)));
        btnCredit.setText(getString(R.string.Credit_)+"  "+String.valueOf(Constant.roundAvoid(Constant.Total_Credit, 3)));
        btnTotal.setText(getString(R.string.total)+"  "+String.valueOf(Constant.roundAvoid(Constant.Initial_Cash + Constant.Total_Cash + Constant.Total_Card + Constant.Total_Credit, 3)));
        if(Constant.Total_Cash + Constant.Total_Card + Constant.Total_Credit <= 0){
            ArrayList<PieHelper> pieHelperList1 = new ArrayList<>();
            pieHelperList1.add(new PieHelper(100,"0",Color.parseColor("#ea2229")));
            chartPieView.showPercentLabel(false);
            chartPieView.showTextLabel(true);
            chartPieView.setDate(pieHelperList1);
        }else {
            chartPieView.showPercentLabel(true);
            chartPieView.showTextLabel(false);
            ArrayList<PieHelper> pieHelperList1 = new ArrayList<>();
            if (Constant.Total_Cash > 0) {
                // Each slice is its share of cash plus card plus credit; for example, cash 60,
                // card 30 and credit 10 give slices of 60, 30 and 10 percent.
                float pers1 = Float.valueOf(String.valueOf((Constant.Total_Cash / (Constant.Total_Cash + Constant.Total_Card + Constant.Total_Credit)) * 100));
                pieHelperList1.add(new PieHelper(pers1, "", Color.parseColor("#99CC00")));
            }
            if (Constant.Total_Card > 0) {
                float pers2 = Float.valueOf(String.valueOf((Constant.Total_Card / (Constant.Total_Cash + Constant.Total_Card + Constant.Total_Credit)) * 100));
                pieHelperList1.add(new PieHelper(pers2, "", Color.parseColor("#33B5E5")));
            }
            if (Constant.Total_Credit > 0) {
                float pers3 = Float.valueOf(String.valueOf((Constant.Total_Credit / (Constant.Total_Cash + Constant.Total_Card + Constant.Total_Credit)) * 100));
                pieHelperList1.add(new PieHelper(pers3, "", Color.parseColor("#FFBB33")));
            }
            chartPieView.setDate(pieHelperList1);
            // The listener is set only when there are real slices, and it reports the tapped index
            // in textView.
            chartPieView.setOnPieClickListener(new ChartPieView.OnPieClickListener() {
                @Override
                public void onPieClick(int position) {
                    if (position != -1) {
                        textView.setText(position + " selected");
                    } else {
                        textView.setText("No selected pie");
                    }
                }
            });
        }
        // Highlights the first slice once the data is set, whether that is a real slice or the
        // single placeholder.
        chartPieView.selectedPie(0);
        // The am and pm markers in the last-update text are swapped for Arabic marks or back, to
        // match the current language.
        if (Constant.isArabic){
            txtUserName.setText(Constant.GetSelectedCustomer().UserFullNameA);
            txtLastUpdate.setText(InfoModel.LastUpdate.replace("am","ص").replace("pm","م"));
        } else {
            txtUserName.setText(Constant.GetSelectedCustomer().UserFullName);
            txtLastUpdate.setText(InfoModel.LastUpdate.replace("ص","am").replace("م","pm"));
        }
        // An empty value, or one containing "--", is shown as today's date in yyyy/MM/dd form
        // instead.
        if (InfoModel.LastUpdate.isEmpty()||InfoModel.LastUpdate.contains("--")){
            final Calendar c = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            String strDate = Constant.RemoveArabicNumbers(dateFormat.format(c.getTime()));
            if(Constant.isArabic){
                txtLastUpdate.setText(strDate.replace("am", "ص").replace("pm", "م"));
            }else {
                txtLastUpdate.setText(strDate.replace("ص", "am").replace("م", "pm"));
            }
        }

        // Each count chart is one full slice with its value shown as the text label. The offer
        // chart ignores touches, so only the viewOffer button opens AdvertiseActivity.
        ArrayList<PieHelper> pieHelperList1Offer = new ArrayList<>();
        pieHelperList1Offer.add(new PieHelper(100, Constant.NewAdvertiseCount, Color.parseColor("#E64A19")));
        pie_viewOffer.showPercentLabel(false);
        pie_viewOffer.showTextLabel(true);
        pie_viewOffer.setDate(pieHelperList1Offer);
        pie_viewOffer.setOnTouchListener(null);
        pie_viewOffer.setClickable(false);
        viewOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AdvertiseActivity.class);
                startActivity(intent);
            }
        });

        ArrayList<PieHelper> pieHelperList1Users = new ArrayList<>();
        pieHelperList1Users.add(new PieHelper(100, String.valueOf(Constant.UsersCount), Color.parseColor("#AA66CC")));
        pie_viewUsers.showPercentLabel(false);
        pie_viewUsers.showTextLabel(true);
        pie_viewUsers.setDate(pieHelperList1Users);

        ArrayList<PieHelper> pieHelperList1Branches = new ArrayList<>();
        pieHelperList1Branches.add(new PieHelper(100, String.valueOf(Constant.GetSelectedCustomer().getBranchesCount()), Color.parseColor("#FFBB33")));
        pie_viewBranches.showPercentLabel(false);
        pie_viewBranches.showTextLabel(true);
        pie_viewBranches.setDate(pieHelperList1Branches);

        ArrayList<PieHelper> pieHelperList1Client = new ArrayList<>();
        pieHelperList1Client.add(new PieHelper(100, String.valueOf(Constant.ClientCount), Color.parseColor("#99CC00")));
        pie_viewClient.showPercentLabel(false);
        pie_viewClient.showTextLabel(true);
        pie_viewClient.setDate(pieHelperList1Client);
    }
    /**
     * Draws five cheque slots from the static fields, where an empty date is shown as "--/--" and
     * the amounts form a second label row. Bar heights are truncated to int, and a zero amount
     * becomes 1 so its bar stays visible. The scale maximum is the largest amount above zero,
     * truncated, and is 0 when none is positive. For example, amounts 0, 250.7 and 100 give
     * heights 1, 250 and 100 with a maximum of 250.
     */
    private void setCheques(ChartBarView barView) {
        ArrayList<String> bottomTextList = new ArrayList<>();
        bottomTextList.add(Constant.ChequeDT1.isEmpty() ? "--/--" : Constant.ChequeDT1);
        bottomTextList.add(Constant.ChequeDT2.isEmpty() ? "--/--" : Constant.ChequeDT2);
        bottomTextList.add(Constant.ChequeDT3.isEmpty() ? "--/--" : Constant.ChequeDT3);
        bottomTextList.add(Constant.ChequeDT4.isEmpty() ? "--/--" : Constant.ChequeDT4);
        bottomTextList.add(Constant.ChequeDT5.isEmpty() ? "--/--" : Constant.ChequeDT5);
        barView.setBottomTextList(bottomTextList);
        ArrayList<String> bottomTextList2 = new ArrayList<>();
        bottomTextList2.add(String.valueOf(Constant.ChequeAmount1));
        bottomTextList2.add(String.valueOf(Constant.ChequeAmount2));
        bottomTextList2.add(String.valueOf(Constant.ChequeAmount3));
        bottomTextList2.add(String.valueOf(Constant.ChequeAmount4));
        bottomTextList2.add(String.valueOf(Constant.ChequeAmount5));
        barView.setBottomTextList2(bottomTextList2);
        ArrayList<Integer> heightList = new ArrayList<>();
        heightList.add((int) (Constant.ChequeAmount1==0? 1 : Constant.ChequeAmount1));
        heightList.add((int) (Constant.ChequeAmount2==0? 1 : Constant.ChequeAmount2));
        heightList.add((int) (Constant.ChequeAmount3==0? 1 : Constant.ChequeAmount3));
        heightList.add((int) (Constant.ChequeAmount4==0? 1 : Constant.ChequeAmount4));
        heightList.add((int) (Constant.ChequeAmount5==0? 1 : Constant.ChequeAmount5));
        int maxValue = 0;
        if(Constant.ChequeAmount1 > 0){
            maxValue = (int)Constant.ChequeAmount1;
        }
        if(Constant.ChequeAmount2 > maxValue) {
            maxValue = (int)Constant.ChequeAmount2;
        }
        if(Constant.ChequeAmount3 > maxValue) {
            maxValue = (int)Constant.ChequeAmount3;
        }
        if(Constant.ChequeAmount4 > maxValue){
            maxValue = (int)Constant.ChequeAmount4;
        }
        if(Constant.ChequeAmount5 > maxValue){
            maxValue = (int)Constant.ChequeAmount5;
        }
        barView.setDataList(heightList, maxValue);
    }

    //region Cash Balance
    EditText edt_datefrom;
    DatePickerDialog datePickerDialog;

    /**
     * Only the most recent task is kept here, and that is the one onDestroyView cancels; each call
     * to FillCashBalance starts a new task.
     */
    GetDashBoardData getDashBoardDataTask = null;
    /**
     * With pharmacy functions off, the charts are redrawn at once from the current Constant values
     * and a notice is shown. Otherwise a background load starts if a network is available.
     */
    public void FillCashBalance() {
        if (Constant.UsePharmacyFunctions==0) {
            progressBar.setVisibility(View.GONE);
            txtLastUpdate.setVisibility(View.VISIBLE);
            setIncome(pieView);
            setCheques(barView);
            Toast.makeText(getContext(), getString(R.string.noPharmacySystem), Toast.LENGTH_SHORT).show();
        }else{
            if (!Constant.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
            } else {
                getDashBoardDataTask = new GetDashBoardData(getContext());
                // The argument is not read by doInBackground.
                getDashBoardDataTask.execute("");
            }
        }
    }
    //endregion
    private class GetDashBoardData extends AsyncTask<String, AccStatementModel, String> {
        /**
         * Cast to Activity to post toasts from the worker thread, so the Context passed in must be
         * an Activity.
         */
        private Context mContext;
        private String SelectedDateFrom = "";
        private String SelectedDateTo = "";
        private int  cntall;

        public GetDashBoardData(Context c) {
            this.mContext = c;
        }
        /**
         * Runs on the UI thread, which is why the EditText is read here rather than in
         * doInBackground. Removing the slashes turns yyyy/MM/dd into yyyyMMdd, and from and to are
         * set equal, so a single day is queried.
         */
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            txtLastUpdate.setVisibility(View.GONE);

            final Calendar c = Calendar.getInstance();
            if (edt_datefrom.getText().length()<=0){
                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                edt_datefrom.setText(Constant.RemoveArabicNumbers(dateFormat.format(c.getTime())));
                edt_datefrom.setText(edt_datefrom.getText());
            }

            SelectedDateFrom = Constant.RemoveArabicNumbers(edt_datefrom.getText().toString().replace("/",""));
            SelectedDateTo =  SelectedDateFrom;

            super.onPreExecute();
        }

        /**
         * Builds the request, posts it, unescapes the reply and copies each field into Constant
         * and InfoModel. The returned string is not used by onPostExecute, so every path ends in a
         * redraw from the static fields.
         */
        @Override
        protected String doInBackground(String... urls) {
            if (this.isCancelled()){
                return null;
            }

            try {
                try {
                    String[] paramNames = new String[]{"DBconn"};
                    // The connection string goes in the POST body with each "//" written as "**",
                    // while the dates and branch travel in the query string.
                    String[] paramValues = new String[]{Constant.GetSelectedCustomer().DBconn.replace("//", "**")};
                    String full_url = Constant.GetSelectedCustomer().APIDomain;
                    // An empty APIDomain opens Login2_Activity.
                    if(full_url.equals("")){
                        Intent intent = new Intent(getContext(), Login2_Activity.class);
                        startActivity(intent);
                    }
                    // The result has the form APIDomain +
                    // "GetDashBoardData?&FromDate=yyyyMMdd&ToDate=yyyyMMdd&UserId=-1&BranchId=" +
                    // the branch number stored by the spinner.
                    full_url = full_url + "GetDashBoardData" + "?" + "&FromDate=" + SelectedDateFrom + "&ToDate=" + SelectedDateTo
                            + "&UserId=-1"
                            + "&BranchId=" + Constant.SelectedDashboardBranchId;
                    post_connection_json psj = new post_connection_json();
                    json_code = psj.makePostRequest(full_url, paramNames, paramValues);
                } catch (Exception e) {
                    e.printStackTrace();

                    ((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, R.string.msgServiceisnotavailable,
                            Toast.LENGTH_SHORT).show());
                }
                try {
                    if (json_code.equals("")) {
                        ((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        return String.valueOf(R.string.msgFaildLogin);
                    }

                    // The reply is a quoted JSON string holding an array. Quotes are escaped, the
                    // quotes next to the brackets are removed, and then every backslash is
                    // dropped. For example, "[{\"Total_Card\":5}]" ends as [{"Total_Card":5}].
                    json_code = json_code.replace("\"", "\\\"");
                    json_code = json_code.replace("\"[", "[");
                    json_code = json_code.replace("]\"", "]");
                    json_code = json_code.replace("\\", "");
                    json_code = json_code.replace("\\", "/");

                    jsonArray = new JSONArray(json_code);

                    // Every object overwrites the same static fields, so with several objects the
                    // values of the last one remain. A missing key throws JSONException after the
                    // fields before it have already been updated.
                    cntall = jsonArray.length();
                    if (cntall > 0) {
                        for (int i = 0; i < cntall; i++) {
                            if (isCancelled()){
                                return null;
                            }

                            JSONObject c = jsonArray.getJSONObject(i);
                            Constant.Total_Card = c.getDouble("Total_Card");
                            Constant.Total_Credit = c.getDouble("Total_Credit");
                            Constant.Total_Cash = c.getDouble("Total_Cash");
                            Constant.Total_Cash = c.getDouble("Total_Cash");
                            Constant.Initial_Cash = c.getInt("Init");
                            Constant.UsersCount = c.getInt("UsersCount");
                            Constant.ChequeAmount1 = c.getDouble("ChequeAmount1");
                            Constant.ChequeDT1 = c.getString("ChequeDT1");
                            Constant.ChequeDate1 = c.getString("ChequeDate1");
                            Constant.ChequeAmount2 = c.getDouble("ChequeAmount2");
                            Constant.ChequeDT2 = c.getString("ChequeDT2");
                            Constant.ChequeDate2 = c.getString("ChequeDate2");
                            Constant.ChequeAmount3 = c.getDouble("ChequeAmount3");
                            Constant.ChequeDT3 = c.getString("ChequeDT3");
                            Constant.ChequeDate3 = c.getString("ChequeDate3");
                            Constant.ChequeAmount4 = c.getDouble("ChequeAmount4");
                            Constant.ChequeDT4 = c.getString("ChequeDT4");
                            Constant.ChequeDate4 = c.getString("ChequeDate4");
                            Constant.ChequeAmount5 = c.getDouble("ChequeAmount5");
                            Constant.ChequeDT5 = c.getString("ChequeDT5");
                            Constant.ChequeDate5 = c.getString("ChequeDate5");
                            InfoModel.LastUpdate = c.getString("LastUpdate");
                            Constant.ClientCount = c.getInt("ClientCount");
                       }
                    } else {
                        // An empty array leaves all static values as they were, so the redraw
                        // shows the previous figures.
                        return getString(R.string.msgNoData);
                    }
                } catch (JSONException e) {
                    ((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
            }
            return null;
        }

        /**
         * Runs on the UI thread after every finished task, whatever it returned, hiding the
         * spinner and redrawing both charts.
         */
        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            txtLastUpdate.setVisibility(View.VISIBLE);
            setIncome(pieView);
            setCheques(barView);

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(AccStatementModel... accStatementModel) {
        }
    }

    /**
     * The null check covers calls made before a view is inflated, and the token comes from
     * getView, so the call needs the fragment attached.
     */
    private void hideKeyboard() {
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }
}
