/*
 * Binds ChequesModel entries to row_cheques rows with row number, date, cheque number, amount,
 * status, bank and customer name. Recycled rows bring their ViewHolder back from the tag, and
 * every field is rewritten per bind so no text from a previous item remains. Status and bank
 * follow Constant.isArabic with no fallback, while the customer name falls back to the other
 * language when the preferred one is empty. The list is held by reference and add appends to it.
 */
package com.evvino.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvino.Model.ChequesModel;
import com.evvino.R;
import com.evvino.data.Constant;

import java.util.List;

public class ChequesAdapter extends BaseAdapter {

    private Context ctx;
    private List<ChequesModel> items;

    public ChequesAdapter(Context ctx, List<ChequesModel> items) {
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
        // Uses the model's RowNumber as the item id rather than the position.
        return items.get(position).RowNumber;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ChequesModel p = (ChequesModel) getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            convertView = vi.inflate(R.layout.row_cheques, parent, false);
            holder.lblRownumber = (TextView) convertView.findViewById(R.id.lblRownumber);
            holder.lblDate = (TextView) convertView.findViewById(R.id.lblDate);
            holder.lblNo = (TextView) convertView.findViewById(R.id.lblNo);
            holder.lblAmount = (TextView) convertView.findViewById(R.id.lblAmount);
            holder.lblStatus = (TextView) convertView.findViewById(R.id.lblStatus);
            holder.lblBank = (TextView) convertView.findViewById(R.id.lblBank);
            holder.lblClient = (TextView) convertView.findViewById(R.id.lblClient);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // String.valueOf turns each of these fields into text whatever its declared type.
        holder.lblRownumber.setText(String.valueOf(p.RowNumber));
        holder.lblDate.setText(String.valueOf(p.Date));
        holder.lblNo.setText(String.valueOf(p.ChequeNo));
        holder.lblAmount.setText(String.valueOf(p.Amount));
        // In Arabic mode the customer shows CustomerNameA unless it is empty, then CustomerName;
        // English mode does the reverse.
        if (Constant.isArabic) {
            holder.lblStatus.setText(p.StateNameA);
            holder.lblBank.setText(p.BankNameA);
            holder.lblClient.setText((p.CustomerNameA.equals("")) ? p.CustomerName : p.CustomerNameA);
        } else {
            holder.lblStatus.setText(p.StateName);
            holder.lblBank.setText(p.BankName);
            holder.lblClient.setText((p.CustomerName.equals("")) ? p.CustomerNameA : p.CustomerName);
        }
        return convertView;
    }

    /**
     * Appends to the shared list; the list view shows the new row only after it is told the data
     * changed.
     */
    public void add(ChequesModel object) {
        items.add(object);
    }

    /**
     * View holder that cache items in view holder
     */
    private static class ViewHolder {
        public TextView lblRownumber;
        public TextView lblDate;
        public TextView lblNo;
        public TextView lblAmount;
        public TextView lblStatus;
        public TextView lblBank;
        public TextView lblClient;
    }
}
