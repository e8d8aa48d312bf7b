/*
 * Turns a caller-owned list of orders into rows of row_order_list. Each row shows the row number,
 * date, customer, store and order number, the money fields with their localised labels, and an
 * identifier string. The sign of Actionstate picks which one of three status views is visible.
 * Taps on the date, customer, store, amount, tax, total and discount fields and on the first two
 * status views go to one OnOrderClickListener with the order and its position; the other views get
 * no listener. Store names follow Constant.isArabic.
 */
package com.evvino.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvino.Model.OrderModel;
import com.evvino.R;
import com.evvino.data.Constant;

import java.util.List;

public class OrdersAdapter extends BaseAdapter {
    /**
     * Optional; while it is left null, taps are ignored.
     */
    private OnOrderClickListener mOnOrderClickListener;

    public void setOnOrderClickListener(OnOrderClickListener mOnOrderClickListener) {
        this.mOnOrderClickListener = mOnOrderClickListener;
    }

    public interface OnOrderClickListener {
        void onOrderClick(View view, OrderModel obj, int position);
    }

    private Context ctx;
    /**
     * Kept by reference, so additions through add() or by the caller show in the list once the
     * adapter is notified.
     */
    private List<OrderModel> objOrderModel;

    public OrdersAdapter(Context ctx, List<OrderModel> items) {
        this.ctx = ctx;
        this.objOrderModel = items;
    }

    @Override
    public int getCount() {
        return objOrderModel.size();
    }

