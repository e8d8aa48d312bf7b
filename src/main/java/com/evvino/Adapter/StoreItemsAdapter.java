/*
 * Binds StoreItemModel records to rows showing an item's code, name, account, offers, prices,
 * discount, stock and totals. Most labels are prefixed with a localised caption taken from string
 * resources. Rows are recycled through a ViewHolder in the tag, and each bind resets the labels'
 * text or visibility and the image's handler, so the previous item does not show through. Taps on
 * the text labels go to the single registered OnItemClickListener, while a tap on the item image
 * opens ImageActivity. Images load through the shared ImageLoader singleton with StoreAdapter's
 * fade-in listener, so the loader must already be initialised, as StoreAdapter's constructor does.
 */
package com.evvino.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvino.ImageActivity;
import com.evvino.Model.StoreItemModel;
import com.evvino.R;
import com.evvino.data.Constant;

import java.util.List;

public class StoreItemsAdapter extends BaseAdapter {

    /**
     * When this is null, label taps are ignored; the image tap never goes through this listener.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, StoreItemModel obj, int position);
    }

    private Context ctx;
    private List<StoreItemModel> items;

    public StoreItemsAdapter(Context context, List<StoreItemModel> list) {
        ctx = context;
        this.items = list;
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
        // The stable id is RowNumber, the same number printed in lblRownumber.
        return items.get(position).RowNumber;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final StoreItemModel item = (StoreItemModel) getItem(i);
        // Initialize a variable for the current position
        final int position = i;
        ViewHolder holder;
        View rowView = view;
        // With no recycled row, the layout is inflated once and its views are cached in the tag
        // for later binds.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_store_item2, viewGroup, false);
            holder.lblRownumber = (TextView) rowView.findViewById(R.id.lblRownumber);
            holder.lblCode = (TextView) rowView.findViewById(R.id.lblCode);
            holder.lblName = (TextView) rowView.findViewById(R.id.lblName);
            holder.lblOffer1 = (TextView) rowView.findViewById(R.id.lblOffer1);
            holder.lblOffer2 = (TextView) rowView.findViewById(R.id.lblOffer2);
            holder.lblCashDisc=(TextView) rowView.findViewById(R.id.lblCashDisc);
            holder.lblExpDate=(TextView) rowView.findViewById(R.id.lblExpDate);
            holder.lblAcc=(TextView) rowView.findViewById(R.id.lblAcc);
            holder.lblCostPrice=(TextView) rowView.findViewById(R.id.lblCostPrice);
            holder.lblAvgCost=(TextView) rowView.findViewById(R.id.lblAvgCost);
            holder.lblSalePrice=(TextView) rowView.findViewById(R.id.lblSalePrice);
            holder.lblProfit=(TextView) rowView.findViewById(R.id.lblProfit);
            holder.lblTax=(TextView) rowView.findViewById(R.id.lblTax);
            holder.lblQtyStock=(TextView) rowView.findViewById(R.id.lblQtyStock);
            holder.lblTotalAvg=(TextView) rowView.findViewById(R.id.lblTotalAvg);
            holder.image = (ImageView) rowView.findViewById(R.id.image);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.lblName.setText(item.ItemName);
        // ItemName is shown in either language; only the account label switches between
        // AccountName and EngAccountName.
        if (Constant.isArabic) {
            holder.lblAcc.setText(item.AccountName);
        } else {
            holder.lblAcc.setText(item.EngAccountName);
        }

        holder.lblOffer1.setText(item.Bonus1);

        // The second offer is shown only when Bonus2 is non-empty and not the literal "NET".
        // INVISIBLE rather than GONE keeps its space, so the row's layout does not shift between
        // items.
        if(!item.Bonus2.equals("")&&!item.Bonus2.equals("NET")) {

            holder.lblOffer2.setText(item.Bonus2);

            holder.lblOffer2.setVisibility(View.VISIBLE);
        }else{
            holder.lblOffer2.setVisibility(View.INVISIBLE);
        }

        holder.lblCode.setText(item.Code);

        holder.lblRownumber.setText(String.valueOf(item.RowNumber));

        // Each numeric field is shown as "caption : value" using the localised caption from
        // resources.
        holder.lblCostPrice.setText(ctx.getString(R.string.strCostPrice)+" : "+item.CostPrice);

        // The expiry label with its caption appears only when Exp1 is longer than three
        // characters; shorter values, including empty, clear the label so a recycled row shows no
        // old expiry.
        if(item.Exp1.length()>3) {
            holder.lblExpDate.setText(ctx.getString(R.string.expire)+" : "+item.Exp1);
        }
        else{
            holder.lblExpDate.setText("");
        }

        holder.lblAvgCost.setText(ctx.getString(R.string.lblAvgCost)+" : "+item.AvgCost);

        // The sale price has no caption, only a currency suffix after two spaces: SalePrice 2.5
        // gives "2.5  JOD".
        holder.lblSalePrice.setText( String.valueOf(item.SalePrice)+"  JOD");

        holder.lblCashDisc.setText(ctx.getString(R.string.strCashDiscount)+" : "+item.CASHDISC);

        // CASHDISC must hold an integer string, since Integer.parseInt throws
        // NumberFormatException otherwise. "0" or "-5" hides the discount label but keeps its
        // space, while "3" shows it.
        if(Integer.parseInt(item.CASHDISC)<=0){
            holder.lblCashDisc.setVisibility(View.INVISIBLE);
        }else{
            holder.lblCashDisc.setVisibility(View.VISIBLE);
        }

        holder.lblProfit.setText(ctx.getString(R.string.strProfit)+" : "+item.Profit);

        holder.lblTax.setText(ctx.getString(R.string.strTax)+" : "+item.Tax);

        holder.lblQtyStock.setText(ctx.getString(R.string.strStock)+" "+item.QtyStock);

        holder.lblTotalAvg.setText(ctx.getString(R.string.strTotal)+" : "+ item.TotalAvg);


        // All eight text labels forward taps with the same item and position, so the listener can
        // tell them apart only through the view argument.
        holder.lblName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, item, position);
                }
            }
        });

        holder.lblAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, item, position);
                }
            }
        });

        holder.lblSalePrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, item, position);
                }
            }
        });

        holder.lblOffer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, item, position);
                }
            }
        });

        holder.lblOffer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, item, position);
                }
            }
        });

        holder.lblCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, item, position);
                }
            }
        });
        holder.lblExpDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, item, position);
                }
            }
        });
        holder.lblCashDisc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, item, position);
                }
            }
        });

        // Image handling runs only when ImageName is longer than 3 characters. Otherwise a
        // recycled row drops the previous item's image load, image and click handler.
        if(item.ImageName.length()>3) {

            // The handler builds the URL when tapped, from the item captured for this bind, in the
            // same way as the display URL below, and passes it to ImageActivity under the
            // "ImagePath" extra.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String ImageURL=view.getContext().getString(R.string.Web_URL_Images_ItemsImage)+"/"+ item.StoreId.toString() + "/" + item.ImageName;

                    Intent intent=new Intent(view.getContext(),ImageActivity.class);
                    intent.putExtra("ImagePath",ImageURL);
                    view.getContext().startActivity(intent);

                }
            });

            // The circle drawable shows while loading and noimage on failure, with caching in
            // memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.circle)
                    .showImageForEmptyUri(R.drawable.ic_nav_setting)
                    .showImageOnFail(R.drawable.noimage)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            // Reuses StoreAdapter's listener, so fade-in state is shared with store logos through
            // its static URI list.
            StoreAdapter.AnimateFirstDisplayListener listener = new StoreAdapter.AnimateFirstDisplayListener();

            // The URL is base + "/" + StoreId + "/" + ImageName: StoreId 4 and ImageName "p1.jpg"
            // give base + "/4/p1.jpg".
            String ImageURL=rowView.getContext().getString(R.string.Web_URL_Images_ItemsImage)+"/"+ item.StoreId.toString() + "/" + item.ImageName;

            ImageLoader.getInstance().displayImage(ImageURL, holder.image, options, listener);

            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

        }
        else {
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            holder.image.setImageResource(R.drawable.noimage);
            holder.image.setOnClickListener(null);
        }

        return rowView;
    }

    private static class ViewHolder {
        public LinearLayout lyt_parent;
        public TextView lblName;
        public TextView lblCode;
        public TextView lblRownumber;
        public TextView lblOffer1;
        public TextView lblOffer2;
        public TextView lblCashDisc;
        public TextView lblExpDate;
        public TextView lblAcc;
        public TextView lblCostPrice;
        public TextView lblAvgCost;
        public TextView lblSalePrice;
        public TextView lblProfit;
        public TextView lblTax;
        public TextView lblQtyStock;
        public TextView lblTotalAvg;
        public ImageView image;

    }

    /**
     * Appends to the caller's list; the adapter does not notify its observers here.
     */
    public void add(StoreItemModel item) {
        items.add(item);
    }
}
