/*
 * Feeds account-statement rows to a list view: each AccStatementModel in the caller's list becomes
 * one inflated row_acc_statement2 row that shows its row number, date, type, amounts, number and
 * reference. The list is held by reference, so entries appended through add or by the caller are
 * part of the data the next time the view reads the count. getView reuses recycled rows through
 * the ViewHolder kept in each row's tag, and picks the type name by Constant.isArabic each time a
 * row is bound.
 */
package com.evvino.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvino.Model.AccStatementModel;
import com.evvino.R;
import com.evvino.data.Constant;

import java.util.List;

public class AccStatementAdapter extends BaseAdapter {

    private Context ctx;
    private List<AccStatementModel> AccStatement;

    public AccStatementAdapter(Context ctx, List<AccStatementModel> AccStatement) {
        this.ctx = ctx;
        this.AccStatement = AccStatement;
    }

    @Override
    public int getCount() {
        return AccStatement.size();
    }

    @Override
    public Object getItem(int position) {
        return AccStatement.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the model's RowNumber, not the position, so two entries with the same
        // RowNumber share an id.
        return AccStatement.get(position).RowNumber;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AccStatementAdapter.ViewHolder holder = null;
        AccStatementModel p = (AccStatementModel) getItem(position);
        // Only a fresh row is inflated and has its views looked up; a recycled row brings back its
        // holder from the tag set below, which avoids findViewById on every bind.
        if (convertView == null) {
            holder = new AccStatementAdapter.ViewHolder();

            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            convertView = vi.inflate(R.layout.row_acc_statement2, parent, false);
            holder.lblRownumber = (TextView) convertView.findViewById(R.id.lblRownumber);
            holder.txtdate = (TextView) convertView.findViewById(R.id.txtdate);
            holder.txtType = (TextView) convertView.findViewById(R.id.txtType);
            holder.txtDebit = (TextView) convertView.findViewById(R.id.txtDebit);
            holder.txtCredit = (TextView) convertView.findViewById(R.id.txtCredit);
            holder.txtBalance = (TextView) convertView.findViewById(R.id.txtBalance);
            holder.txtno = (TextView) convertView.findViewById(R.id.txtno);
            holder.txtRef = (TextView) convertView.findViewById(R.id.txtRef);

            convertView.setTag(holder);
        } else {
            holder = (AccStatementAdapter.ViewHolder) convertView.getTag();
        }
        // Every field is written on each bind because a recycled row still shows the previous
        // item's text.
        holder.lblRownumber.setText(String.valueOf(p.RowNumber));
        holder.txtdate.setText(p.Date);
        holder.txtType.setText((Constant.isArabic) ? p.TypeNameA : p.TypeName);
        // Removes every literal ".000", so "125.000" shows as "125" while "125.500" is left as it
        // is; Debit, Credit and Balance must not be null.
        String debit=p.Debit.replace(".000","");
        holder.txtDebit.setText(debit);
        String credit=p.Credit.replace(".000","");
        holder.txtCredit.setText(credit);
        String balance=p.Balance.replace(".000","");
        holder.txtBalance.setText(balance);
        // Number and reference get a localized label from the context's strings, e.g. label L and
        // number 42 give "L : 42".
        String no=ctx.getString(R.string.No) +" : "+p.No;
        holder.txtno.setText(no);
        String ref_no=ctx.getString(R.string.Ref) +" : "+p.Ref_No;
        holder.txtRef.setText(ref_no);
        return convertView;
    }

    /**
     * Appends to the shared list; the list view draws the new row only after it is told the data
     * changed.
     */
    public void add(AccStatementModel object) {
        AccStatement.add(object);
    }

    /**
     * View holder class.
     */
    private static class ViewHolder {
        /**
         * Views of one row, found once when the row is inflated.
         */
        public TextView lblRownumber;
        public TextView txtdate;
        public TextView txtType;
        public TextView txtDebit;
        public TextView txtCredit;
        public TextView txtBalance;
        public TextView txtno;
        public TextView txtRef;
    }


}
