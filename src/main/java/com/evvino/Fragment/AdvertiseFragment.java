/*
 * Shows a paged list of advertisements fetched from a web service, with refresh by swipe or search
 * button and load-more when scrolling reaches the bottom. onCreateView wires the list, the search
 * button and the swipe and scroll listeners, then clicks the search button once so the first page
 * loads. FillAdvertise decides whether another page may be fetched and starts a GetAdvertise task.
 * The task posts each parsed row to the UI thread and, when done, rebinds the list and restores
 * the scroll position. The paging counters, the items list and the task handle are fields shared
 * by the listeners and the task, so a refresh resets them before loading.
 */
package com.evvino.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Adapter.AdvertiseAdapter;
import com.evvino.AdvertiseDetailsActivity;
import com.evvino.Model.AdvertiseModel;
import com.evvino.R;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseFragment extends Fragment {

    private View parent_view;
    View view;
    SwipeRefreshLayout str;
    TextView edt_Count;
    private ListView listview;
    GetAdvertise GetAdvertiseTask = null;
    private JSONArray jsonArray;
    private String json_code;
    private ProgressBar progressBar;
    /**
     * Rows gathered for display; replaced by a fresh list on every refresh, and appended to by the
     * task on the UI thread.
     */
    private List<AdvertiseModel> items = new ArrayList<>();
    public static AdvertiseAdapter adapter;
    public static String KEY_FRIEND = "AdvertiseModel";
    /**
     * Zero-based page index sent to the service; -1 means no page requested yet, so the first
     * FillAdvertise call asks for page 0.
     */
    int SelectedPageNumer = -1;
    /**
     * Size of the most recent batch: -1 before any load, 0 while a task is starting or if it
     * yields nothing, else the number of rows parsed.
     */
    int CountOfRowsInLastPatch = -1;
    /**
     * Page size the service is expected to return; a smaller batch marks the end of the data.
     */
    int CountOfRowsInPatch = 80;

    /**
     * List index to scroll back to after a page is appended; -1 for the first page.
     */
    int position = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Constant.SelectedFragmentIndex=0;
        view = inflater.inflate(R.layout.fragment_advertise, null);


        edt_Count=(TextView)view.findViewById(R.id.edt_Count);


        position=0;
        adapter = new AdvertiseAdapter(getContext(), items);
        listview = (ListView) view.findViewById(R.id.listview);
        listview.setAdapter(adapter);
        // Moves to the end of whatever the list already holds, before the first load replaces it.
        listview.setSelectionFromTop(adapter.getCount(), 0);
        listview.requestFocus();

        registerForContextMenu(listview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        ImageView butSearch=(ImageView)view.findViewById(R.id.butSearch);

        str = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
         str.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // Reload from the first page
                str.setRefreshing(false);

                butSearch.performClick();
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = listview.getCount();

                if ( scrollState ==SCROLL_STATE_IDLE ) {
                    // Only when scrolling stops with the last row in view, so one swipe to the
                    // bottom asks for one more page, subject to the end check in FillAdvertise.
                    if ( listview.getLastVisiblePosition() >= count-1 ) {
                        // Execute loadmore task here
                        position = listview.getLastVisiblePosition();  // get current position before add xmore
                        FillAdvertise();   // add more data
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            } });

        //we attaching onClickListener to our button
        butSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                edt_Count.setText("0");
                //here we will handle button click
                items = new ArrayList<>();//For second call of search

                // The list shown while loading holds Constant's first model and an empty model;
                // fetched rows collect in the separate list created below and are bound in
                // onPostExecute.
                items.add(Constant.ObjAdvertiseModel_First);
                items.add(new AdvertiseModel());

                position = 0;//For refresh
                SelectedPageNumer = -1;//For refresh
                CountOfRowsInLastPatch=-1;//For refresh
                adapter = new AdvertiseAdapter(getContext(), items);
                listview.setAdapter(adapter);

                items = new ArrayList<>();
                // Cancels a load still running so its rows do not reach the new list;
                // onProgressUpdate checks for this.
                if (GetAdvertiseTask != null) GetAdvertiseTask.cancel(true);
                FillAdvertise();

            }
        });

        butSearch.performClick();
        return view;
    }

    public void FillAdvertise()
    {
        // Example: a batch of 80 rows lets the next scroll fetch another page, while a batch of 35
        // stops paging until a refresh resets the count to -1. Because onPreExecute sets it to 0,
        // a load that yields no rows also stops paging.
        if(CountOfRowsInLastPatch < CountOfRowsInPatch && CountOfRowsInLastPatch > -1) {
            return;//Last batch was smaller than a page: nothing more to load
        }
        SelectedPageNumer=SelectedPageNumer+1;
        // The first page scrolls to the top; later pages keep the current last visible row in
        // view.
        if(SelectedPageNumer==0)
        {
            position=-1;
        }
        else {
            position=  listview.getLastVisiblePosition();
        }
        // When offline, the page counter has already advanced, so the next successful call asks
        // for the following page.
        if (!Constant.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
        }
        else {
            GetAdvertiseTask = new GetAdvertise(getContext());
            GetAdvertiseTask.execute("");

        }

    }
    /**
     * Fetches one page for the current SelectedPageNumer. Rows are delivered one by one through
     * publishProgress, and the returned string only reaches super.onPostExecute.
     */
    private class GetAdvertise extends AsyncTask<String, AdvertiseModel, String> {
        private String Id = "-1";
        private Context mContext;
        public GetAdvertise(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks the batch as empty until parsing counts the rows, so a failed request leaves 0
            // and FillAdvertise stops paging.
            CountOfRowsInLastPatch=0;
            json_code = "";
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {

                // check for interrupt
                if (isCancelled()) return null;
                // Id is always "-1" here, so every request asks for all adverts, page by page.
                final String url =  getResources().getString(R.string.Web_URL)+"GetAdvertise"+"?Id="+Id+"&MaxLastRowNumber="+SelectedPageNumer ;
                try {
                    // No form fields are posted; the id and page number travel in the URL query.
                    String[] keysmain = new String[0];
                    String[] valuesmain = new String[0];
                    // request the advertisements
                    json_code = new post_connection_json().makePostRequest(url, keysmain, valuesmain);

                } catch (Exception e) {
                    // On failure json_code keeps the empty value set in onPreExecute, so the
                    // empty-response branch below also runs and shows its message.
                    e.printStackTrace();
                    ((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                }
                try {
                    // if json_code not empty ok
                    if (!json_code.equals("")) {
                        // unescape the response into plain json
                        json_code = json_code.replace("\\n", System.getProperty("line.separator"));
                        // The order of these steps matters. Example: the wrapped string
                        // "[{\"Id\":1}]" first becomes \"[{\\"Id\\":1}]\", then loses the quote
                        // beside each bracket, and finally loses every backslash, giving
                        // [{"Id":1}]. A plain array is parsed as sent, so an escaped character in
                        // a text (a quote in a title) stays.
                        if (json_code.startsWith("\"")) {
                            json_code = json_code.replace("\"", "\\\"");
                            json_code = json_code.replace("\"[", "[");
                            json_code = json_code.replace("]\"", "]");
                            json_code = json_code.replace("\\", "");
                            json_code = json_code.replace("\\", "/");
                        }

                        // create json array...
                        jsonArray = new JSONArray(json_code);

                        int cnt = jsonArray.length();
                        // Recorded before the rows are read, so FillAdvertise can judge whether
                        // this was the last page.
                        CountOfRowsInLastPatch=cnt;

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < cnt; i++) {
                                // check for interrupt
                                if (isCancelled()) return null;

                                JSONObject obj = jsonArray.getJSONObject(i);
                                    // getString throws JSONException for a missing key, which
                                    // abandons the rest of the batch; rows already published stay
                                    // in the list.
                                    AdvertiseModel advertise = new AdvertiseModel(obj.getString("Id"),
                                            obj.getString("Name"), obj.getString("NameA"), obj.getString("Description"),
                                            obj.getString("DescriptionA"), obj.getString("Img1"),
                                            obj.getString("published_Date"), obj.getString("Sort"));
                                // The total count is carried on every row; onPostExecute shows the
                                // value from the first row.
                                advertise.ItemCount= obj.getString("ItemCount");
                                // handed to the UI thread, which appends it to the shown list
                                publishProgress(advertise);
                            }

                            // Null marks success here, and the same null is returned after any
                            // caught exception.
                            return null;
                        }
                    } else {
                        ((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                        // Returns the resource id turned into text, not the message itself.
                        return String.valueOf(R.string.msgFaildLogin);
                    }

                    // empty result
                    return getString(R.string.msgNoData);

                } catch (JSONException e) {
                    ((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onProgressUpdate(AdvertiseModel... item) {
            // A load cancelled by a refresh adds nothing to the new list.
            if (isCancelled()) return;
            items.add(item[0]);
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String strMsg) {
            progressBar.setVisibility(View.GONE);
            // Binds a new adapter to the rows collected by onProgressUpdate, replacing the
            // placeholder list shown since the refresh.
            adapter = new AdvertiseAdapter(mContext, items);
            listview.setAdapter(adapter);

            if(items.size()>0) {
                edt_Count.setText(items.get(0).ItemCount);
            }

            if(SelectedPageNumer==0) {
                listview.setSelectionFromTop( 0,0);
            }
            else {
                // position was taken from the last visible row when the page was requested, so the
                // view stays where scrolling stopped.
                listview.setSelectionFromTop(position,0);
            }

            // check for interrupt
            if (isCancelled()) return;

            // set onclick handler to listview
            adapter.setOnItemClickListener(new AdvertiseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, AdvertiseModel obj, int position) {
                    // set selected item

                    Constant.AdvertiseModelSelected =obj;

                    // navigate to activity advertise details
                    Intent intent = new Intent(getContext(), AdvertiseDetailsActivity.class);
                    startActivity(intent);
                }
            });

            super.onPostExecute(strMsg);
        }
    }

}
