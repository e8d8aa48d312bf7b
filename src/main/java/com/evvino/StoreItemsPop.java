/*
 * A dialog that searches store items page by page from a web service and hands the tapped item
 * back to the host activity. The search button, the keyboard search action on three fields, the
 * cash checkbox and swipe-to-refresh all reset the list and paging counters and then call
 * FillItems, while stopping a scroll on the last row calls FillItems for the next page. FillItems
 * advances the page number and starts a GetItems task, which reads the search fields, fetches and
 * parses a JSON array, appends rows to items through progress updates and rebinds the list. The
 * page number, last page size and restore position are shared by the listeners, FillItems and the
 * task.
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreItemsPop extends DialogFragment implements View.OnClickListener {
    View form;
    LayoutInflater inflater;
    ImageView butSearch;
    TextView edt_Count;
    TextView txtStore;
    EditText edt_Item;
    EditText edt_Agent;
    EditText edt_Account;
    CheckBox chkCashDisc;
    Spinner spinnerBranch;
    /**
     * Receives the chosen item; set in onAttach, so the host activity must implement
     * Commmunicator.
     */
    Commmunicator commmunicator;
    public ItemModel objItem;
    private View parent_view;
    private ProgressBar progressBar;
    SwipeRefreshLayout str;
    private String json_code;
    private JSONArray jsonArray;
    private ListView listview;
    /**
     * Replaced with a new adapter on every reset and every finished page, so any holder of an
     * older reference sees a stale list.
     */
    public static ItemsAdapter adapter;
    /**
     * Backing list for the adapter; each reset swaps in a new ArrayList and onProgressUpdate
     * appends to it.
     */
    private List<ItemModel> items = new ArrayList<ItemModel>();
    public static String KEY_FRIEND = "ItemModel";
    /**
     * The page load in flight, if any; FillItems cancels it before starting another.
     */
    GetItems GetItemsTask = null;
    public int IsReserve = 0;
    /**
     * -1 means no page has been requested; the first FillItems call makes it 0, and the value is
     * sent to the service as MaxLastRowNumber.
     */
    int SelectedPageNumer = -1;
    /**
     * -1 means no page has been loaded since the last reset; otherwise it holds the row count of
     * the latest response, which FillItems compares with CountOfRowsInPatch to stop paging.
     */
    int CountOfRowsInLastPatch = -1;
    int CountOfRowsInPatch = 250;
    /**
     * Row the list scrolls back to after a later page is rebound.
     */
    int position = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement Commmunicator.
        commmunicator = (Commmunicator) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        form = inflater.inflate(R.layout.activity_store_items_pop, container, false);
        // Initial size only; onResume widens the window to fill the screen.
        getDialog().getWindow().setLayout(500, 1500);

        this.inflater = inflater;
        objItem = new ItemModel();

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        edt_Item = (EditText) form.findViewById(R.id.edt_Item);
        edt_Agent = (EditText) form.findViewById(R.id.edt_Agent);
        edt_Count = (TextView) form.findViewById(R.id.edt_Count);
        txtStore = (TextView) form.findViewById(R.id.txtStore);
        edt_Account = (EditText) form.findViewById(R.id.edt_Account);
        spinnerBranch = (Spinner) form.findViewById(R.id.spinnerBranch);
        position = 0;
        // The spinner index is later used to look up Constant.ListBranches, so this name list and
        // that branch list must stay in the same order.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(form.getContext(), android.R.layout.simple_list_item_1, Constant.ListBranchesName);
        spinnerBranch.setAdapter(adapter2);

        adapter = new ItemsAdapter(form.getContext(), items);
        listview = (ListView) form.findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();
        registerForContextMenu(listview);

        progressBar = (ProgressBar) form.findViewById(R.id.progressBar);

        str = (SwipeRefreshLayout) form.findViewById(R.id.swiperefresh);
        str.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The pull indicator is stopped at once; the progress bar shows the load instead.
                str.setRefreshing(false);

                // A refresh drops loaded rows and resets paging exactly like the search button, so
                // page 0 is requested again.
                items = new ArrayList<ItemModel>();
                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;

                adapter = new ItemsAdapter(form.getContext(), items);
                listview.setAdapter(adapter);

                FillItems();

            }
        });


        listview.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Index of the last row, e.g. 250 loaded rows give a threshold of 249.
                int thresholdrowcount = listview.getCount();
                thresholdrowcount--;

                // if Scrolling is idling
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The next page is asked for only when scrolling comes to rest with the last
                    // row visible; FillItems itself declines if the previous page was short.
                    if (listview.getLastVisiblePosition() >= thresholdrowcount) {
                        position = listview.getLastVisiblePosition();
                        FillItems();
                    }

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });


        butSearch = (ImageView) form.findViewById(R.id.butSearch);
        butSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The total shown stays 0 until a loaded row reports ItemCount.
                edt_Count.setText("0");

                items = new ArrayList<ItemModel>();
                position = 0;

                // Both counters back at -1 let FillItems pass its guard and request page 0.
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;

                // A new adapter is needed because items now refers to a different list than the
                // old adapter held.
                adapter = new ItemsAdapter(form.getContext(), items);
                listview.setAdapter(adapter);


                FillItems();

            }
        });


        edt_Item.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key acts like the search button; returning false leaves
                // every other action to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    butSearch.performClick();
                    return true;
                }

                return false;
            }
        });


        edt_Agent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    butSearch.performClick();
                    return true;
                }

                return false;
            }
        });

        edt_Account.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    butSearch.performClick();
                    return true;
                }

                return false;
            }
        });


        // With no selected store the dialog returns here, so no store name is shown, chkCashDisc
        // stays null and no first search runs.
        if (Constant.StoreModelSelected == null) {
            return form;
        }

        if (Constant.isArabic) {
            txtStore.setText(Constant.StoreModelSelected.StoreNameA);
        } else {
            txtStore.setText(Constant.StoreModelSelected.StoreName);
        }


        chkCashDisc = (CheckBox) form.findViewById(R.id.chkCashDisc);

        chkCashDisc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The flag goes into shared Constant state as "1" when checked and "0" otherwise,
                // and the search is run again from page 0.
                Constant.StoreItemSelectedCashList = "0";
                if (chkCashDisc.isChecked())
                    Constant.StoreItemSelectedCashList = "1";

                butSearch.performClick();

            }
        });


        // The checkbox is offered only when StoreItemSelectedOrderCash is positive.
        if (Constant.StoreItemSelectedOrderCash > 0) {
            chkCashDisc.setVisibility(View.VISIBLE);

        } else {
            chkCashDisc.setVisibility(View.GONE);
        }


        // Runs the first search as soon as the dialog opens.
        butSearch.performClick();

        hideKeyboard();


        return form;

    }

    @Override
    public void onClick(View view) {
        // Views without a tag are ignored; a tag that is not an ItemModel makes the cast throw.
        if (view.getTag() != null) {
            ItemModel objItemModel = (ItemModel) view.getTag();

            commmunicator.onDialogMessage(objItemModel);

            dismiss();
        }
    }


    /**
     * Requests the next page unless the last one was short. With 250-row pages: after a reset the
     * guard sees -1 and passes, page 0 returns 250 rows so the next call asks for page 1, and if
     * page 1 returns 40 rows every later call stops here until a reset.
     */
    public void FillItems() {
        // The previous page was not full, so there is nothing more to load
        if (CountOfRowsInLastPatch < CountOfRowsInPatch && CountOfRowsInLastPatch > -1)
            return;

        SelectedPageNumer = SelectedPageNumer + 1;

        // Page 0 will scroll to the top; later pages remember the last visible row so
        // onPostExecute can return there.
        if (SelectedPageNumer == 0) {
            position = -1;
        } else {
            position = listview.getLastVisiblePosition();
        }


        // When offline only a toast is shown and no task starts; the page number steps back so
        // the next call asks for the same page.
        if (!Constant.isNetworkAvailable(form.getContext())) {
            Toast.makeText(form.getContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
            SelectedPageNumer = SelectedPageNumer - 1;
        } else {
            // Any earlier load is cancelled before the new one starts; rows it already published
            // stay in items.
            if (GetItemsTask != null) {
                GetItemsTask.cancel(true);
            }
            GetItemsTask = new GetItems(form.getContext());
            GetItemsTask.execute("");
        }

        // The soft keyboard is kept hidden after each request, whether or not a task started.
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        hideKeyboard();

    }


    /**
     * Hides the soft keyboard both through the window's input mode and through the input method
     * service; the second step is skipped before the view exists.
     */
    private void hideKeyboard() {
this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
if (form != null) {
    InputMethodManager imm = (InputMethodManager) form.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(form.getWindowToken(), 0);
}
}


    @Override
    public void onResume() {
        super.onResume();
        // Every resume stretches the dialog window to fill the screen, overriding the fixed size
        // set in onCreateView.
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(attributes);
    }


    /**
     * Callback the host activity implements to receive the item picked in the dialog.
     */
    interface Commmunicator {
        public void onDialogMessage(ItemModel objItemModel);
    }


    /**
     * Loads one page. onPreExecute reads the search fields on the UI thread, doInBackground
     * publishes rows that onProgressUpdate appends to items, and onPostExecute rebinds the list.
     */
    private class GetItems extends AsyncTask<String, ItemModel, String> {
        /**
         * A typed text starting with "_" is sent as a code instead of a name, e.g. "_A12" gives
         * Code "_A12" and an empty ItemName.
         */
        private String ItemName = "", Code = "", AccountName = "", AccountCode = "";
        private String BranchId = "-1", IsStock = "-1";
        private Context mContext;
        /**
         * Row count of the current response.
         */
        private int cntall;

        public GetItems(Context context) {
            mContext = context;

        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);

super.onPreExecute();

// Zero here makes FillItems return early while this task runs, and it stays 0 if no rows are
// parsed, which halts paging until a reset.
CountOfRowsInLastPatch = 0;
json_code = "";

ItemName = edt_Item.getEditableText().toString().trim();
if (ItemName.startsWith("_")) {
    Code = ItemName;
    ItemName = "";
}

AccountName = edt_Account.getEditableText().toString().trim();
if (AccountName.startsWith("_")) {
    AccountCode = AccountName;
    AccountName = "";
}

int spinneritem = spinnerBranch.getSelectedItemPosition();

// With no branches loaded BranchId keeps "-1"; otherwise the spinner index selects the branch.
if (Constant.ListBranches.size() > 0)
    BranchId = Constant.ListBranches.get(spinneritem).BranchId;
        }


        @Override
        protected String doInBackground(String... params) {
            try {


                // A task cancelled before it starts sends no request.
                if (isCancelled()) {
                    return null;
                }


                try {


                    String url = "";

                    // Spaces in names become underscores, e.g. "pain relief" is sent as
                    // "pain_relief", and the typed texts are URL-encoded. The page number goes in
                    // MaxLastRowNumber.
                    url = getResources().getString(R.string.WebAgentApp_URL) +
                            "AppAgent_GetItems?AccountName=" +
                            URLEncoder.encode(AccountName.replace(' ', '_'), "UTF-8") +
                            "&MaxLastRowNumber=" +
                            SelectedPageNumer +
                            "&AccountCode=" +
                            URLEncoder.encode(AccountCode, "UTF-8") +
                            "&CustomerAccountId=" +
                            Constant.getCustomerAccountId(form.getContext()) +
                            "&ItemName=" +
                            URLEncoder.encode(ItemName.replace(' ', '_'), "UTF-8") +
                            "&Code=" +
                            URLEncoder.encode(Code, "UTF-8") +
                            "&BranchId=" +
                            BranchId;


                    post_connection_json jParser = new post_connection_json();

                    // No form fields are posted; every parameter travels in the URL.
                    json_code = jParser.makePostRequest(url, new String[]{}, new String[]{});

                } catch (Exception e) {
                    // On a failed request json_code stays empty, so the check below shows the
                    // error toast again and returns.
                    e.printStackTrace();
                    getActivity().runOnUiThread(() -> Toast.makeText(form.getContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }
                try {

                    // An empty response ends the task without rows, leaving CountOfRowsInLastPatch
                    // at 0.
                    if (json_code.equals("")) {

                        getActivity().runOnUiThread(() -> Toast.makeText(form.getContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        return String.valueOf(R.string.msgFaildLogin);
                    }

                    // Unwrap the array that the service returns as a quoted string
                    json_code = json_code.replace("\"", "\\\"");
                    json_code = json_code.replace("\"[", "[");
                    json_code = json_code.replace("]\"", "]");
                    json_code = json_code.replace("\\", "");
                    json_code = json_code.replace("\\", "/");

                    // Malformed text throws JSONException, caught below with a service-unavailable
                    // toast.
                    jsonArray = new JSONArray(json_code);


                    cntall = jsonArray.length();
                    // Recorded so FillItems can tell a short final page.
                    CountOfRowsInLastPatch = cntall;

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < cntall; i++) {


                            // Checked per row; rows already published stay in items.
                            if (isCancelled()) {
                                return null;
                            }

                            // A missing key makes getInt or getString throw, ending the loop with
                            // a toast; rows before it are already published.
                            JSONObject jsonChildNode = jsonArray.getJSONObject(i);

                            ItemModel objTmp = new ItemModel(
                                    jsonChildNode.getInt("RowNumber"),
                                    jsonChildNode.getString("OrderNo"),
                                    jsonChildNode.getString("QTY"),
                                    jsonChildNode.getString("TotalAvg"),
                                    jsonChildNode.getString("TotalCost"),
                                    jsonChildNode.getString("TotalSale"),
                                    jsonChildNode.getString("ItemName"),
                                    jsonChildNode.getString("CostPrice"),
                                    jsonChildNode.getString("Tax"),
                                    jsonChildNode.getString("AvgCost"),
                                    jsonChildNode.getString("Sochet"),
                                    jsonChildNode.getString("OrderLevel"),
                                    jsonChildNode.getString("SalePrice"),
                                    jsonChildNode.getString("ItemActive"),
                                    jsonChildNode.getString("SalePrice2"),
                                    jsonChildNode.getString("Notes"),
                                    jsonChildNode.getString("Code"),
                                    jsonChildNode.getString("Profit"),
                                    jsonChildNode.getString("AccName1"),
                                    jsonChildNode.getString("AccName2"),
                                    jsonChildNode.getString("Exp1"),
                                    jsonChildNode.getString("Exp2"),
                                    jsonChildNode.getString("Exp3"),
                                    jsonChildNode.getString("QTY1"),
                                    jsonChildNode.getString("QTY2"),
                                    jsonChildNode.getString("QTY3")
                            );

                            // ItemCount is carried on each row; onPostExecute shows the first
                            // row's value as the total.
                            objTmp.ItemCount = jsonChildNode.getString("ItemCount");

                            // Hands the row to onProgressUpdate on the UI thread, where items is
                            // changed.
                            publishProgress(objTmp);


                        }
                    } else {
                        return getString(R.string.msgNoData);


                    }


                } catch (JSONException e) {
                    getActivity().runOnUiThread(() -> Toast.makeText(form.getContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;


        }

        @Override
        protected void onProgressUpdate(ItemModel... values) {
            // Rows are appended on the UI thread one at a time, so the list grows while the page
            // loads.
            items.add(values[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        /**
         * AsyncTask skips this for a cancelled task; its published rows are rebound when a later
         * task finishes.
         */
        @Override
        protected void onPostExecute(final String result) {

            progressBar.setVisibility(View.GONE);

            // Binding a new adapter resets the scroll, which is why the position is restored
            // below.
            adapter = new ItemsAdapter(mContext, items);

            listview.setAdapter(adapter);

            // With no rows the count text is left as it was, 0 after a reset.
            if (items.size() > 0) {
                edt_Count.setText(items.get(0).ItemCount);
            }
            // Page 0 scrolls to the top; later pages scroll back to the row saved in FillItems.
            if (SelectedPageNumer == 0) {
        listview.setSelectionFromTop(0, 0);
        } else {
            listview.setSelectionFromTop(position, 0);
        }
        // The listener is attached again on every page because the adapter is replaced. A tap
        // sends the item to the host, stores its name in Constant.SelectedItemName and
        // Constant.objInvoicesModelSearch, and closes the dialog.
        adapter.setOnItemClickListener(new ItemsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ItemModel obj, int pos) {
commmunicator.onDialogMessage(obj);
Constant.SelectedItemName = obj.ItemName;
Constant.objInvoicesModelSearch.SelectedItemName = obj.ItemName;
                    getDialog().dismiss();
                }
            });


            super.onPostExecute(result);
        }

    }


}
