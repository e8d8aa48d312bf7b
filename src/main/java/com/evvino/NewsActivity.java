/*
 * Shows a news list fetched from a web service in pages of up to 80 rows, and opens a detail
 * screen for a tapped row. The search button, a swipe refresh, and reaching the list's end while
 * idle all call FillNews, which advances the page number and starts a GetNews task. The button and
 * the refresh first clear the list and counters, and onCreate clicks the button itself to start
 * the first load. GetNews parses a JSON array on a background thread, appends each row through
 * progress updates, then rebinds the adapter and restores the scroll position.
 */
package com.evvino;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.NewsAdapter;
import com.evvino.Model.NewsModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {
    private View parent_view;
    public static String KEY_FRIEND = "NewsModel";
    /**
     * Static, and replaced on every reset and after every load, so it refers to the adapter most
     * recently bound to listview.
     */
    public static NewsAdapter adapter;
    private List<NewsModel> items = new ArrayList<>();
    private String json_code;
    private JSONArray jsonArray;
    private ListView listview;
    SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    GetNews GetNewsTask = null;
    /**
     * Row index to scroll back to after a later page loads, since binding a new adapter resets the
     * list's scroll.
     */
    int position = -1;
    /**
     * SelectedPageNumer is the zero-based page sent to the service, -1 before the first load;
     * CountOfRowsInLastPatch is -1 until a batch starts, 0 while one loads, then the batch size;
     * CountOfRowsInPatch is the full batch size it is compared with.
     */
    int SelectedPageNumer = -1, CountOfRowsInLastPatch = -1,CountOfRowsInPatch=80;
    TextView edt_Count ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        parent_view = findViewById(android.R.id.content);
        edt_Count = (TextView) findViewById(R.id.edt_Count);
        position = 0;
        ViewCompat.setTransitionName(parent_view, KEY_FRIEND);

        adapter = new NewsAdapter(NewsActivity.this, items);
        listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();
        registerForContextMenu(listview);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        swipeRefreshLayout =(SwipeRefreshLayout) findViewById(R.id.swiperefresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() { //Code to reload  items
                // The swipe spinner is hidden at once; progressBar shows the reload instead.
                swipeRefreshLayout.setRefreshing(false);
                // Clearing items and setting both counters to -1 lets FillNews pass its stop check
                // and request page 0 again.
                items = new ArrayList<NewsModel>();
                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new NewsAdapter(getBaseContext(), items);
                listview.setAdapter(adapter);

                // Cancelling the old task makes its row loop stop at the next isCancelled check;
                // cancel(true) also interrupts the worker thread.
                if (GetNewsTask != null) GetNewsTask.cancel(true);
                FillNews();
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // With a threshold of 1 and, say, 80 rows, the load fires once the last visible
                // position reaches 79, the final row.
                int threshold = 1;
                int count = listview.getCount();

                // Load the next page once scrolling stops at the end of the list
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listview.getLastVisiblePosition() >= count
                            - threshold) {
                        position = listview.getLastVisiblePosition();
                        FillNews();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        ImageView btn = (ImageView) findViewById(R.id.butSearch );

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count label is cleared here; onPostExecute fills it from the first row's
                // ItemCount.
                edt_Count.setText("0");
                items = new ArrayList<NewsModel>();
                position = 0;
                SelectedPageNumer = -1;
                CountOfRowsInLastPatch = -1;
                adapter = new NewsAdapter(getBaseContext(), items);
                listview.setAdapter(adapter);

                if (GetNewsTask != null) GetNewsTask.cancel(true);
                FillNews();
            }
        });
        // Clicking the button in code runs the same reset and starts the first page load.
        btn.performClick();

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Since onPreExecute sets CountOfRowsInLastPatch to 0, a call while a load is running also
     * returns early, because 0 is between -1 and 80, so scrolling cannot start a second task. A
     * finished batch of 80 lets the next page load; a batch of 35, or a failed load that leaves 0,
     * stops further paging until a reset.
     */
    public void FillNews() {
        // A short last batch means there is nothing more to load
        if (CountOfRowsInLastPatch <CountOfRowsInPatch && CountOfRowsInLastPatch >-1)return ;
        // Pages run 0, 1, 2 and are sent as MaxLastRowNumber.
        SelectedPageNumer++;
        // The first page scrolls to the top; later pages remember the last visible row so
        // onPostExecute can return to it after rebinding.
        if (SelectedPageNumer == 0)
            position = -1;
        else
            position = listview.getLastVisiblePosition();
        if (!Constant.isNetworkAvailable(getBaseContext())) {
            Toast toast = Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // The task is kept in GetNewsTask so that refresh, search and back can cancel it.
            GetNewsTask = new GetNews(this.getBaseContext());
            GetNewsTask.execute("");
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling first stops the background loop from publishing rows after the screen closes.
        if (GetNewsTask != null) GetNewsTask.cancel(true);
        finish();
    }

    private class GetNews extends AsyncTask<String, NewsModel, String> {
        private Context mContext;
        /**
         * Id stays "-1" and is sent as the Id parameter with every request.
         */
        private String Id = "-1";
        private int cntall;

        public GetNews(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
            // Zero marks a load in progress, which FillNews treats as a short batch; clearing
            // json_code lets a failed request show up as an empty reply below.
            CountOfRowsInLastPatch = 0;
            json_code = "";
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                if (isCancelled()) return null;

                try {
                    // The post carries no form fields; both parameters travel in the query string.
                    String[] name = new String[0];
                    String[] value = new String[0];
                    // For the third page this is the Web_URL resource followed by
                    // GetNews?Id=-1&MaxLastRowNumber=2.
                    String url = getResources().getString(R.string.Web_URL) + "GetNews?Id=" + Id + "&MaxLastRowNumber=" + SelectedPageNumer;
                    json_code =new post_connection_json().makePostRequest(url, name, value);
                } catch (Exception ee) {
                    ee.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }

                try {
                    // An empty reply, including a failed request that left json_code empty, ends
                    // the task with CountOfRowsInLastPatch still 0, so paging stops until a reset.
                    if (json_code.equals("")) {
                        runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        return String.valueOf(R.string.msgFaildLogin);
                    }
                    // An array sent as a quoted string is unwrapped: these steps drop a quote
                    // placed directly before '[' and remove every backslash. A plain array is
                    // parsed as sent, so an escaped character in a text (a quote in a title) stays.
                    if (json_code.startsWith("\"")) {
                        json_code = json_code.replace("\"", "\\\"");
                        json_code = json_code.replace("\"[", "[");
                        json_code = json_code.replace("]\"", "]");
                        json_code = json_code.replace("\\", "");
                        json_code = json_code.replace("\\", "/");
                    }

                    // A parse error here, or a missing key in any row, throws JSONException, which
                    // is caught below; rows already published stay in the list.
                    jsonArray = new JSONArray(json_code);
                    cntall = jsonArray.length();

                    // Set before the rows are built, so FillNews judges the next page by the batch
                    // size; 80 rows allow another page.
                    CountOfRowsInLastPatch = cntall;
                    if (jsonArray.length() > 0){
                        for (int i = 0; i < cntall; i++) {
                            // Checked for each row, so a cancelled task stops reading the batch.
                            if (isCancelled()) return null;

                            JSONObject obj = jsonArray.getJSONObject(i);
                            NewsModel news = new NewsModel( obj.getString("Id"), obj.getString("Name"), obj.getString("NameA"),
                                    obj.getString("Description"), obj.getString("DescriptionA"),obj.getString("Img1"),
                                    obj.getString("published_Date"), obj.getString("Sort"));

                            // ItemCount is copied from each row; onPostExecute shows the first
                            // row's value as the total.
                            news.ItemCount = obj.getString("ItemCount");
                            // Rows are handed to the UI thread, which appends them to the shown list.
                            publishProgress(news);
                        }}
                    else {
                        // An empty array ends paging, since CountOfRowsInLastPatch is 0.
                        return getString(R.string.msgNoData);
                    }
                } catch (JSONException e1) {
                    runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is only passed on to super.onPostExecute and is never shown.
            return null;
        }

        @Override
        protected void onProgressUpdate(NewsModel... news) {
            // A load cancelled by a refresh adds nothing to the new list.
            if (isCancelled()) return;
            items.add(news[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            progressBar.setVisibility(View.GONE);
            // A new adapter is bound over the same items list, which resets the list's scroll; the
            // setSelectionFromTop calls below restore it.
            adapter = new NewsAdapter(mContext, items);
            listview.setAdapter(adapter);

            if (items.size() > 0)
                edt_Count.setText(items.get(0).ItemCount);
            if (SelectedPageNumer == 0)
                listview.setSelectionFromTop(0, 0);
            else
                listview.setSelectionFromTop(position, 0);
            if (!isCancelled()) {
                adapter.setOnItemClickListener(new NewsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, NewsModel obj, int position) {
                        // The tapped row reaches NewsDetailsActivity through the static
                        // Constant.NewsModelSelected, not through the intent.
                        Constant.NewsModelSelected = obj;
                        Intent in = new Intent(getApplicationContext(), NewsDetailsActivity.class);
                        startActivity(in);
                    }
                });

                super.onPostExecute(strFromDoInBg);
            }
        }
    }

}
