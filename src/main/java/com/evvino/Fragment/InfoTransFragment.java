/*
 * Shows a status screen of record counts and a last-update time for the selected customer, fetched
 * from that customer's web API. onCreateView binds the text views, shows the cached update time,
 * then calls FillInfo, which hides the content behind a progress bar and starts a GetInfoTask. The
 * task posts the customer's connection string to the API domain plus "GetInfo", reshapes the reply
 * and copies the first JSON object's fields into the shared Constant.Info store. onPostExecute
 * then fills the views from Constant.Info on the UI thread, so the store, not the task's return
 * value, carries the data between threads.
 */
package com.evvino.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Login2_Activity;
import com.evvino.Model.ItemModel;
import com.evvino.R;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns at most one running fetch at a time through getInfoTask; views are bound in onCreateView,
 * so FillInfo must not run before it.
 */
public class InfoTransFragment extends Fragment {
    /**
     * Kept so a new FillInfo call can cancel the fetch still in flight before starting another.
     */
    GetInfoTask getInfoTask = null;
    ProgressBar progressBarDate;
    LinearLayout liner;
    /**
     * Each view shows the Constant.Info value of the same name, except DifD_Sales and DifSales,
     * which show the two Diff_ counts; Transmony is bound to the layout id spelled Transmoney.
     */
    TextView  LastUpdate, Invoices, Details, Purchases, Sales, ReturnPurchase
            , Returnsales, Dispose, Init, Input, Output, D_Purchases , D_Sales, D_ReturnPurchase
            , D_Returnsales, D_Dispose, D_Init, D_Input, D_Output, JournalHeader, JournalDetails
            , P_Cheques, R_Cheques, Transmony, Users, Items, ItemQty, ItemCode, Receipt, Payment
            , Accounts, Descreptions, DRequest, Generics, Info, Inventory , DifD_Sales, DifSales;
    SwipeRefreshLayout refresh;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_trans, null);

        progressBarDate = view.findViewById(R.id.progressBarDate);
        LastUpdate = view.findViewById(R.id.LastUpdate);
        liner = view.findViewById(R.id.liner);
        // Shows the value left from an earlier fetch right away, before the new request answers.
        LastUpdate.setText(Constant.Info.LastUpdate);

        Invoices = view.findViewById(R.id.Invoices);
        Details = view.findViewById(R.id.Details);
        Purchases = view.findViewById(R.id.Purchases);
        Sales = view.findViewById(R.id.Sales);
        ReturnPurchase = view.findViewById(R.id.ReturnPurchase);
        Returnsales = view.findViewById(R.id.Returnsales);
        Dispose = view.findViewById(R.id.Dispose);
        Init = view.findViewById(R.id.Init);
        Input = view.findViewById(R.id.Input);
        Output = view.findViewById(R.id.Output);
        D_Purchases = view.findViewById(R.id.D_Purchases);
        D_Sales = view.findViewById(R.id.D_Sales);
        D_ReturnPurchase = view.findViewById(R.id.D_ReturnPurchase);
        D_Returnsales = view.findViewById(R.id.D_Returnsales);
        D_Dispose = view.findViewById(R.id.D_Dispose);
        D_Init = view.findViewById(R.id.D_Init);
        D_Input = view.findViewById(R.id.D_Input);
        D_Output = view.findViewById(R.id.D_Output);
        JournalHeader = view.findViewById(R.id.JournalHeader);
        JournalDetails = view.findViewById(R.id.JournalDetails);
        P_Cheques = view.findViewById(R.id.P_Cheques);
        R_Cheques = view.findViewById(R.id.R_Cheques);
        Transmony = view.findViewById(R.id.Transmoney);
        Users = view.findViewById(R.id.Users);
        Items = view.findViewById(R.id.Items);
        ItemQty = view.findViewById(R.id.ItemQty);
        ItemCode = view.findViewById(R.id.ItemCode);
        Receipt = view.findViewById(R.id.Receipt);
        Payment = view.findViewById(R.id.Payment);
        Accounts = view.findViewById(R.id.Accounts);
        Descreptions = view.findViewById(R.id.Descreptions);
        DRequest = view.findViewById(R.id.DRequest);
        Generics = view.findViewById(R.id.Generics);
        Info = view.findViewById(R.id.Info);
        Inventory = view.findViewById(R.id.Inventory);

        DifD_Sales = view.findViewById(R.id.DifD_Sales);
        DifSales = view.findViewById(R.id.DifSales);

        // A fresh fetch runs every time the view is rebuilt, such as on returning to this
        // fragment.
        FillInfo();
        return view;
    }

    /**
     * Call only after onCreateView has bound progressBarDate and liner, or these lines hit null
     * fields.
     */
    public void FillInfo() {
        progressBarDate.setVisibility(View.VISIBLE);
        liner.setVisibility(View.GONE);
        if (getInfoTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task
            // will not redraw the views over the new one.
            getInfoTask.cancel(true);
        }
        getInfoTask = new GetInfoTask();
        // The "" argument is ignored; doInBackground reads its inputs from Constant instead.
        getInfoTask.execute("");
    }

    /**
     * Runs the request and parsing off the UI thread; the result string is passed only to the
     * superclass, so the screen always redraws from Constant.Info whether the fetch worked or not.
     */
    public class GetInfoTask extends AsyncTask<String, ItemModel, String> {
        /**
         * Reset to "" in onPreExecute, so an empty value after the request means no reply arrived.
         */
        String json_code;
        JSONArray jsonArray;
        // The screen that shows the task's messages, taken when the task is made.
        final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            json_code = "";
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Stops early if FillInfo already replaced this task before it began.
                if (isCancelled()) return null;
                try {
                    String[] paramName = {"DBconn"};
                    String[] paramValue = {Constant.GetSelectedCustomer().DBconn.replace("//", "**")};
                    String APIDomain = Constant.GetSelectedCustomer().APIDomain;
                    // With no API domain set, the login screen is opened.
                    if(APIDomain.equals("")){
                        Intent intent = new Intent(getContext(), Login2_Activity.class);
                        startActivity(intent);
                    }

                    // The connection string goes in the POST body, each "//" sent as "**". For
                    // example, "a//b" goes out as "a**b".
                    String Url =  APIDomain + "GetInfo";
                    post_connection_json c = new post_connection_json();
                    // The reply text lands in json_code; if this throws, json_code stays "" and
                    // the check below ends the task.
                    json_code = c.makePostRequest(Url, paramName,
                            paramValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(() -> Toast.makeText(activity, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }
                try {
                    if (json_code.equals("")) {
                        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        // Returning here skips parsing, so onPostExecute redraws the previous
                        // Constant.Info values.
                        return String.valueOf(R.string.msgFaildLogin);
                    }


                    // strip the quotes around embedded arrays and drop escape backslashes
                    json_code = json_code.replace("\"", "\\\"");
                    // After the quotes were escaped above, a quote before "[" sits after a
                    // backslash; this drops the quote, and the backslash removal below clears what
                    // is left, so "[1,2] becomes [1,2].
                    json_code = json_code.replace("\"[", "[");
                    json_code = json_code.replace("]\"", "]");
                    // Removing every backslash turns the escaped quotes back into plain quotes,
                    // and also drops any backslash the server sent.
                    json_code = json_code.replace("\\", "");
                    json_code = json_code.replace("\\", "/");




                    // The reply must be a JSON array; only its first object is read, and an empty
                    // array is reported as no data.
                    jsonArray = new JSONArray(json_code);
                    if (jsonArray.length() > 0) {
                        // Checked again so a replaced task does not overwrite the shared store.
                        if (isCancelled()) return null;
                        // getString throws JSONException on a missing key; fields written before
                        // that key keep their new values and the rest keep the old ones, so the
                        // screen can show a mix.
                        JSONObject c = jsonArray.getJSONObject(0);
                        Constant.Info.LastUpdate    =c.getString("LastUpdate");
                        Constant.Info.Invoices =c.getString("Invoices");
                        Constant.Info.Details=c.getString("Details");
                        Constant.Info.Purchases=c.getString("Purchases");
                        Constant.Info.Sales=c.getString("Sales");
                        Constant.Info.ReturnPurchase=c.getString("ReturnPurchase");
                        Constant.Info.Returnsales=c.getString("Returnsales");
                        Constant.Info.Dispose=c.getString("Dispose");
                        Constant.Info.Init=c.getString("Init");
                        Constant.Info.Input=c.getString("Input");
                        Constant.Info.Output=c.getString("Output");
                        Constant.Info.D_Purchases=c.getString("D_Purchases");
                        Constant.Info.D_Sales=c.getString("D_Sales");
                        Constant.Info.D_ReturnPurchase=c.getString("D_ReturnPurchase");
                        Constant.Info.D_Returnsales=c.getString("D_Returnsales");
                        Constant.Info.D_Dispose=c.getString("D_Dispose");
                        Constant.Info.D_Init=c.getString("D_Init");
                        Constant.Info.D_Input=c.getString("D_Input");
                        Constant.Info.D_Output=c.getString("D_Output");
                        Constant.Info.Items=c.getString("Items");
                        Constant.Info.ItemQty=c.getString("ItemQty");
                        Constant.Info.ItemCode=c.getString("ItemCode");
                        Constant.Info.JournalHeader=c.getString("JournalHeader");
                        Constant.Info.JournalDetails=c.getString("JournalDetails");
                        Constant.Info.P_Cheques=c.getString("P_Cheques");
                        Constant.Info.R_Cheques=c.getString("R_Cheques");
                        Constant.Info.Transmony=c.getString("Transmony");
                        Constant.Info.Users=c.getString("Users");
                        Constant.Info.Receipt=c.getString("Receipt");
                        Constant.Info.Payment=c.getString("Payment");
                        Constant.Info.Accounts=c.getString("Accounts");
                        Constant.Info.AccountStatementTrans=c.getString("AccountStatementTrans");
                        Constant.Info.Descreptions=c.getString("Descreptions");
                        Constant.Info.DRequest=c.getString("DRequest");
                        Constant.Info.Generics=c.getString("Generics");
                        Constant.Info.Info=c.getString("Info");
                        Constant.Info.Inventory=c.getString("Inventory");

                        Constant.Info.Diff_SalesDInvoicesCount=c.getString("Diff_SalesDInvoicesCount");
                        Constant.Info.Diff_SalesInvoicesCount=c.getString("Diff_SalesInvoicesCount");
                    } else {
                        return getString(R.string.msgNoData);
                    }
                } catch (JSONException e) {
                    activity.runOnUiThread(() -> Toast.makeText(activity, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {

            // Swaps the meridiem text to match the app language, for example "10:30 am" becomes
            // "10:30 ص" in Arabic and back again otherwise.
            if (Constant.isArabic) {
                LastUpdate.setText(Constant.Info.LastUpdate.replace("am", "ص").replace("pm", "م"));
            }else{
                LastUpdate.setText(Constant.Info.LastUpdate.replace("ص","am").replace("م","pm"));
            }
            Invoices.setText(Constant.Info.Invoices);
            Details.setText(Constant.Info.Details);
            Purchases.setText(Constant.Info.Purchases);
            Sales.setText(Constant.Info.Sales);
            ReturnPurchase.setText(Constant.Info.ReturnPurchase);
            Returnsales.setText(Constant.Info.Returnsales);
            Dispose.setText(Constant.Info.Dispose);
            Init.setText(Constant.Info.Init);
            Input.setText(Constant.Info.Input);
            Output.setText(Constant.Info.Output);
            D_Purchases.setText(Constant.Info.D_Purchases);
            D_Sales.setText(Constant.Info.D_Sales);
            D_ReturnPurchase.setText(Constant.Info.D_ReturnPurchase);
            D_Returnsales.setText(Constant.Info.D_Returnsales);
            D_Dispose.setText(Constant.Info.D_Dispose);
            D_Init.setText(Constant.Info.D_Init);
            D_Input.setText(Constant.Info.D_Input);
            D_Output.setText(Constant.Info.D_Output);
            JournalHeader.setText(Constant.Info.JournalHeader);
            JournalDetails.setText(Constant.Info.JournalDetails);
            P_Cheques.setText(Constant.Info.P_Cheques);
            R_Cheques.setText(Constant.Info.R_Cheques);
            Transmony.setText(Constant.Info.Transmony);
            Users.setText(Constant.Info.Users);
            Items.setText(Constant.Info.Items);
            ItemQty.setText(Constant.Info.ItemQty);
            ItemCode.setText(Constant.Info.ItemCode);
            Receipt.setText(Constant.Info.Receipt);
            Payment.setText(Constant.Info.Payment);
            Accounts.setText(Constant.Info.Accounts);
            Descreptions.setText(Constant.Info.Descreptions);
            DRequest.setText(Constant.Info.DRequest);
            Generics.setText(Constant.Info.Generics);
            Info.setText(Constant.Info.Info);
            Inventory.setText(Constant.Info.Inventory);

            DifD_Sales.setText(Constant.Info.Diff_SalesDInvoicesCount);
            DifSales.setText(Constant.Info.Diff_SalesInvoicesCount);


            // Only now is the content shown again, replacing the progress bar that FillInfo turned
            // on.
            progressBarDate.setVisibility(View.GONE);
            liner.setVisibility(View.VISIBLE);

            super.onPostExecute(msg);
        }
    }



}
