/*
 * Binds a list of CustomerModel rows to the row_customer layout, reusing recycled row views
 * through a ViewHolder stored in each view's tag. Tapping the row or any of its labels goes
 * through Selected, which records the position through Constant, tells the optional listener, and
 * closes the hosting activity if one was given. Two settings are read at bind time:
 * Constant.isArabic picks the name field, and the HideTel constructor flag hides the phone line on
 * every row.
 */
package com.evvino.Adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Model.CustomerModel;
import com.evvino.R;
import com.evvino.data.Constant;

import java.util.List;

public class CustomersAdapter extends BaseAdapter {

    /**
     * Backing list held by reference, so add and any outside change to it show up in getCount and
     * getView.
     */
    private List<CustomerModel> items;
    private OnCustomerClickListener mOnCustomerClickListener;
    private Context ctx;
    /**
     * Activity finished after a selection; when null, the list stays open.
     */
    private AppCompatActivity ac;
    /**
     * Set from the constructor; when true, every row hides its phone label.
     */
    boolean HideTel;

    public interface OnCustomerClickListener {
        void onCustomerClick(View view, CustomerModel obj, int position);
    }
    public void setOnCustomerClickListener(final OnCustomerClickListener mItemClickListener) {
        this.mOnCustomerClickListener = mItemClickListener;
    }

    public CustomersAdapter(Context ctx, List<CustomerModel> items,AppCompatActivity ac,boolean HideTel) {
        this.ctx = ctx;
        this.ac = ac;
        this.items = items;
        this.HideTel=HideTel;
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
        // The row id is the customer's CustomerId passed through Integer.valueOf and widened to
        // long, so ids are limited to the int range.
        return Integer.valueOf(items.get(position).CustomerId);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CustomerModel item = (CustomerModel) getItem(position);
        ViewHolder holder;

        // Only a fresh row is inflated and searched for its child views; a recycled row brings its
        // holder back from the tag, which skips repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_customer, parent, false);
            holder.Rownumber = (TextView) convertView.findViewById(R.id.Rownumber);
            holder.Name = (TextView) convertView.findViewById(R.id.Name);
            holder.Tel = (TextView) convertView.findViewById(R.id.Tel);
            holder.ContactName = (TextView) convertView.findViewById(R.id.ContactName);
            holder.SmartSysCustomerOrder = (TextView) convertView.findViewById(R.id.SmartSysCustomerOrder);
            holder.lyt_parent = (LinearLayout) convertView.findViewById(R.id.lyt_parent);
            holder.imgSelected = (ImageView) convertView.findViewById(R.id.imgSelected);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Concatenating with an empty string passes a String, since setText with an int would be
        // read as a resource id; position 0 shows as 1.
        holder.Rownumber.setText(""+(position+1));
        holder.SmartSysCustomerOrder.setText(item.CustomerId);
        holder.ContactName.setText(item.ContactName);


        // Both branches are set because a recycled row may still carry the previous item's
        // visibility.
        if(item.IsSelected){
            holder.imgSelected.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imgSelected.setVisibility(View.GONE);
        }

            if(Constant.isArabic){
                holder.Name.setText(item.CustomerNameA);
            }
            else {
                // Outside Arabic mode the Latin name is preferred, and the Arabic name fills in
                // when it is empty.
                holder.Name.setText(!item.CustomerName.equals("") ? item.CustomerName : item.CustomerNameA);
            }

            holder.Tel.setText(ctx.getResources().getString(R.string.Mmobile) +" : "+item.Tel1);
        if(HideTel)
        {
            holder.Tel.setVisibility(View.GONE);
        }
        else
        {
            holder.Tel.setVisibility(View.VISIBLE);
        }


        // Listeners are set again on every bind so they capture this call's position, not the one
        // a recycled row was first built for.
        holder.Name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Selected(v,position);
            }
        });

        holder.ContactName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Selected(v,position);
            }
        });

        holder.Tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Selected(v,position);
            }
        });

        holder.imgSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Selected(v,position);
            }
        });

        holder.Rownumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Selected(v,position);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Selected(v,position);
            }
        });

        return convertView;
    }

    /**
     * Shared selection path: shows the Arabic name in a toast, stores the position through
     * Constant.SetSelectedCustomer, and notifies the listener before finish is requested on the
     * activity.
     */
    public void Selected(View v,int position){
        CustomerModel item =(CustomerModel) getItem(position);
        Toast.makeText(ctx, item.CustomerNameA, Toast.LENGTH_SHORT).show();
        Constant.SetSelectedCustomer(position);
        if(mOnCustomerClickListener!=null){mOnCustomerClickListener.onCustomerClick(v,item,position);}
        if(ac!=null){
            ac.finish();
        }
    }

    /**
     * Appends to the shared list without notifying the widget; the caller must call
     * notifyDataSetChanged for the new row to appear.
     */
    public void add(CustomerModel customermodel) {
        items.add(customermodel);
    }

    /**
     * Caches a row's child views so rebinding a recycled row only sets text and visibility.
     */
    private static class ViewHolder {

        public TextView Name,Tel,ContactName,SmartSysCustomerOrder,Rownumber;
        public LinearLayout lyt_parent;
        public ImageView imgSelected;



    }

}
