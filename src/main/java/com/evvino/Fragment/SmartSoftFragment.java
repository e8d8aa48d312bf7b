/*
 * Builds the main menu screen: it binds a set of row layouts, gives each an Arabic or English
 * background, and wires taps to open other activities. Most feature rows first check the shared
 * Constant.UsePharmacyFunctions flag and refuse with a toast when it is 0. The header shows the
 * selected customer's name and the last-update time, with its am/pm marker converted to the chosen
 * language. When that time is missing, a GetInfoTask posts the customer's DBconn to the GetInfo
 * service, stores the first record's LastUpdate in Constant.Info, and then refreshes the label.
 * The logout row blanks the stored passwords before opening the login screen.
 */
package com.evvino.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.AboutActivity;
import com.evvino.AccStatementActivity;
import com.evvino.AccountsActivity;
import com.evvino.CashBalanceActivity;
import com.evvino.ChangePasswordActivity;
import com.evvino.ChequesActivity;
import com.evvino.InvoicesActivity;
import com.evvino.InvoicesItemActivity;
import com.evvino.ItemsActivity;
import com.evvino.Login2_Activity;
import com.evvino.Model.ItemModel;
import com.evvino.ProfitActivity;
import com.evvino.R;
import com.evvino.RequestActivity;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartSoftFragment extends Fragment {

    /**
     * Every row is looked up in onCreateView before setBackground runs, because setBackground
     * calls a method on each one. lin_tax and lin_AccPay get a background but no click listener.
     */
    LinearLayout lin_Account, lin_info, lin_nav_Logout, lin_setting, lin_AccountStatements, lin_Items, lin_sale, lin_invoices_items, lin_Cash,lin_request
            , lin_profit,lin_cheque,lin_tax,lin_AccPay,lin_aboutus,lin_changepassword;

    TextView txtLastUpdate;
    ProgressBar progressBarDate;

    /**
     * Raw reply text, shared between GetInfoTask's callbacks. onPreExecute resets it to empty, so
     * a request that throws before assigning it is handled as an empty reply.
     */
    String json_code;
    /**
     * Parsed reply array; only its first object is read.
     */
    JSONArray jsonArray;
    /**
     * Most recent refresh task. getInfo cancels it before starting a replacement.
     */
    GetInfoTask getInfoTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_smart_soft, null);

        // Writes index 1 into shared Constant state each time this view is created, not only the
        // first time.
        Constant.SelectedFragmentIndex=1;

        lin_Account = (LinearLayout) view.findViewById(R.id.lin_Account);
        lin_info = (LinearLayout) view.findViewById(R.id.lin_info);
        lin_setting = (LinearLayout) view.findViewById(R.id.lin_setting);
        lin_AccountStatements = (LinearLayout) view.findViewById(R.id.lin_AccountStatements);
        lin_Items = (LinearLayout) view.findViewById(R.id.lin_Items);
        lin_Cash = (LinearLayout) view.findViewById(R.id.lin_Cash);
        lin_sale = (LinearLayout) view.findViewById(R.id.lin_sale);
        lin_invoices_items = (LinearLayout) view.findViewById(R.id.lin_invoices_items);
        lin_request = (LinearLayout) view.findViewById(R.id.lin_request);

        lin_cheque = (LinearLayout) view.findViewById(R.id.lin_cheque);
        lin_AccPay = (LinearLayout) view.findViewById(R.id.lin_AccPay);
        lin_profit= (LinearLayout) view.findViewById(R.id.lin_profit);
        lin_tax= (LinearLayout) view.findViewById(R.id.lin_tax);
        // Aboutus
        lin_aboutus= (LinearLayout) view.findViewById(R.id.lin_aboutus);
        lin_changepassword= (LinearLayout) view.findViewById(R.id.lin_changepassword);
        // logout
        lin_nav_Logout = (LinearLayout) view.findViewById(R.id.lin_nav_Logout);


        lin_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other gated rows, the info row ignores the tap silently when pharmacy
                // functions are off, with no toast.
                if (Constant.UsePharmacyFunctions==0) {return;}
                getInfo(v);
            }
        });


        // This and each row below that checks Constant.UsePharmacyFunctions follow one rule: a
        // value of 0 shows the noPharmacySystem toast and returns before any Intent is built, and
        // any other value opens the activity.
        lin_profit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.UsePharmacyFunctions == 0){
                    Toast.makeText(getContext(), getString(R.string.noPharmacySystem), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getContext(), ProfitActivity.class);
                startActivity(intent);
            }
        });

        lin_cheque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.UsePharmacyFunctions == 0){
                    Toast.makeText(getContext(), getString(R.string.noPharmacySystem), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getContext(), ChequesActivity.class);
                startActivity(intent);
            }
        });
        lin_Account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.UsePharmacyFunctions==0){
                    Toast.makeText(getContext(), getString(R.string.noPharmacySystem), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getContext(), AccountsActivity.class);
                startActivity(intent);
            }
        });

        lin_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        lin_AccountStatements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.UsePharmacyFunctions==0){
                    Toast.makeText(getContext(), getString(R.string.noPharmacySystem), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getContext(),AccStatementActivity.class);
                startActivity(intent);
            }
        });

        lin_Items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.UsePharmacyFunctions == 0){
                    Toast.makeText(getContext(), getString(R.string.noPharmacySystem), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getContext(), ItemsActivity.class);
                startActivity(intent);
            }
        });
        lin_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.UsePharmacyFunctions == 0){
                    Toast.makeText(getContext(), getString(R.string.noPharmacySystem), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getContext(), RequestActivity.class);
                startActivity(intent);

            }
        });
        lin_sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.UsePharmacyFunctions == 0){
                    Toast.makeText(getContext(), getString(R.string.noPharmacySystem), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getContext(), InvoicesActivity.class);
                startActivity(intent);
            }
        });
        lin_invoices_items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.UsePharmacyFunctions==0){
                    Toast.makeText(getContext(), getString(R.string.noPharmacySystem), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getContext(), InvoicesItemActivity.class);
                startActivity(intent);
            }
        });
        lin_Cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.UsePharmacyFunctions==0){
                    Toast.makeText(getContext(), getString(R.string.noPharmacySystem), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getContext(), CashBalanceActivity.class);
                startActivity(intent);
            }
        });

        // About and change-password are not gated, so they stay usable when pharmacy functions are
        // off.
        lin_aboutus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AboutActivity.class);
                startActivity(intent);
            }
        });
        lin_changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        lin_nav_Logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear the Password
                SharedPreferences prefs = getContext().getSharedPreferences("AppAgent", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Both keys are overwritten with empty strings rather than removed, so they remain
                // in the AppAgent preferences with empty values.
                editor.putString("Password", "");
                editor.putString("LastValidPassword", "");
                // commit writes synchronously, so the cleared values are saved before the login
                // screen starts.
                editor.commit();

                // The login starts a new task, so Back can't return to the signed-in screens.
                Intent intent = new Intent(getContext(), Login2_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // Must run after all the findViewById calls above, since setBackground calls
        // setBackgroundResource on every row field.
        setBackground();

        TextView txtUserName = (TextView)view.findViewById(R.id.txtUserName);
        txtLastUpdate = (TextView)view.findViewById(R.id.txtLastUpdate);

        //get LastUpdate
        progressBarDate = (ProgressBar)view.findViewById(R.id.progressBarDate);

        // Converts the stored time to the display language. For example, "10:30 pm" shows as
        // "10:30 م" in Arabic, and the else branch maps "م" back to "pm".
        if (Constant.isArabic) {
            txtUserName.setText(Constant.GetSelectedCustomer().UserFullNameA);
            txtLastUpdate.setText(Constant.Info.LastUpdate.replace("am", "ص").replace("pm", "م"));
        }else{
            txtUserName.setText(Constant.GetSelectedCustomer().UserFullName);
            txtLastUpdate.setText(Constant.Info.LastUpdate.replace("ص", "am").replace("م", "pm"));
        }


        // Only when pharmacy functions are on is a stored time trusted or fetched; otherwise the
        // label is replaced by a placeholder.
        if (Constant.UsePharmacyFunctions==1) {

            // An empty value, or any value containing "--", counts as not yet known and starts a
            // fetch. A real value is shown as cached and sends no request.
            if (Constant.Info.LastUpdate.length() == 0 || Constant.Info.LastUpdate.contains("--")) {
                progressBarDate.setVisibility(View.VISIBLE);
                txtLastUpdate.setVisibility(View.GONE);
                getInfoTask = new GetInfoTask();
                // The "" argument is never read by doInBackground.
                getInfoTask.execute("");
            }else{
                progressBarDate.setVisibility(View.GONE);
                txtLastUpdate.setVisibility(View.VISIBLE);
            }
        }else{
            // Overwrites the text set just above, so the stored time is not shown while pharmacy
            // functions are off.
            txtLastUpdate.setText("--/--/----  --:-- --");
            progressBarDate.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Picks lines_bg_ar when Constant.isArabic is set and lines_bg_eng otherwise, and applies it
     * to every bound row, including those without listeners.
     */
    void setBackground() {


        if(Constant.isArabic){
            lin_Items.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_Account.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_info.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_AccountStatements.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_setting.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_Cash.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_sale.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_invoices_items.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_request.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_cheque.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_AccPay.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_profit.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_tax.setBackgroundResource(R.drawable.lines_bg_ar);
            // About us
            lin_aboutus.setBackgroundResource(R.drawable.lines_bg_ar);
            lin_changepassword.setBackgroundResource(R.drawable.lines_bg_ar);
            // Logout
            lin_nav_Logout.setBackgroundResource(R.drawable.lines_bg_ar);
        }else{
            lin_Items.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_Account.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_info.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_AccountStatements.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_setting.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_Cash.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_sale.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_invoices_items.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_request.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_cheque.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_AccPay.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_profit.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_tax.setBackgroundResource(R.drawable.lines_bg_eng);
            // About us
            lin_aboutus.setBackgroundResource(R.drawable.lines_bg_eng);
            lin_changepassword.setBackgroundResource(R.drawable.lines_bg_eng);
            // Logout
            lin_nav_Logout.setBackgroundResource(R.drawable.lines_bg_eng);
        }
    }

    /**
     * The View argument is not used. The spinner replaces the label until the new task's
     * onPostExecute swaps them back. A cancelled AsyncTask does not reach onPostExecute, so only
     * the newest task restores the label.
     */
    public void getInfo(View v) {
        progressBarDate.setVisibility(View.VISIBLE);
        txtLastUpdate.setVisibility(View.GONE);
        if (getInfoTask != null) {
            getInfoTask.cancel(true);
        }

        getInfoTask = new GetInfoTask();
        getInfoTask.execute("");
    }

    /**
     * Result is a message string or null, but onPostExecute does not read it. The ItemModel
     * progress type is never published.
     */
    private class GetInfoTask extends AsyncTask<String, ItemModel, String> {
        // The screen that shows the task's messages, taken when the task is made.
        final Activity activity = getActivity();

        public GetInfoTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears any reply left by an earlier task, because the field is shared with the
            // fragment.
            json_code = "";

        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Returns early if getInfo cancelled this task before it began running.
                if (isCancelled()) {
                    return null;
                }

                try {
                    String[] params = new String[]{"DBconn"};
                    // params and parmvalue are parallel arrays: name i is sent with value i, here
                    // a single DBconn pair taken from the selected customer.
                    String[] parmvalue = new String[]{Constant.GetSelectedCustomer().DBconn.replace("//", "**")};

                    // The service base comes from a string resource, and "GetInfo" is appended to
                    // it below.
                    String WebAgentApp_URL = getResources().getString(R.string.WebAgentApp_URL);
                    if (WebAgentApp_URL.equals("")) {
                        Intent intent = new Intent(getContext(), Login2_Activity.class);
                        startActivity(intent);
                    }


                    // The connection string goes in the POST body, not the URL: every "//" becomes
                    // "**" first. For example, "a//b" is sent as "a**b". Whatever reads this
                    // parameter has to use the same substitution.
                    final String url = WebAgentApp_URL + "GetInfo";

                    post_connection_json connection = new post_connection_json();
                    // Blocks this background thread until the reply arrives.
                    json_code = connection.makePostRequest(url, params, parmvalue);

                } catch (Exception e) {
                    e.printStackTrace();
                    // doInBackground is off the UI thread, so the toast is posted through the
                    // Activity captured at construction. json_code stays empty, so the branch
                    // below posts a second toast.
                    activity.runOnUiThread(() -> Toast.makeText(activity, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }

                try {
                    if (json_code.equals("")) {
                        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        // Returns the resource id as decimal digits, not the message text. The
                        // value is ignored because onPostExecute does not read its argument.
                        return String.valueOf(R.string.msgFaildLogin);
                    } else {
                        // The replacements run in this order. For a plain array reply such as
                        // [{"LastUpdate":"x"}] with no backslashes, the chain gives back the same
                        // text: each quote gains a backslash that the backslash removal then takes
                        // off again.
                        json_code = json_code.replace("\"", "\\\"");
                        json_code = json_code.replace("\"[", "[");
                        json_code = json_code.replace("]\"", "]");
                        json_code = json_code.replace("\\", "");
                        json_code = json_code.replace("\\", "/");

                        // Text that is not a JSON array throws JSONException, which the catch
                        // below turns into the service-unavailable toast.
                        jsonArray = new JSONArray(json_code);
                        if (jsonArray.length()<=0) {
                            // An empty array leaves Constant.Info.LastUpdate unchanged.
                            return getString(R.string.msgNoData);
                        }else{
                            // Checked again just before the shared value is written, so a task
                            // cancelled mid-request does not overwrite what its replacement
                            // stores.
                            if (isCancelled()) {
                                return null;
                            }
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // Only element 0 is used. A missing LastUpdate key throws
                            // JSONException and leaves the stored value as it was.
                            Constant.Info.LastUpdate = jsonObject.getString("LastUpdate");
                        }

                    }
                } catch (JSONException e) {
                    activity.runOnUiThread(() -> Toast.makeText(activity, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }


            } catch (Exception ex) {
                // Catches anything else thrown above, such as runtime exceptions, prints it, and
                // falls through to return null with no toast.
                ex.printStackTrace();
            }

            // The successful path also returns null, so the result alone cannot show whether
            // LastUpdate was updated.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Rereads Constant.Info.LastUpdate whatever the outcome, so after a failure the label
            // shows the value stored before, even if that is empty.
            if (Constant.isArabic) {
                txtLastUpdate.setText(Constant.Info.LastUpdate.replace("am", "ص").replace("pm", "م"));
            }else{
                txtLastUpdate.setText(Constant.Info.LastUpdate.replace("ص", "am").replace("م", "pm"));
            }

            // Reverses what getInfo or onCreateView set up, putting the label back in place of the
            // spinner.
            progressBarDate.setVisibility(View.GONE);
            txtLastUpdate.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }
    }

}
