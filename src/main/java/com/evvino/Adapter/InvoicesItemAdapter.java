/*
 * Binds InvoicesModel rows to the row_invoices_item layout, showing item lines (code, name,
 * quantity, bonus, total) rather than invoice summaries. Besides Constant.isArabic, every bind
 * reads the shared search object Constant.objInvoicesModelSearch to decide whether the two account
 * labels are hidden. Views are recycled through a tag-stored ViewHolder, and rows have no click
 * handling.
 */
package com.evvino.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvino.Model.InvoicesModel;
import com.evvino.R;
import com.evvino.data.Constant;

import java.util.List;

public class InvoicesItemAdapter extends BaseAdapter {

    private List<InvoicesModel> items;
    private Context ctx;

    public InvoicesItemAdapter(Context ctx, List<InvoicesModel> items) {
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
        // RowNumber serves as the item id, as in the invoice summary adapter.
        return items.get(position).RowNumber;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final InvoicesModel item = (InvoicesModel) getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_invoices_item, parent, false);
            holder.lblRownumber = (TextView) convertView.findViewById(R.id.lblRownumber);
            holder.lblDate = (TextView) convertView.findViewById(R.id.lblDate);
            holder.lblNo = (TextView) convertView.findViewById(R.id.lblNo);
            holder.lblCode = (TextView) convertView.findViewById(R.id.lblCode);
            holder.lblPayMode = (TextView) convertView.findViewById(R.id.lblPayMode);
            holder.lblItemName = (TextView) convertView.findViewById(R.id.lblItemName);
            holder.lblTotal = (TextView) convertView.findViewById(R.id.lblTotal);
            holder.lblQty = (TextView) convertView.findViewById(R.id.lblQty);
            holder.lblBonus = (TextView) convertView.findViewById(R.id.lblBonus);
            holder.lblacc1 = (TextView) convertView.findViewById(R.id.lblacc1);
            holder.lblacc2 = (TextView) convertView.findViewById(R.id.lblacc2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // String concatenation keeps setText from reading RowNumber as a resource id.
        holder.lblRownumber.setText(""+item.RowNumber);
        holder.lblCode.setText(item.Code);
        holder.lblItemName.setText(item.ItemName);
        holder.lblacc1.setText(item.AccountName);
        holder.lblacc2.setText(item.AccName2);
        // When the current search's SelectedTypeId is "3", both account labels are hidden; their
        // text is still set above.
        if(Constant.objInvoicesModelSearch.SelectedTypeId.equals("3"))
        {
            holder.lblacc1.setVisibility(View.GONE);
            holder.lblacc2.setVisibility(View.GONE);
        }
        holder.lblQty.setText(item.Qty);
        holder.lblBonus.setText(item.Bonus);

        if(Constant.isArabic){
            holder.lblPayMode.setText(item.PayModeA);
            String Date=item.Date+"   "+item.Time;
            holder.lblDate.setText(Date);
        }
        else {
            holder.lblPayMode.setText(item.PayMode);
            // Same conversion as the summary list: 10:30 م becomes 10:30 pm for non-Arabic
            // display.
            String Date= (item.Date+"   "+item.Time).replace("ص","am").replace("م","pm");
            holder.lblDate.setText(Date);
        }
        holder.lblTotal.setText(item.Total);
        // The number column shows the item's Serial, not its No field.
        holder.lblNo.setText(item.Serial);
        return convertView;
    }

    /**
     * Appends without notifying; the caller must refresh the widget.
     */
    public void add(InvoicesModel InvoicesModel) {
        items.add(InvoicesModel);
    }

    private static class ViewHolder {
        public TextView lblRownumber, lblDate,lblNo,lblCode,lblPayMode,lblItemName,lblTotal,lblQty,lblBonus,lblacc1,lblacc2;

    }

}
