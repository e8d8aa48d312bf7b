/*
 * Binds ItemModel stock records to the row_item layout and turns each record's prices, profit,
 * tax, stock and two expiry quantities into labelled text built from string resources. Recycled
 * rows reuse a ViewHolder from the view tag. Taps on the row number, code, name or either expiry
 * label go to an optional OnItemClickListener with the item and its position. The other labels
 * ignore taps, and a click changes no state in the adapter itself.
 */
package com.evvino.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvino.Model.ItemModel;
import com.evvino.R;

import java.util.List;

public class ItemsAdapter extends BaseAdapter {
    /**
     * List passed in by the constructor and used directly, so add and outside changes reach the
     * widget after a refresh.
     */
    private List<ItemModel> items;
    /**
     * Optional; every click handler checks it for null, so clicks before it is set do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ItemModel obj, int position);
    }

    private Context ctx;

    public ItemsAdapter(Context ctx, List<ItemModel> items) {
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
        // The model's RowNumber is returned as the row id.
        return items.get(position).RowNumber;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemModel obj = (ItemModel) getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Only a fresh row is inflated and searched; later binds take the holder from the tag.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
            holder.lblRownumber = (TextView) convertView.findViewById(R.id.lblRownumber);
            holder.lblCode = (TextView) convertView.findViewById(R.id.lblCode);
            holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
            holder.lblacc1 = (TextView) convertView.findViewById(R.id.lblacc1);
            holder.lblacc2 = (TextView) convertView.findViewById(R.id.lblacc2);
            holder.lblCostPrice = (TextView) convertView.findViewById(R.id.lblCostPrice);
            holder.lblAvgCost = (TextView) convertView.findViewById(R.id.lblAvgCost);
            holder.lblSalePrice = (TextView) convertView.findViewById(R.id.lblSalePrice);
            holder.lblProfit = (TextView) convertView.findViewById(R.id.lblProfit);
            holder.lblTax = (TextView) convertView.findViewById(R.id.lblTax);
            holder.lblQtyStock = (TextView) convertView.findViewById(R.id.lblQtyStock);
            holder.lblTotalAvg = (TextView) convertView.findViewById(R.id.lblTotalAvg);
            holder.lblExp1 = (TextView) convertView.findViewById(R.id.lblExp1);
            holder.lblExp2 = (TextView) convertView.findViewById(R.id.lblExp2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.lblName.setText(obj.ItemName);
        holder.lblacc1.setText(obj.AccName1);
        holder.lblacc2.setText(obj.AccName2);
        holder.lblCode.setText(obj.Code);
        holder.lblRownumber.setText(""+obj.RowNumber);
        // Each figure is prefixed with a localized label from ctx and a colon separator, so a cost
        // of 12.5 shows as the strCostPrice text followed by " : 12.5".
        holder.lblCostPrice.setText(ctx.getString(R.string.strCostPrice)+" : "+obj.CostPrice);
        holder.lblAvgCost.setText(ctx.getString(R.string.lblAvgCost)+" : "+obj.AvgCost);
        holder.lblSalePrice.setText(ctx.getString(R.string.strSalePrice)+" : "+obj.SalePrice);
        holder.lblProfit.setText(ctx.getString(R.string.strProfit)+" : "+obj.Profit);
        holder.lblTax.setText(ctx.getString(R.string.strTax)+" : "+obj.Tax);
        // The stock line uses a single space instead of the colon used by the other labels.
        holder.lblQtyStock.setText(ctx.getString(R.string.strStock)+" "+obj.QtyStock);
        // Expiry lines pair each expiry value with its quantity, Exp1 with QTY1 and Exp2 with
        // QTY2.
        holder.lblExp1.setText(obj.Exp1+" : "+obj.QTY1);
        holder.lblExp2.setText(obj.Exp2+" : "+obj.QTY2);
        holder.lblTotalAvg.setText(ctx.getString(R.string.strTotal)+" : "+obj.TotalAvg);


        // Handlers are rebuilt on each bind so they capture this bind's obj and position, not
        // those of the item a recycled row last showed.
        holder.lblRownumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener!=null){mOnItemClickListener.onItemClick(v,obj,position);}
            }
        });
        holder.lblCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener!=null){mOnItemClickListener.onItemClick(v,obj,position);}
            }
        });
        holder.lblName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener!=null){mOnItemClickListener.onItemClick(v,obj,position);}
            }
        });
        holder.lblExp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener!=null){mOnItemClickListener.onItemClick(v,obj,position);}
            }
        });
        holder.lblExp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener!=null){mOnItemClickListener.onItemClick(v,obj,position);}
            }
        });
        return convertView;
    }

    /**
     * Appends to the backing list only; the caller must call notifyDataSetChanged for the new row
     * to show.
     */
    public void add(ItemModel model) {
        items.add(model);
    }

    /**
     * Holds the looked-up labels of one row so rebinding skips findViewById.
     */
    private static class ViewHolder {

        public TextView lblRownumber,lblCode,lblName,lblacc1,lblacc2,lblCostPrice,lblAvgCost,lblSalePrice,lblProfit,lblTax,lblQtyStock,lblTotalAvg,lblExp1,lblExp2;
        public LinearLayout lyt_parent;

    }

}
