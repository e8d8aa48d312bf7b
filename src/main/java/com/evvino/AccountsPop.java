/*
 * Dialog that lets the user search accounts page by page and pick one for the host activity. A
 * search, refresh or the first click in onCreateView clears items and the page counters.
 * FillAccounts then starts a GetAccounts task, which appends rows as they are parsed and requests
 * later pages when the list is scrolled to its end. Requests go to the agent URL from resources,
 * with no POST parameters. After a page loads, tapping a row passes the AccountModel to the host
 * through Commmunicator, stores its AccountName in Constant.objInvoicesModelSearch and dismisses
 * the dialog.
 */
package com.evvino;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.AccountsAdapter;
import com.evvino.Model.AccountModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountsPop extends DialogFragment implements View.OnClickListener
{
    /**
     * Host activity, set in onAttach; it receives the chosen account.
     */
    Commmunicator commmunicator;
    public AccountModel objItem;
    View form;
    LayoutInflater inflater = null;

    /**
     * The activity that shows this dialog must implement this, or the cast in onAttach throws
     * ClassCastException.
     */
    interface Commmunicator
    {

        public void onDialogMessage(AccountModel accobj);
    }


    private ProgressBar progressBar;
    GetAccounts myTask = null;
    public static String KEY_FRIEND = "AccountModel";
    private View parent_view;
    SwipeRefreshLayout str;

    EditText edt_Code;
    EditText edt_Name;
    EditText edt_MainName;
    TextView edt_Count;
    Spinner spinnerAccountType;

    private ListView listview;
    private List<AccountModel> items = new ArrayList<>();
    private String json_code;
    private JSONArray jsonArray;
    /**
     * Static and replaced after every search, refresh and finished page; the row-click listener
     * lives only on the instance built in onPostExecute.
     */
    public static AccountsAdapter adapter;

    /**
     * Zero-based index of the page last requested, sent as MaxLastRowNumber; -1 means the next
     * FillAccounts call fetches page 0.
     */
    int SelectedPageNumer = -1;
    /**
     * -1 before any request, 0 while one runs, otherwise the rows in the latest page; a value from
     * 0 to 249 ends paging.
     */
    int CountOfRowsInLastPatch = -1;
    int CountOfRowsInPatch = 250;

    /**
     * Row to scroll back to after a later page replaces the adapter.
     */
    int position = -1;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.commmunicator = (Commmunicator) activity;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        form = inflater.inflate(R.layout.activity_accounts_pop, container, false);
        // A window feature must be requested before the dialog's content is set, which the
        // fragment does only after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.inflater = inflater;

        // Starts as an empty model.
        objItem = new AccountModel();

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        parent_view = form.findViewById(android.R.id.content);
        edt_Name = (EditText) form.findViewById(R.id.edt_Name);
        edt_MainName = (EditText) form.findViewById(R.id.edt_MainName);
        edt_Code = (EditText) form.findViewById(R.id.edt_Code);
        edt_Count = (TextView) form.findViewById(R.id.edt_Count);
        spinnerAccountType = (Spinner) form.findViewById(R.id.spinnerAccountType);

        position = 0;

        adapter = new AccountsAdapter(form.getContext(), items);

        listview = (ListView) form.findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();
        registerForContextMenu(listview);

        progressBar = (ProgressBar) form.findViewById(R.id.progressBar);

        str = (SwipeRefreshLayout) form.findViewById(R.id.swiperefresh);
        str.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clears the pull spinner at once, cancels any running load and resets the
                        // list and counters, so the fetch below starts again at page 0.
                        str.setRefreshing(false);
                        if (myTask != null) myTask.cancel(true);

                        items = new ArrayList<AccountModel>();
                        position = 0;
                        SelectedPageNumer = -1;
                        CountOfRowsInLastPatch = -1;

                        adapter = new AccountsAdapter(form.getContext(), items);
                        listview.setAdapter(adapter);
                        FillAccounts();

                        hideKeyboard();
                    }
                }
        );

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With threshold 1, stopping with the last row in view loads more: for 250 rows, a
                // last visible position of 249 triggers FillAccounts.
                int threshold = 1;
                int count = listview.getCount();

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (listview.getLastVisiblePosition() >= count - threshold) {
                        position = listview.getLastVisiblePosition();
                        FillAccounts();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        final ImageView butSearch = (ImageView) form.findViewById(R.id.butSearch);
        butSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search resets the same state as refresh and shows "0" rows until the first page
                // arrives.
                if (myTask != null) myTask.cancel(true);

                items = new ArrayList<AccountModel>();
                edt_Count.setText("0");
                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;

                adapter = new AccountsAdapter(form.getContext(), items);
                listview.setAdapter(adapter);
                FillAccounts();
            }
        });

        // The keyboard search action in the code or name field runs the same search as the button.
        edt_Code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView,int actionId, KeyEvent event)
            {
                // IME search action
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    butSearch.performClick();
                    return true;
                }
                return false;
            }
        });

        edt_Name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView,int actionId, KeyEvent event)
            {
                // IME search action
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    butSearch.performClick();
                    return true;
                }
                return false;
            }
        });

        butSearch.requestFocus();
        // Loads the first page when the dialog opens.
        butSearch.performClick();

        // Opens the dialog with the keyboard hidden.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return form;
    }


    @Override
    public void onClick(View view)
    {
        // Only views tagged with an AccountModel report a choice and close the dialog; untagged
        // views are ignored.
        if (view.getTag() != null)
        {
            AccountModel obj = (AccountModel) view.getTag();
            commmunicator.onDialogMessage(obj);
            dismiss();
        }
    }
    /**
     * Stops when the last page was short. Example: after 120 rows, 120 < 250 returns here, while
     * 250 or -1 continues. Since onPreExecute sets the count to 0, calls made during a load also
     * return. A load that fails before storing its count leaves 0, so only a search or refresh
     * resumes paging.
     */
    public void FillAccounts()
    {
        if ((CountOfRowsInLastPatch < CountOfRowsInPatch) && (CountOfRowsInLastPatch >-1))
        {
            return;
        }
        SelectedPageNumer ++;

        // Page 0 is a new search; later pages record the last visible row for onPostExecute.
        if(SelectedPageNumer ==0)
        {
            position = -1;
        }
        else
        {
            position = listview.getLastVisiblePosition();
        }

        // When offline, only a toast is shown and no task starts.
        if(!Constant.isNetworkAvailable(form.getContext()))
        {
            Toast.makeText(form.getContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
        }
        else
        {
            myTask = new GetAccounts(form.getContext());
            myTask.execute("");
        }

        hideKeyboard();
    }


    /**
     * One page load: filters are captured in onPreExecute, the request and parsing run in
     * doInBackground, and rows are added on the UI thread in onProgressUpdate.
     */
    private class GetAccounts extends AsyncTask<String, AccountModel, String>
    {

        private Context mContext;
        private String AccName,  AccMainName, AccCode, AccType;
        private int cntall;

        public GetAccounts(Context context)
        {
            mContext = context;
        }
        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
            // Marks a load in progress so FillAccounts starts no second task.
            CountOfRowsInLastPatch = 0;
            json_code ="";

            AccName =edt_Name.getEditableText().toString().trim();
            AccMainName =edt_MainName.getEditableText().toString().trim();
            AccCode = edt_Code.getEditableText().toString().trim();

            // The type filter is sent as the spinner's zero-based position.
            AccType = String.valueOf(spinnerAccountType.getSelectedItemPosition());

        }
        @Override
        protected String doInBackground(String... strings)
        {
            try
            {
                if (isCancelled())
                    return null;

                try
                {
                    // This endpoint gets no POST parameters; every filter is in the query string.
                    String[]params_name = new String[0];
                    String[]params_value= new String[0];

                    // The base URL comes from the WebAgentApp_URL string resource; the name filter
                    // is sent as CustomerName, the code goes through Constant.RemoveArabicNumbers,
                    // and the text values are UTF-8 URL-encoded.
                    String url = getResources().getString(R.string.WebAgentApp_URL)+ "AppAgent_GetCustomersInfo?CustomerName=" + URLEncoder.encode(AccName, "UTF-8") + "&MaxLastRowNumber="
                            + SelectedPageNumer + "&AccountCode=" + URLEncoder.encode(Constant.RemoveArabicNumbers(AccCode), "UTF-8") + "&AccountType=" + AccType +
                            "&MainAccountname=" + URLEncoder.encode(AccMainName, "UTF-8");

                    post_connection_json PostCall = new post_connection_json();
                    json_code = PostCall.makePostRequest(url,params_name,params_value);
                }
                catch (Exception e)
                {
                    // After an exception, json_code is still the empty string from onPreExecute,
                    // which the next check reports.
                    e.printStackTrace();
                    getActivity().runOnUiThread(() -> Toast.makeText(form.getContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }

                try
                {
                    // An empty response shows a toast through the host activity's UI thread and
                    // ends the task without adding rows.
                    if (json_code.equals(""))
                    {

                        getActivity().runOnUiThread(() -> Toast.makeText(form.getContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        return String.valueOf(R.string.msgFaildLogin);
                    }

                    // Before parsing, each quote gets a backslash, a quote directly before "[" is
                    // removed, and all backslashes are stripped, turning "[ into [.
                    json_code = json_code.replace("\"","\\\"");
                    json_code = json_code.replace("\"[","[");
                    json_code = json_code.replace("]\"","]");
                    json_code = json_code.replace("\\","");
                    json_code = json_code.replace("\\","/");
                    jsonArray = new JSONArray(json_code);
                    cntall = jsonArray.length();
                    // The stored count tells FillAccounts whether another page may exist.
                    CountOfRowsInLastPatch = cntall;

                    if (jsonArray.length() <= 0)
                    {
                        return getString(R.string.msgNoData);
                    }
                    else
                    {
                        for (int i = 0; i < cntall; i++)
                        {
                            // Checked for each row so that a cancelled task stops publishing
                            // early.
                            if (isCancelled())
                                return null;
                            JSONObject obj = null;

                            try {
                                obj = jsonArray.getJSONObject(i);
                                // Only these five fields are read; a missing key throws
                                // JSONException, which ends the task while rows already published
                                // stay in the list.
                                AccountModel objItem = new AccountModel(
                                        obj.getInt("RowNumber")
                                        , obj.getString("OrderNo")
                                        , obj.getString("AccountName")
                                        , obj.getString("EngAccountName")
                                        , obj.getString("RowsCount")
                                );
                                publishProgress(objItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return (e.getMessage());
                            }
                        }

                    }
                }
                catch (JSONException e)
                {
                    getActivity().runOnUiThread(() -> Toast.makeText(form.getContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(AccountModel... values)
        {
            // Each row is added on the UI thread as soon as it is parsed.
            items.add(values[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        @Override
        protected void onPostExecute(String jsonStr)
        {

            progressBar.setVisibility(View.GONE);
            // Rebuilding over the same items keeps every page loaded so far in the list.
            adapter = new AccountsAdapter(mContext, items);
            listview.setAdapter(adapter);

            if(items.size() > 0)
            {
                // The count box shows the RowsCount value of the first row.
                edt_Count.setText(items.get(0).RowsCount);
            }

            // Page 0 returns to the top; later pages return to the row recorded when they were
            // requested.
            if(SelectedPageNumer ==0)
            {
                listview.setSelectionFromTop(0, 0);
            }
            else
            {
                listview.setSelectionFromTop(position, 0);
            }

            // The selection listener is attached only here, so an adapter made by search or
            // refresh handles no row taps until its first page finishes.
            adapter.setOnAccClickListener(new AccountsAdapter.OnAccClickListener() {
                @Override
                public void onItemClick(View view, AccountModel obj, int pos) {
                    commmunicator.onDialogMessage(obj);
                    // Besides telling the host, the chosen name is kept in shared state on
                    // Constant.
                    Constant.objInvoicesModelSearch.SelectedAccountName = obj.AccountName;
                    getDialog().dismiss();
                }
            });

            super.onPostExecute(jsonStr);
        }

    }

    private void hideKeyboard()
    {
        // Hides the keyboard through the form's own window token, so no focused view is needed.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (form != null)
        {
            InputMethodManager imm = (InputMethodManager)form.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(form.getWindowToken(), 0);
        }
    }

}
