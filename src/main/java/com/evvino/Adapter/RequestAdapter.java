/*
 * Renders a caller-owned list of request items as rows of row_request_item, showing the row
 * number, code, name and available stock. Rows are recycled through a ViewHolder cached in each
 * row's tag, and no click handling is attached.
 */
package com.evvino.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvino.Model.RequestModel;
import com.evvino.R;

import java.util.List;

public class RequestAdapter extends BaseAdapter {

    private Context ctx;
    private List<RequestModel> items;

    public RequestAdapter(Context ctx, List<RequestModel> items) {
        this.ctx = ctx;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the item's RowNumber rather than its position.
        return items.get(position).RowNumber;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder = null;
        View view = convertView;
        final RequestModel obj = (RequestModel) getItem(position);

        // Child views are found once per inflated row; recycled rows reuse the cached holder from
        // their tag.
        if (convertView == null) {

            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.row_request_item, parent, false);

            holder.lblRownumber = (TextView) view.findViewById(R.id.lblRownumber);
            holder.lblCode = (TextView) view.findViewById(R.id.lblCode);
            holder.lblName = (TextView) view.findViewById(R.id.lblName);
            holder.lblStock = (TextView) view.findViewById(R.id.lblStock);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.lblName.setText(obj.ItemName);
        holder.lblStock.setText(obj.AvailableStock);
        holder.lblCode.setText(obj.Code);
        // RowNumber is converted to a string before display.
        holder.lblRownumber.setText(String.valueOf(obj.RowNumber));

        return view;
    }

    private static class ViewHolder {
        public TextView lblCode;
        public LinearLayout lyt_parent;
        public TextView lblName;
        public TextView lblStock;
        public TextView lblRownumber;
    }

    /**
     * Appends to the list shared with the caller; call notifyDataSetChanged to refresh the list.
     */
    public void add(RequestModel object) {
        items.add(object);
    }
}
