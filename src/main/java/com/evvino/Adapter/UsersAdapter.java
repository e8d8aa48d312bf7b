/*
 * Binds UserModel records to simple rows showing a running number, a code, an order number and a
 * name chosen by Constant.isArabic. Rows are reused through a ViewHolder in each row's tag, the
 * caller's list is kept as passed, and rows have no click handling.
 */
package com.evvino.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvino.Model.UserModel;
import com.evvino.R;
import com.evvino.data.Constant;

import java.util.List;

public class UsersAdapter extends BaseAdapter {

    private Context ctx;
    private List<UserModel> items;

    public UsersAdapter( Context context , List<UserModel> users){
        ctx = context;
        items=users;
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
        // The id is UserId converted through Integer.valueOf and widened to long.
        return Integer.valueOf(items.get(position).UserId);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        final UserModel user = (UserModel) getItem(position);
        ViewHolder holder;
        View rowView=view;
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_user, viewGroup, false);
            holder.Rownumber = (TextView) rowView.findViewById(R.id.Rownumber);
            holder.Name = (TextView) rowView.findViewById(R.id.Name);
            holder.OrderNo = (TextView) rowView.findViewById(R.id.OrderNo);
            holder.Code = (TextView) rowView.findViewById(R.id.Code);
            holder.lyt_parent = (LinearLayout) rowView.findViewById(R.id.lyt_parent);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // The displayed number comes from the list position plus one, so the first row shows 1
        // regardless of the user's data.
        holder.Rownumber.setText(String.valueOf(position+1));
        holder.Code.setText(user.Code);
        holder.OrderNo.setText(user.OrderNo);

        // In Arabic the name is UserNameA. Otherwise it is UserName, falling back to UserNameA
        // when UserName is empty.
        if (Constant.isArabic) {
            holder.Name.setText(user.UserNameA );
        }else{
            holder.Name.setText(!user.UserName.equals("")?user.UserName:user.UserNameA);
        }

        return rowView;
    }

    private static class ViewHolder {
        public LinearLayout lyt_parent;
        public TextView Name;
        public TextView OrderNo;
        public TextView Code;
        public TextView Rownumber;
    }

    /**
     * Appends to the caller's list; observers are not notified here.
     */
    public void add(UserModel user) {
        items.add(user);
    }

}
