/*
 * Binds BranchModel entries to row_branch rows that show a 1-based position, branch order,
 * contact, branch and customer names and a mobile number. Rows are recycled through a ViewHolder
 * kept in each row's tag, and every shown field is rewritten per bind. Names follow
 * Constant.isArabic, with English mode falling back to the Arabic name when the English one is
 * empty. The list is held by reference and add appends to it.
 */
package com.evvino.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvino.Model.BranchModel;
import com.evvino.R;
import com.evvino.data.Constant;

import java.util.List;

public class BranchesAdapter extends BaseAdapter {

    private Context ctx;
    private List<BranchModel> items;

    public BranchesAdapter(Context ctx, List<BranchModel> items) {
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
        // BranchId must be a numeric string; any other value makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(this.items.get(position).BranchId);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        BranchModel p = (BranchModel) getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            convertView = vi.inflate(R.layout.row_branch, parent, false);
            holder.Rownumber = (TextView) convertView.findViewById(R.id.Rownumber);
            holder.Name = (TextView) convertView.findViewById(R.id.Name);
            holder.CustName = (TextView) convertView.findViewById(R.id.CustName);
            holder.Tel = (TextView) convertView.findViewById(R.id.Tel);
            holder.ContactName = (TextView) convertView.findViewById(R.id.ContactName);
            holder.SmartSysBranchOrder = (TextView) convertView.findViewById(R.id.SmartSysBranchOrder);
            holder.lyt_parent = (LinearLayout) convertView.findViewById(R.id.lyt_parent);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Shows the list position plus one, so the first row shows "1", rather than a number from
        // the model.
        holder.Rownumber.setText(String.valueOf(position + 1));
        holder.SmartSysBranchOrder.setText(p.SmartSysBranchOrder);
        holder.ContactName.setText(p.ContactName);
        // Arabic mode shows the Arabic names as they are; English mode swaps an empty English name
        // for its Arabic counterpart.
        if (Constant.isArabic) {
            holder.Name.setText(p.BranchNameA);
            holder.CustName.setText(p.CustomerNameA);
        } else {
            holder.Name.setText((p.BranchName.equals("")) ? p.BranchNameA : p.BranchName);
            holder.CustName.setText((p.CustomerName.equals("")) ? p.CustomerNameA : p.CustomerName);

        }

        // The mobile number gets a localized label, e.g. label L and Tel1 "555" give "L : 555".
        holder.Tel.setText(ctx.getResources().getString(R.string.Mmobile) + " : " + p.Tel1);
        return convertView;
    }

    /**
     * Appends to the shared list; the list view shows the new row only after it is told the data
     * changed.
     */
    public void add(BranchModel object) {
        items.add(object);
    }

    /**
     * View holder that cache items in view holder
     */
    private static class ViewHolder {

        public TextView Rownumber;
        public TextView Name;
        public TextView CustName;
        public TextView Tel;
        public TextView SmartSysBranchOrder;
        public TextView ContactName;
        public LinearLayout lyt_parent;
    }

}
