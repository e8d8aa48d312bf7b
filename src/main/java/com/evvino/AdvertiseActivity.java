/*
 * Shows adverts in a paged list fetched from a web service, loading one page at a time as the user
 * scrolls to the bottom. A search runs once at start and again on swipe-to-refresh; it resets the
 * paging fields and starts page 0. FillAdvertise decides whether another page is due and starts a
 * GetAdvertise task. The task fetches and parses a JSON array off the UI thread, hands each row to
 * the UI thread to be appended to items, then rebinds the list and restores the scroll position.
 * Paging state lives in activity fields that the task, the scroll listener and the search button
 * all read and write.
 */
package com.evvino;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.AdvertiseAdapter;
import com.evvino.Model.AdvertiseModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Raw response body; emptied before each request, so a request that fails before assigning it
     * leaves empty text.
     */
    private String json_code;
    /**
     * The running or last-started page load, kept so that a new search can cancel it.
     */
    AdvertiseActivity.GetAdvertise GetAdvertiseTask = null;

    /**
     * Rows of the current search; a new search replaces it with a fresh list, and onProgressUpdate
     * appends to it one row at a time.
     */
    private List<AdvertiseModel> items = new ArrayList<AdvertiseModel>();
    public static String KEY_FRIEND = "AdvertiseModel";
    public static AdvertiseAdapter adapter;
    private ListView listview;
    private JSONArray jsonArray;
    private View parent_view;
    TextView edt_Count;
    SwipeRefreshLayout str;

    /**
     * Zero-based page index sent as MaxLastRowNumber; -1 means no page has been requested since
     * the last search, so the next FillAdvertise asks for page 0.
     */
    int SelectedPageNumer = -1;
    /**
     * Row count of the last finished batch: -1 before any load, 0 while a load runs or after the
     * body failed to parse, otherwise the number of rows received.
     */
    int CountOfRowsInLastPatch = -1;
    /**
     * A batch of this size counts as full, so another page may follow; a smaller batch ends
     * paging.
     */
    int CountOfRowsInPatch = 80;
    /**
     * List index to scroll back to after a later page rebinds the adapter.
     */
    int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });



        Constant.SelectedFragmentIndex = 0;
        edt_Count = (TextView) findViewById(R.id.edt_Count);
        position = 0;
        adapter = new AdvertiseAdapter(this, items);


        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();

        registerForContextMenu(listview);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        ImageView butSearch = (ImageView) findViewById(R.id.butSearch);

        str = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        str.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once; the reload itself goes through the search
                // button, which resets paging.
                str.setRefreshing(false);
                butSearch.performClick();
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // load the next page once scrolling stops at the last row
                int cnt = listview.getCount();
                // The prefix decrement turns the count into the last index: with 80 rows, a load
                // starts when row 79 is visible and scrolling has stopped.
                if (scrollState == SCROLL_STATE_IDLE && listview.getLastVisiblePosition() >= --cnt) {
                    position = listview.getLastVisiblePosition();
                    FillAdvertise();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        butSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                edt_Count.setText("0");

                // Until page 0 arrives, the list shows a placeholder pair: the shared first model
                // and an empty model.
                items = new ArrayList<>();
                items.add(Constant.ObjAdvertiseModel_First);
                items.add(new AdvertiseModel());

                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;

                adapter = new AdvertiseAdapter(AdvertiseActivity.this, items);
                listview.setAdapter(adapter);

                // A fresh list is set after the placeholder adapter took the old one, so fetched
                // rows go only to the new list and show up when onPostExecute binds it.
                items = new ArrayList<>();
                // Cancelling the old task stops it from adding rows, since its loop and
                // onProgressUpdate both check isCancelled.
                if (GetAdvertiseTask != null) GetAdvertiseTask.cancel(true);
                FillAdvertise();
            }
        });


        // Runs the first search as the screen opens.
        butSearch.performClick();


    }

    /**
     * Starts loading the next page when paging allows it. Because onPreExecute sets
     * CountOfRowsInLastPatch to 0, calls made while a load runs do nothing. Example: after a batch
     * of 80 rows the count is 80, so page 1 is requested; after 35 rows it is 35, and nothing more
     * loads until a new search sets it back to -1.
     */
    public void FillAdvertise() {

        // a short last page means there is nothing more to load
        if (CountOfRowsInLastPatch >= CountOfRowsInPatch || CountOfRowsInLastPatch <= -1) {
            SelectedPageNumer++;

            // Page 0 scrolls to the top afterwards; later pages keep the row the user reached.
            if (SelectedPageNumer == 0)
                position = -1;
            else
                position = listview.getLastVisiblePosition();

            if (!Constant.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
                return;
            } else {
                // A new task is built each time, since an AsyncTask can be executed only once.
                GetAdvertiseTask = new GetAdvertise(this);
                GetAdvertiseTask.execute("");
            }
        }

    }


    /**
     * Loads one page for the current SelectedPageNumer and Id, and feeds its rows to the list.
     */
    private class GetAdvertise extends AsyncTask<String, AdvertiseModel, String> {

        /**
         * The advert Id is read when the task is built. The request URL carries this Id and the page.
         */
        private String Id = Constant.IsAdvertiseId;

        private Context mContext;
        /**
         * Number of rows in the parsed batch.
         */
        private int cntall;

        public GetAdvertise(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Zero makes FillAdvertise skip further requests until this batch has been counted.
            CountOfRowsInLastPatch = 0;
            json_code = "";
        }

        @Override
        protected String doInBackground(String... params) {

            String url = null;

            try {
                if (isCancelled()) {
                    return null;
                }

                try {
                    // There are no post parameters; the Id and the page travel in the query string.
                    String[] names = new String[0];
                    String[] values = new String[0];

                    // Example: for Id 12 and page 2, the URL is Web_URL followed by
                    // GetAdvertise?Id=12&MaxLastRowNumber=2.
                    url = getResources().getString(R.string.Web_URL) + "GetAdvertise?Id=" + Id + "&MaxLastRowNumber=" + SelectedPageNumer;
                    post_connection_json cus = new post_connection_json();
                    json_code = cus.makePostRequest(url, names, values);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(AdvertiseActivity.this, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }

                try {
                    // json_code was emptied in onPreExecute, so a request that threw before
                    // assigning it also ends up here.
                    if (json_code.equals("")) {
                        runOnUiThread(() -> Toast.makeText(AdvertiseActivity.this, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        return String.valueOf(R.string.msgFaildLogin);
                    }

                    // unwrap the escaped JSON returned by the service
                    json_code = json_code.replace("\\n", System.getProperty("line.separator"));
                    // An array sent as a quoted string is unwrapped. Order matters here. Quotes are
                    // escaped first, then quotes directly before an opening bracket are dropped, and
                    // finally every backslash is removed. The result is that escaped quotes from the
                    // service end up as plain quotes. A plain array is parsed as sent, so an escaped
                    // character in a text (a quote in a title) stays.
                    if (json_code.startsWith("\"")) {
                        json_code = json_code.replace("\"", "\\\"");
                        json_code = json_code.replace("\"[", "[");
                        json_code = json_code.replace("]\"", "]");
                        json_code = json_code.replace("\\", "");
                        json_code = json_code.replace("\\", "/");
                    }

                    // The body must be a JSON array. Anything else throws JSONException and leaves
                    // CountOfRowsInLastPatch at 0, so no further page loads until a new search.
                    jsonArray = new JSONArray(json_code);
                    cntall = jsonArray.length();
                    // Recorded before the rows are read, so FillAdvertise can judge the next page
                    // even if a later row fails.
                    CountOfRowsInLastPatch = cntall;

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < cntall; i++) {
                            if (isCancelled()) {
                                return null;
                            }

                            // Every listed key must be present; a missing one throws
                            // JSONException, which ends the loop but keeps the rows already
                            // published.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            AdvertiseModel _AdvertiseModel = new AdvertiseModel(
                                    jsonObject.getString("Id"),
                                    jsonObject.getString("Name"),
                                    jsonObject.getString("NameA"),
                                    jsonObject.getString("Description"),
                                    jsonObject.getString("DescriptionA"),
                                    jsonObject.getString("Img1"),
                                    jsonObject.getString("published_Date"),
                                    jsonObject.getString("Sort")
                            );
                            // Each row carries ItemCount; onPostExecute shows the first row's
                            // value as the total.
                            _AdvertiseModel.ItemCount = jsonObject.getString("ItemCount");


                            // Rows are handed to the UI thread, which appends them; onPostExecute
                            // then reads the list there.
                            publishProgress(_AdvertiseModel);
                        }
                    } else {
                        // An empty array leaves CountOfRowsInLastPatch at 0, which ends paging.
                        return getString(R.string.msgNoData);
                    }
                } catch (JSONException e) {
                    runOnUiThread(() -> Toast.makeText(AdvertiseActivity.this, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(AdvertiseModel... obj) {
            // A load cancelled by a refresh adds nothing to the new list.
            if (isCancelled()) return;
            items.add(obj[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String msgError) {
            progressBar.setVisibility(View.GONE);

            // The list is rebound to a new adapter over items, so the click listener below has to
            // be attached again after each page.
            adapter = new AdvertiseAdapter(this.mContext, items);

            listview.setAdapter(adapter);
            // The first row's ItemCount is shown as the result count.
            if (items.size() > 0)
                edt_Count.setText(items.get(0).ItemCount);

            // setAdapter resets the scroll, so the position is restored: page 0 goes to the top,
            // later pages go to the row saved in FillAdvertise.
            if (SelectedPageNumer == 0)
                listview.setSelectionFromTop(0, 0);
            else
                listview.setSelectionFromTop(position, 0);

            if (!isCancelled()) {

                // open the requested advert directly when it is the only result
                if (!Constant.IsAdvertiseId.equals("-1")) {
                    if (items.size() == 1) {
                        if (items.get(0).Id.equals(Constant.IsAdvertiseId)) {
                            // Reset to -1 first, so later pages or a return to this screen do not
                            // open the same advert again.
                            Constant.IsAdvertiseId = "-1";
                            Constant.AdvertiseModelSelected = items.get(0);
                            Intent new_intent = new Intent(AdvertiseActivity.this, AdvertiseDetailsActivity.class);
                            startActivity(new_intent);

                        }

                    }
                }


                // The clicked advert is handed over through Constant.AdvertiseModelSelected, which
                // AdvertiseDetailsActivity reads.
                adapter.setOnItemClickListener(new AdvertiseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, AdvertiseModel obj, int position) {

                        Constant.AdvertiseModelSelected = obj;
                        Intent new_intent = new Intent(AdvertiseActivity.this, AdvertiseDetailsActivity.class);
                        startActivity(new_intent);
                    }
                });

                super.onPostExecute(msgError);
            }
        }


    }
}
