/*
 * Binds InvoicesModel rows to the row_invoices layout, one invoice summary per row, with a
 * ViewHolder kept in each view's tag so recycled rows skip view lookup. The language flag
 * Constant.isArabic, read on every bind, decides which pay mode, user and account name fields
 * appear and whether the time keeps its Arabic markers. Rows have no click handling; the adapter
 * only displays.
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

public class InvoicesAdapter extends BaseAdapter {

    private List<InvoicesModel> items;
    private Context ctx;

    public InvoicesAdapter(Context ctx, List<InvoicesModel> items) {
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
        // The model's RowNumber serves as the row id rather than the list position.
        return items.get(position).RowNumber;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final InvoicesModel item = (InvoicesModel) getItem(position);
        InvoicesAdapter.ViewHolder holder;

        if (convertView == null) {
            holder = new InvoicesAdapter.ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_invoices, parent, false);
            holder.lblRownumber = (TextView) convertView.findViewById(R.id.lblRownumber);
            holder.lblDate = (TextView) convertView.findViewById(R.id.lblDate);
            holder.lblNo = (TextView) convertView.findViewById(R.id.lblNo);
            holder.lblSerial = (TextView) convertView.findViewById(R.id.lblSerial);
            holder.lblPayMode = (TextView) convertView.findViewById(R.id.lblPayMode);
            holder.lblAccountName = (TextView) convertView.findViewById(R.id.lblAccountName);
            holder.lblTotal = (TextView) convertView.findViewById(R.id.lblTotal);
            holder.lblDiscount = (TextView) convertView.findViewById(R.id.lblDiscount);
            holder.lblNet = (TextView) convertView.findViewById(R.id.lblNet);
            holder.lblNetTAX = (TextView) convertView.findViewById(R.id.lblNetTAX);
            holder.lblNetTotal2 = (TextView) convertView.findViewById(R.id.lblNetTotal2);
            holder.lblUserName = (TextView) convertView.findViewById(R.id.lblUserName);

            convertView.setTag(holder);
        } else {
            holder = (InvoicesAdapter.ViewHolder) convertView.getTag();
        }
        // The empty-string prefix makes setText receive a String instead of an int, which it would
        // treat as a resource id.
        holder.lblRownumber.setText(""+item.RowNumber);
        holder.lblSerial.setText(item.Serial);

        if(Constant.isArabic){
            holder.lblPayMode.setText(item.PayModeA);
            holder.lblUserName.setText(item.UserNameA);
            String Date=item.Date+"   "+item.Time;
            holder.lblDate.setText(Date);
            // Arabic mode prefers AccountNameA and falls back to AccountName when it is empty; the
            // English branch reverses this order.
            holder.lblAccountName.setText(item.AccountNameA.equals("")?item.AccountName:item.AccountNameA);
        }
        else {
            holder.lblPayMode.setText(item.PayMode);
            holder.lblUserName.setText(item.UserName);
            // English mode turns the Arabic time markers into am and pm, so a time of 10:30 ص
            // becomes 10:30 am; three spaces separate date and time.
            String Date= (item.Date+"   "+item.Time).replace("ص","am").replace("م","pm");
            holder.lblAccountName.setText(item.AccountName.equals("")?item.AccountNameA:item.AccountName);
            holder.lblDate.setText(Date);
        }

        // Amounts are shown exactly as stored in the model, with no formatting here.
        holder.lblTotal.setText(item.Total);
        holder.lblDiscount.setText(item.Discount);
        holder.lblNet.setText(item.Net);
        holder.lblNetTAX.setText(item.NetTAX);
        holder.lblNetTotal2.setText(item.NetTotal);
        holder.lblNo.setText(item.No);

        return convertView;
    }



    /**
     * Appends to the list given to the constructor; the caller must notify the widget afterwards.
     */
    public void add(InvoicesModel Invoicesmodel) {
        items.add(Invoicesmodel);
    }

    private static class ViewHolder {
        public TextView lblRownumber, lblDate,lblNo,lblSerial,lblPayMode,lblAccountName,lblTotal,lblDiscount,lblNet,lblNetTAX,lblNetTotal2,lblUserName;

    }

}
