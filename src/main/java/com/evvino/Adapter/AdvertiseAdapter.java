/*
 * Shows advertisements as row_advertise rows with a date, title, short text and an image that
 * Universal Image Loader fetches from the web, and forwards taps on the date, title, image and
 * text to an optional OnItemClickListener. Building an adapter destroys and reinitializes the
 * process-wide ImageLoader singleton with a default configuration made from the given context.
 * Title and text follow Constant.isArabic, and English mode falls back to the Arabic fields when
 * the English ones are empty. AnimateFirstDisplayListener fades an image in only on the first
 * completed load of its URL in the process.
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
import com.evvino.Model.AdvertiseModel;
import com.evvino.R;
import com.evvino.data.Constant;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AdvertiseAdapter extends BaseAdapter {

    private Context ctx;
    private List<AdvertiseModel> items;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdvertiseAdapter(Context ctx, List<AdvertiseModel> items) {
        this.ctx = ctx;
        this.items = items;

        // The singleton is destroyed before init so that a fresh default configuration built from
        // this context is installed each time an adapter is created.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ctx));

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
        // Id must be a numeric string; any other value makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(this.items.get(position).Id);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final AdvertiseModel obj = (AdvertiseModel) getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            convertView = vi.inflate(R.layout.row_advertise, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.short_content = (TextView) convertView.findViewById(R.id.short_content);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.imageProfile = (ImageView) convertView.findViewById(R.id.imageProfile);
            holder.lyt_parent = (LinearLayout) convertView.findViewById(R.id.lyt_parent);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are replaced on each bind so the handlers capture this row's obj and position,
        // not those of the item a recycled row showed before.
        holder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, obj, position);
            }
        });

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, obj, position);
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, obj, position);
            }
        });

        holder.short_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, obj, position);
            }
        });

        holder.date.setText(obj.published_Date);
        // Arabic mode shows the Arabic fields as they are, even when empty; otherwise each English
        // field falls back to its Arabic one when it is the empty string, e.g. ShortName "" with
        // ShortNameA "x" shows "x".
        if (Constant.isArabic) {
            holder.title.setText(obj.getShortNameA());
            holder.short_content.setText(obj.getShortDescriptionA());
        } else {
            holder.title.setText((!obj.getShortName().equals("")) ? obj.getShortName() : obj.getShortNameA());
            holder.short_content.setText((!obj.getShortDescription().equals("")) ? obj.getShortDescription() : obj.getShortDescriptionA());
        }
        // The progress bar shows only when both names are empty; the imageProfile visibility set
        // in this branch is overridden on the next line, which hides it for every row.
        if (obj.getShortName().equals("") && obj.getShortNameA().equals("")) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.imageProfile.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.imageProfile.setVisibility(View.VISIBLE);
        }
        holder.imageProfile.setVisibility(View.GONE);
        // Tests the text just set, so the body is hidden whenever the chosen description turned
        // out empty.
        if (holder.short_content.getText().length() > 0)
            holder.short_content.setVisibility(View.VISIBLE);
        else
            holder.short_content.setVisibility(View.GONE);

        // The image view is hidden when Img1 is empty, yet displayImage below still runs for that
        // row.
        if (obj.Img1.length() > 0)
            holder.image.setVisibility(View.VISIBLE);
        else
            holder.image.setVisibility(View.GONE);
        // Options are built on every bind: the circle drawable while loading, a fallback drawable
        // for an empty URI, an error drawable on failure, and caching in both memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(
                R.drawable.circle).showImageForEmptyUri(R.drawable.ic_nav_setting)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
        // The URL joins the advertise image base string, Id and Img1 with no separator, e.g. base
        // B, Id 7 and Img1 "a.jpg" give "B7a.jpg"; a new listener per call is enough because its
        // record of shown URLs is static.
        ImageLoader.getInstance().displayImage(ctx.getString(R.string.Web_URL_Images_Advertise) + obj.Id + obj.Img1, holder.image, options, new AdvertiseAdapter.AnimateFirstDisplayListener());
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

        return convertView;
    }

    public void add(AdvertiseModel object) {
        items.add(object);
    }

    /**
     * View holder that cache items in view holder
     */
    private static class ViewHolder {
        public TextView title;
        public TextView short_content;
        public TextView date;
        public ImageView image;
        public ImageView imageProfile;
        public LinearLayout lyt_parent;
        public ProgressBar progressBar;
    }

    /**
     * Custom onClick event
     */
    public interface OnItemClickListener {
        void onItemClick(View view, AdvertiseModel obj, int pos);
    }

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so it is shared by every listener instance for the life of the process; it is
         * wrapped by Collections.synchronizedList and grows by one entry per distinct URL, with no
         * removal in this class.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap gets no animation; the first completed load of a URI fades in over 500
            // ms and records the URI, and later loads of it appear without the fade.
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
