/*
 * Binds a list of StoreModel records to rows of a list view, reusing each inflated row through a
 * ViewHolder kept in the row's tag. getView fills the texts from the record and uses
 * Constant.isArabic to decide which name goes where. It then starts an asynchronous logo load
 * through the process-wide ImageLoader singleton, which the constructor resets. Taps on a row's
 * parts go to the single registered OnItemClickListener, with flags saying which button was hit.
 * AnimateFirstDisplayListener keeps a static record of loaded image URIs so a picture fades in
 * only the first time it appears, and StoreItemsAdapter shares that record.
 */
package com.evvino.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evvino.Model.StoreModel;
import com.evvino.R;
import com.evvino.data.Constant;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class StoreAdapter extends BaseAdapter {

    /**
     * One listener serves all rows; while it is null, taps on any row part do nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * At most one of isOrder, isOrderList and isItems is true. All three are false for taps on
         * the title, content, date or image.
         */
        void onItemClick(View view, StoreModel obj, int position,boolean isOrder,boolean isOrderList,boolean isItems);
    }

    private Context ctx;
    /**
     * Holds the list object the caller passed in, so add() appends to that same list.
     */
    private List<StoreModel> items;

    public StoreAdapter(Context context, List<StoreModel> list) {
        ctx = context;
        this.items = list;
        // The loader is a process-wide singleton, so creating this adapter tears it down and
        // re-initialises it with a default configuration, which also affects any other code
        // calling ImageLoader.getInstance().
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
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
        // Returns 0 when the list is null or the record's StoreId is zero or negative, so 0 marks
        // a row without a usable store id; otherwise the id is StoreId itself, e.g. 15 gives 15.
        if (items == null) return 0;
        if (position > items.size()) return 0;
        if (items.get(position).StoreId <= 0) return 0;

        return items.get(position).StoreId;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final StoreModel store = (StoreModel) getItem(i);
        // Initialize a variable for the current position
        final int position = i;
        ViewHolder holder;
        View rowView = view;
        // A null convertView means no row can be recycled, so the layout is inflated once and its
        // child views are looked up and cached in the tag; later binds of a recycled row skip
        // findViewById.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_store2, viewGroup, false);
            holder.title = (TextView) rowView.findViewById(R.id.title);
            holder.short_content = (TextView) rowView.findViewById(R.id.short_content);
            holder.date = (TextView) rowView.findViewById(R.id.date);
            holder.image = (ImageView) rowView.findViewById(R.id.image);
            holder.bt_share=(ImageView) rowView.findViewById(R.id.bt_share);
            holder.bt_comment=(ImageView)rowView.findViewById(R.id.bt_comment);
            holder.bt_items=(ImageView)rowView.findViewById(R.id.bt_items);
            holder.imageProfile=(ImageView)rowView.findViewById(R.id.imageProfile);
            holder.lyt_parent = (LinearLayout) rowView.findViewById(R.id.lyt_parent);
            holder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Handlers are created again on each bind so that a recycled row's handlers capture this
        // call's store and position, not those of the item the row showed before.
        holder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, store, position,false,false,false);
                }
            }
        });

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, store, position,false,false,false);
                }
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, store, position,false,false,false);
                }
            }
        });

        // The share button reports isOrder=true, the comment button isOrderList=true and the items
        // button isItems=true; the other parts pass all three as false.
        holder.bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, store, position,true,false,false);
                }
            }
        });

        holder.bt_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, store, position,false,true,false);
                }
            }
        });
        holder.bt_items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, store, position,false,false,true);
                }
            }
        });

        holder.short_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, store, position,false,false,false);
                }
            }
        });

        // The contact name is written into the date view, but that view is hidden further down on
        // each bind.
        holder.date.setText(store.ContactName);
        // In Arabic the title gets ShortNameA and the second line ShortName. Otherwise the title
        // uses ShortName, falling back to ShortNameA when ShortName is empty, so ShortName "" and
        // ShortNameA "X" put "X" in both lines.
        if (Constant.isArabic) {
            holder.title.setText(store.getShortNameA());
            holder.short_content.setText(store.getShortName());

        } else {
            holder.title.setText(!store.getShortName().equals("")?store.getShortName():store.getShortNameA());
            holder.short_content.setText(store.getShortNameA());
        }
        // When both names are empty, the progress bar takes the place of the profile image.
        if (store.getShortName().equals("")&&store.getShortNameA().equals("")){
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imageProfile.setVisibility(View.GONE);
        }else{
            holder.progressBar.setVisibility(View.GONE);
            holder.imageProfile.setVisibility(View.VISIBLE);
        }

        // Tests the text just set rather than the model, so an empty second name hides the line
        // instead of leaving a blank gap.
        if(holder.short_content.getText().length()>0){
            holder.short_content.setVisibility(View.VISIBLE);
        }else{
            holder.short_content.setVisibility(View.GONE);
        }
        // An empty Logo hides the image view, but the load below still runs with a URL that ends
        // in the store id.
        if(store.Logo.length()>0){
            holder.image.setVisibility(View.VISIBLE);
        }else{
            holder.image.setVisibility(View.GONE);
        }

        // The circle drawable shows while loading and the error drawable on failure, and loaded
        // bitmaps are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.circle)
                .showImageForEmptyUri(R.drawable.ic_nav_setting)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        StoreAdapter.AnimateFirstDisplayListener listener = new StoreAdapter.AnimateFirstDisplayListener();
        // The URL is the store-image base string, then StoreId, then Logo, with no separator
        // between them: StoreId 7 and Logo "a.jpg" give base + "7a.jpg".
        ImageLoader.getInstance().displayImage(ctx.getString(R.string.Web_URL_Images_Store) + String.valueOf(store.StoreId) + store.Logo, holder.image, options, listener);

        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

        // This runs after the visibility branch above, so the profile image ends up hidden on each
        // bind and only the progress bar's visibility from that branch remains.
        holder.imageProfile.setVisibility(View.GONE);

        holder.date.setVisibility(View.GONE);

        return rowView;
    }

    private static class ViewHolder {
        public LinearLayout lyt_parent;
        public TextView title;
        public TextView short_content;
        public TextView date;
        public ImageView image;
        public ImageView bt_share;
        public ImageView bt_comment;
        public ImageView bt_items;
        public ImageView imageProfile;
        public ProgressBar progressBar;
    }

    /**
     * Appends to the caller's list; no notifyDataSetChanged call is made here.
     */
    public void add(StoreModel store) {
        items.add(store);
    }

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Because the list is static, one record spans all listener instances and both adapters,
         * and synchronizedList guards concurrent access; entries are only ever added here.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is skipped. A URI already recorded is shown without animation, so
            // rebinding a row that was scrolled away does not fade it in again; a new URI gets a
            // 500 ms fade.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
