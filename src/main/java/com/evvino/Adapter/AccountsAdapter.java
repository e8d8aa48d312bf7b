/*
 * Binds AccountModel entries to row_account rows that show names, opening debit and credit, code,
 * phone and balance, and reports taps on the name, code and opening-amount views to one optional
 * OnAccClickListener. getView reuses recycled rows through the ViewHolder stored in each row's tag
 * and rewrites every shown field, hiding the opening-amount block when both amounts are "0". The
 * list is held by reference and add appends to it. The click handlers read the listener field at
 * click time, so a listener set after rows are bound still receives their clicks.
 */
package com.evvino.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvino.Model.AccountModel;
import com.evvino.R;

import java.util.List;

public class AccountsAdapter extends BaseAdapter {

    private Context ctx;
    private List<AccountModel> items;
    /**
     * Stays null until setOnAccClickListener is called; until then the click handlers do nothing.
     */
    private OnAccClickListener mOnAccClickListener;

    public void setOnAccClickListener(final OnAccClickListener mItemClickListener) {
        this.mOnAccClickListener = mItemClickListener;
    }

    public AccountsAdapter(Context ctx, List<AccountModel> items) {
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
        final AccountModel obj = (AccountModel) getItem(position);
        if (convertView == null) {
            holder = new AccountsAdapter.ViewHolder();

            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            convertView = vi.inflate(R.layout.row_account, parent, false);
            holder.AccountName = (TextView) convertView.findViewById(R.id.AccountName);
            holder.InitDebit = (TextView) convertView.findViewById(R.id.InitDebit);
            holder.InitCredit = (TextView) convertView.findViewById(R.id.InitCredit);
            holder.AccountNameA = (TextView) convertView.findViewById(R.id.AccountNameA);
            holder.AccountCode = (TextView) convertView.findViewById(R.id.AccountCode);
            holder.Tel = (TextView) convertView.findViewById(R.id.Tel);
            holder.Balance = (TextView) convertView.findViewById(R.id.Balance);
            holder.lyt_parent = (LinearLayout) convertView.findViewById(R.id.lyt_parent);
            holder.LinInit = (LinearLayout) convertView.findViewById(R.id.LinInit);

            convertView.setTag(holder);
        } else {
            holder = (AccountsAdapter.ViewHolder) convertView.getTag();
        }
        // The English name is written only when it differs from AccountName, which is always shown
        // in AccountNameA below; else the field is cleared, as a recycled row may hold another's.
        if (!obj.AccountName.equals(obj.EngAccountname))
            holder.AccountName.setText(obj.EngAccountname);
        else
            holder.AccountName.setText("");
        holder.AccountNameA.setText(obj.AccountName);

        // Only the exact string "0" is treated as no opening amount and shown as empty text; any
        // other string, even "0.00", is shown after its localized label.
        if (obj.InitDebit.equals("0")) {
            holder.InitDebit.setText("");
        } else {
            holder.InitDebit.setText(ctx.getResources().getString(R.string.InitDebit) + " : " + obj.InitDebit);
        }
        if (obj.InitCredit.equals("0")) {
            holder.InitCredit.setText("");
        } else {
            holder.InitCredit.setText(ctx.getResources().getString(R.string.InitCredit) + " : " + obj.InitCredit);
        }

        // The block around both opening amounts is hidden only when both are "0", and is set
        // visible otherwise so a recycled row that was hidden for another account shows again.
        if (obj.InitCredit.equals("0") && obj.InitDebit.equals("0")) {
            holder.LinInit.setVisibility(View.GONE);
        } else {
            holder.LinInit.setVisibility(View.VISIBLE);
        }

        // An account code of "0" is shown as empty text.
        holder.AccountCode.setText((!obj.AccountCode.equals("0")) ? obj.AccountCode : "");
        holder.Tel.setText(ctx.getResources().getString(R.string.Phone1) + " : " + obj.Phone1);
        holder.Balance.setText(ctx.getResources().getString(R.string.Balance) + " : " + obj.Balance);
        // Keeps the bound model on the holder, so code that has the row view can reach the model
        // through its tag.
        holder.objAccountModel = obj;

        // New listeners are set on every bind, replacing the old ones, so a recycled row reports
        // its current obj and position rather than those of the item it showed before; Tel,
        // Balance and lyt_parent get no listener here.
        holder.AccountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAccClickListener != null)
                    mOnAccClickListener.onItemClick(v, obj, position);
            }
        });

        holder.InitCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAccClickListener != null)
                    mOnAccClickListener.onItemClick(v, obj, position);
            }
        });

        holder.InitDebit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAccClickListener != null)
                    mOnAccClickListener.onItemClick(v, obj, position);
            }
        });

        holder.AccountNameA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAccClickListener != null)
                    mOnAccClickListener.onItemClick(v, obj, position);
            }
        });

        holder.AccountCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAccClickListener != null)
                    mOnAccClickListener.onItemClick(v, obj, position);
            }
        });

        return convertView;


    }

    /**
     * Appends to the shared list; the list view shows the new row only after it is told the data
     * changed.
     */
    public void add(AccountModel object) {
        items.add(object);
    }

    /**
     * View holder class.
     */
    public static class ViewHolder {
        /**
         * Model most recently bound to this row.
         */
        public AccountModel objAccountModel;
        public TextView AccountName;
        public TextView InitDebit;
        public TextView InitCredit;
        public TextView AccountNameA;
        public TextView AccountCode;
        public TextView Tel;
        public TextView Balance;
        public LinearLayout LinInit;
        public LinearLayout lyt_parent;
    }

    /**
     * Receives the tapped view, the row's model and its list position.
     */
    public interface OnAccClickListener {
        void onItemClick(View view, AccountModel obj, int pos);
    }

}
