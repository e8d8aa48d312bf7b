/*
 * Shows a searchable, paged list of stores. A search from the button, the keyboard search action
 * or pull-to-refresh resets paging and calls FillStore, which starts a GetStore background task
 * that posts the typed name and page number to the GetStores web service. Parsed rows are added to
 * items one at a time on the UI thread. onPostExecute then rebinds the list, restores the scroll
 * position and routes item clicks to the order, order-list, items or details screens. Scrolling to
 * the end asks for the next page until a page returns fewer than CountOfRowsInPatch rows, and the
 * chosen store is handed on through static state on Constant.
 */
package com.evvino.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.StoreAdapter;
import com.evvino.Model.StoreModel;
import com.evvino.OrderActivity;
import com.evvino.OrderListActivity;
import com.evvino.R;
import com.evvino.StoreDetails2Activity;
import com.evvino.StoreItemsActivity;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends Fragment{


    /**
     * Rows shown in the list. The search button replaces this with a fresh list, and GetStore
     * appends each page's rows to whatever list this field holds when a row arrives.
     */
    private List<StoreModel> items = new ArrayList<>();
    /**
     * Static, so the current adapter is reachable outside the fragment; it is replaced on every
     * search and after every page load.
     */
    public static StoreAdapter adapter;
    private ListView listview;
    public static String KEY_FRIEND = "StoreModel";
    private View parent_view;
    TextView edt_Count;
    EditText edt_Name;
    View view;
    /**
     * Zero-based page index sent as MaxLastRowNumber; -1 means no page has been requested since
     * the last search, so the next FillStore asks for page 0.
     */
    int SelectedPageNumer = -1;
    /**
     * Row count of the latest page: -1 before any page, and 0 while a request runs or after one
     * that yields no rows. FillStore stops requesting once this is between 0 and
     * CountOfRowsInPatch-1.
     */
    int CountOfRowsInLastPatch = -1;
    /**
     * Full page size: a page with fewer rows than this is taken as the last one.
     */
    int CountOfRowsInPatch = 80;
    private JSONArray jsonArray;
    private String json_code;
    /**
     * List position to scroll back to after a page loads; it is taken from the last visible row
     * before each request after the first.
     */
    int position = -1;
    SwipeRefreshLayout str;
    /**
     * Progress Bar
     */
    private ProgressBar progressBar;
    /**
     * The running page request, kept so that a newer request can cancel it.
     */
    GetStore GetStoreTask = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


        // Marks the store tab as the selected fragment in shared state.
        Constant.SelectedFragmentIndex = 0;
        view = inflater.inflate(R.layout.fragment_store, null);
        edt_Count = ((TextView) view.findViewById(R.id.edt_Count));
        edt_Name = ((EditText) view.findViewById(R.id.edt_Name));
        position = 0;

        adapter = new StoreAdapter(getContext(), items);
        listview = (ListView) view.findViewById(R.id.listview);

        listview.setAdapter(adapter);
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();

        registerForContextMenu(listview);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        final ImageView butSearch = (ImageView) view.findViewById(R.id.butSearch);

        str = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh hides the spinner at once and reruns the search, which restarts from
        // page 0.
        str.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                str.setRefreshing(false);
                butSearch.performClick();
            }
        });
        // The keyboard's search action triggers the same search as the button; other actions are
        // left unhandled.
        edt_Name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    butSearch.performClick();
                    handled = true;
                }
                return handled;
            }
        });


        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scroll stops at the end of the list, load the next page.
                int count = listview.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listview.getLastVisiblePosition() >= count - 1)
                {
                    position = listview.getLastVisiblePosition();
                    // FillStore itself decides whether to request: it returns early when the last
                    // page was short or a request is still running.
                    FillStore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        butSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the count label and paging state so that FillStore treats the next
                // request as page 0 with no end-of-data limit.
                edt_Count.setText("0");
                items = new ArrayList<>();

                // While the first page loads, the list shows a pair of entries: the shared first
                // entry from Constant and an empty StoreModel.
                items.add(Constant.ObjStoreModel_First);
                items.add(new StoreModel());

                position = 0;

                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new StoreAdapter(getContext(), items);
                listview.setAdapter(adapter);
                // items then becomes a fresh empty list for GetStore to fill; the adapter set
                // above keeps its own list until onPostExecute binds a new adapter to items.
                items = new ArrayList<>();
                FillStore();
            }
        });

        // Runs the first search as soon as the view is built.
        butSearch.performClick();
        return view;
    }
    public void FillStore() {

        // When store functions are off in Constant, shows a message and hides the list without
        // requesting anything.
        if (Constant.UseStoreFunctions == 0) {

            Toast.makeText(getContext(), getString(R.string.YoudonothaveStore), Toast.LENGTH_SHORT).show();
            listview.setVisibility(View.GONE);
            return;
        }

        // Example: after a page of 35 rows (35 < 80), no more pages are requested, while a full
        // page of 80 lets the next call go on. While a request runs the value is 0, so repeated
        // end-of-list scrolls do nothing.
        if(CountOfRowsInLastPatch<CountOfRowsInPatch && CountOfRowsInLastPatch>-1)
            return;

        // Advances to the next page. From -1 this gives page 0, for which position is set to -1
        // and onPostExecute scrolls to the top instead.
        SelectedPageNumer +=1;
        if(SelectedPageNumer==0){
            position = -1;
        }
        else{
            position = listview.getLastVisiblePosition();
        }
        if (!Constant.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
            // Nothing was requested, so the next call asks for the same page.
            SelectedPageNumer -= 1;
        } else {
            // Cancels any earlier task so that its row loop stops at the next isCancelled check.
            if (GetStoreTask != null) GetStoreTask.cancel(true);
            GetStoreTask = new GetStore(getContext());
            GetStoreTask.execute(new String[]{""});

        }
        // Runs on each call that gets past the two early returns, including the no-network path.
        hideKeyboard();
    }
    /**
     * Fetches a page of the stores for the Name typed in edt_Name and appends them to items. Id
     * stays "-1" and is sent in the query string with the page number.
     */
    private class GetStore extends AsyncTask<String, StoreModel, String> {

        private String Id = "-1";
        private Context mContext;
        /**
         * Number of rows in the current page, used as the loop bound.
         */
        private int cntall;
        public GetStore(Context context) {
            mContext = context;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Zeroing the page count blocks further FillStore requests until this page is parsed.
            // Clearing json_code makes a failed request look like an empty reply.
            CountOfRowsInLastPatch = 0;
            json_code = "";
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                if (isCancelled()) {
                    return null;
                }
                try {
                    // The search text from edt_Name is posted as the single form parameter Name.
                    String[] parm = {"Name"};
                    String[] Values = {edt_Name.getText().toString()};
                    String Url = getResources().getString(R.string.Web_URL) + "GetStores?Id=" + Id + "&MaxLastRowNumber=" + SelectedPageNumer;
                    post_connection_json post = new post_connection_json();
                    json_code = post.makePostRequest(Url, parm, Values);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    getActivity().runOnUiThread(() -> Toast.makeText(mContext, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }

                // If the request threw, json_code still holds the empty string set in
                // onPreExecute, so the empty-reply branch below runs as well.
                try {
                    if (json_code.equals("")) {
                        getActivity().runOnUiThread(() -> Toast.makeText(mContext, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        // This returned text is not shown; onPostExecute only passes it on to
                        // super.
                        return R.string.msgFaildLogin + "";
                    } else {

                        // These rewrites prepare the reply for JSONArray. Literal \n pairs become
                        // line breaks, and a quote directly before [ or after ] is dropped, so a
                        // string-wrapped array such as "[{...}]" parses as an array. All
                        // backslashes are removed.
                        json_code = json_code.replace("\\n", System.getProperty("line.separator"));
                        json_code = json_code.replace("\"", "\\\"");
                        json_code = json_code.replace("\"[", "[");
                        json_code = json_code.replace("]\"", "]");
                        json_code = json_code.replace("\\", "");
                        json_code = json_code.replace("\\", "/");
                        jsonArray = new JSONArray(json_code);
                        cntall = jsonArray.length();
                        // FillStore's end-of-data check reads the page size stored here; an empty
                        // page leaves it at 0 and returns msgNoData.
                        CountOfRowsInLastPatch = jsonArray.length();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < cntall; i++) {
                                if (isCancelled()) {
                                    return null;
                                }
                                JSONObject jsonobject = jsonArray.getJSONObject(i);
                                // Every key is read with getString or getInt, so a row missing any
                                // field throws JSONException and ends parsing; rows already
                                // published stay in the list.
                                StoreModel objStoreModel = new StoreModel(
                                        jsonobject.getString("RowNumber")
                                        , jsonobject.getString("RowsCount")
                                        , jsonobject.getInt("StoreId")
                                        , jsonobject.getString("StoreName")
                                        , jsonobject.getString("StoreNameA")
                                        , jsonobject.getString("Address1")
                                        , jsonobject.getString("Address2")
                                        , jsonobject.getString("Tel1")
                                        , jsonobject.getString("Tel2")
                                        , jsonobject.getString("Fax")
                                        , jsonobject.getString("Email")
                                        , jsonobject.getString("Website")
                                        , jsonobject.getString("ContactName")
                                        , jsonobject.getString("ContactPhone")
                                        , jsonobject.getString("Logo")
                                        , jsonobject.getInt("CanMakeOrder")
                                        , jsonobject.getInt("CanViewItems")
                                        , jsonobject.getInt("StoreItemsCount")
                                );

                                // Rows from each page are added to the same list on the UI thread,
                                // so items holds every page loaded since the last search.
                                publishProgress(objStoreModel);
                            }

                        } else {
                            return getString(R.string.msgNoData);
                        }
                    }
                } catch (JSONException e) {
                    getActivity().runOnUiThread(() -> Toast.makeText(mContext, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(StoreModel... progress) {
            // Runs on the UI thread for each published row and appends it to the current items
            // list.
            items.add(progress[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String error) {

            // Rebinds a new adapter over items so that rows from all loaded pages show.
            progressBar.setVisibility(View.GONE);
            adapter = new StoreAdapter(mContext, items);
            listview.setAdapter(adapter);
            if(items.size()>0)
            {
                // Shows the total reported in the first row's RowsCount, not the number of loaded
                // rows.
                edt_Count.setText(items.get(0).RowsCount);
            }
            // The first page scrolls to the top; later pages return to the row that was last
            // visible when the request began.
            if(SelectedPageNumer==0)
            {
                listview.setSelectionFromTop(0,0);
            }
            else
            {
                listview.setSelectionFromTop(position,0);
            }
            if (isCancelled()) {
                return;
            } else {
                // On a click, the store is stored on Constant and the selected order id is cleared
                // before any screen opens.
                adapter.setOnItemClickListener(new StoreAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, StoreModel obj, int position,boolean isOrder,boolean isOrderList,boolean isItems) {
                        Constant.StoreModelSelected=obj;

                        Constant.setSelectedStoreId(obj.StoreId);
                        Constant.setSelectedOrderId("");
                        // An order needs CanMakeOrder > 0 and sets the order id to "0" before
                        // OrderActivity opens; otherwise a toast is shown.
                        if(isOrder) {
                            if(obj.CanMakeOrder>0) {
                                Intent intent = new Intent(getContext(), OrderActivity.class);
                                Constant.setSelectedOrderId(String.valueOf(0));

                                startActivity(intent);
                            }
                            else
                            {
                                Toast.makeText(getContext(),getString(R.string.Unavailable_now), Toast.LENGTH_SHORT).show();

                            }
                        }
                        else if(isOrderList) {
                            Intent intent = new Intent(getContext(), OrderListActivity.class);
                            startActivity(intent);
                        }
                        else if(isItems) {
                            // The items screen opens only when the store has at least one item and
                            // CanViewItems is positive.
                            if(obj.StoreItemsCount>0 && obj.CanViewItems>0) {
                                Intent intent = new Intent(getContext(), StoreItemsActivity.class);
                                startActivity(intent);
                            }
                            else
                            {
                                Toast.makeText(getContext(),getString(R.string.Unavailable_now), Toast.LENGTH_SHORT).show();

                            }
                        }
                        else {
                            // Any other click opens the details screen. The intent carries no
                            // extras, so the store is known only through Constant.
                            Intent intent = new Intent(getContext(), StoreDetails2Activity.class);


                            startActivity(intent);
                        }


                    }
                });
            }

            super.onPostExecute(error);
        }

    }

    private void hideKeyboard() {
        // Sets the window to keep the soft keyboard hidden, then hides any keyboard already shown
        // for the fragment's view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