    @Override
    public Object getItem(int position) {
        return objOrderModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the order's RowNumber, not its Id or position, as the row id.
        return objOrderModel.get(position).RowNumber;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder = null;
        View view = convertView;
        final OrderModel obj = (OrderModel) getItem(position);


        // The child views are inflated and cached only when no row is recycled; a recycled row
        // must carry the ViewHolder set here in its tag, otherwise the cast fails.
        if (convertView == null) {

            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.row_order_list, parent, false);

            holder.lblRownumber = (TextView) view.findViewById(R.id.lblRownumber);
            holder.txtdate = (TextView) view.findViewById(R.id.txtdate);
            holder.txtCustomerName = (TextView) view.findViewById(R.id.txtCustomerName);
            holder.txtAmount = (TextView) view.findViewById(R.id.txtAmount);
            holder.txtTax = (TextView) view.findViewById(R.id.txtTax);
            holder.txtTotal = (TextView) view.findViewById(R.id.txtTotal);
            holder.txtCashpayment = (TextView) view.findViewById(R.id.txtCashpayment);
            holder.txtReset = (TextView) view.findViewById(R.id.txtReset);
            holder.txtDiscount = (TextView) view.findViewById(R.id.txtDiscount);
            holder.txtId_CustId_SalesmanId = (TextView) view.findViewById(R.id.txtId_CustId_SalesmanId);

            holder.txtStore = (TextView) view.findViewById(R.id.txtStore);

            holder.txtNo = (TextView) view.findViewById(R.id.txtNo);

            holder.Actionstate0 = (TextView) view.findViewById(R.id.Actionstate0);
            holder.Actionstate1 = (TextView) view.findViewById(R.id.Actionstate1);
            holder.ActionstateSave = (TextView) view.findViewById(R.id.ActionstateSave);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Everything below is rebound on each call, since a recycled row still holds the previous
        // order's text, visibility and listeners.
        holder.lblRownumber.setText(String.valueOf(obj.RowNumber));

        // Exactly one of the three status views ends up visible, and all three are set explicitly
        // so no state leaks from a recycled row. A value of 0 shows Actionstate0, any positive
        // value shows Actionstate1 and any negative value shows ActionstateSave; for example, an
        // Actionstate of -1 shows only ActionstateSave.
        if (obj.Actionstate == 0) {
            holder.Actionstate0.setVisibility(View.VISIBLE);
            holder.Actionstate1.setVisibility(View.GONE);
            holder.ActionstateSave.setVisibility(View.GONE);
        }
        else if (obj.Actionstate > 0)
        {
            holder.Actionstate0.setVisibility(View.GONE);
            holder.Actionstate1.setVisibility(View.VISIBLE);
            holder.ActionstateSave.setVisibility(View.GONE);
        }
        else if (obj.Actionstate < 0)
        {
            holder.Actionstate0.setVisibility(View.GONE);
            holder.Actionstate1.setVisibility(View.GONE);
            holder.ActionstateSave.setVisibility(View.VISIBLE);
        }

        holder.txtdate.setText(obj.Date);

        if (Constant.isArabic) {
            holder.txtCustomerName.setText(obj.CustName);
        } else {
            holder.txtCustomerName.setText(obj.CustName);
        }

        // Each money field is shown as its string-resource label, then " : ", then the raw value,
        // with no number formatting; an Amount of 150 renders as the Amount label followed by " :
        // 150".
        holder.txtAmount.setText(ctx.getString(R.string.Amount) + " : " + obj.Amount);

        // The store label is the same in both languages; only the name switches between StoreNameA
        // and StoreName.
        if (Constant.isArabic) {
            holder.txtStore.setText(ctx.getString(R.string.store) + " : " + obj.StoreNameA);
        } else {
            holder.txtStore.setText(ctx.getString(R.string.store) + " : " + obj.StoreName);
        }

        holder.txtNo.setText(ctx.getString(R.string.No) + " : " + obj.Id);
        holder.txtTax.setText(ctx.getString(R.string.tax) + " : " + obj.Tax);
        holder.txtTotal.setText(ctx.getString(R.string.total) + " : " + obj.Total);
        holder.txtCashpayment.setText(ctx.getString(R.string.Cashpayment) + " : " + obj.CashPayment);
        holder.txtReset.setText(ctx.getString(R.string.reset) + " : " + obj.Rest);
        holder.txtDiscount.setText(ctx.getString(R.string.discount) + " : " + obj.InvoiceDiscount);

        // Shown as given, with no label prefix.
        holder.txtId_CustId_SalesmanId.setText(obj.Id_CustId_SalesmanId);

        // Each listener captures this call's final obj and position, so a tap reports the order
        // the row shows now. txtCashpayment, txtReset, txtNo, lblRownumber, the identifier text
        // and ActionstateSave get no listener here.
        holder.txtdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnOrderClickListener != null) {
                    mOnOrderClickListener.onOrderClick(view, obj, position);
                }
            }
        });

        holder.txtTax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnOrderClickListener != null) {
                    mOnOrderClickListener.onOrderClick(view, obj, position);
                }
            }
        });

        holder.txtCustomerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnOrderClickListener != null) {
                    mOnOrderClickListener.onOrderClick(view, obj, position);
                }
            }
        });

        holder.txtTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnOrderClickListener != null) {
                    mOnOrderClickListener.onOrderClick(view, obj, position);
                }
            }
        });

        holder.txtAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnOrderClickListener != null) {
                    mOnOrderClickListener.onOrderClick(view, obj, position);
                }
            }
        });

        holder.txtDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnOrderClickListener != null) {
                    mOnOrderClickListener.onOrderClick(view, obj, position);
                }
            }
        });

        holder.txtStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnOrderClickListener != null) {
                    mOnOrderClickListener.onOrderClick(view, obj, position);
                }
            }
        });

        // Both status views report a tap the same way as the text fields; the receiver can tell
        // them apart through the view argument, for example by its id.
        holder.Actionstate0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnOrderClickListener != null) {
                    mOnOrderClickListener.onOrderClick(view, obj, position);
                }
            }
        });
        holder.Actionstate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnOrderClickListener != null) {
                    mOnOrderClickListener.onOrderClick(view, obj, position);
                }
            }
        });

        return view;
    }

    private static class ViewHolder {
        public TextView lblRownumber;
        public TextView txtdate;
        public TextView txtCustomerName;
        public TextView txtAmount;
        public TextView txtTax;
        public TextView txtTotal;
        public TextView txtCashpayment;
        public TextView txtReset;
        public TextView txtDiscount;

        public TextView txtId_CustId_SalesmanId;
        public TextView txtStore;
        public TextView txtNo;
        public TextView Actionstate0, Actionstate1, ActionstateSave;
    }

    /**
     * Appends to the shared list; the view shows the new order only after notifyDataSetChanged.
     */
    public void add(OrderModel object) {
        objOrderModel.add(object);
    }


}
