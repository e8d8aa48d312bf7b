/*
 * Supplies list rows for news items held in a caller-owned list. getView inflates or recycles a
 * row, fills the title, summary and date according to the language flag, and asks the shared
 * Universal Image Loader to fetch the picture. Taps on the date, title, image or summary all go to
 * one OnItemClickListener, which receives the item and its position. Building an adapter
 * re-initialises the process-wide ImageLoader singleton. AnimateFirstDisplayListener keeps a
 * static record of URIs so that each picture fades in only on its first display.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evvino.Model.NewsModel;
import com.evvino.R;
import com.evvino.data.Constant;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
    /**
     * Optional; while it is null, taps on a row are silently ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, NewsModel obj, int position);
    }

    private Context ctx;
    /**
     * Stored by reference, not copied, so add() and any outside change to this list alter what the
     * adapter shows once the view is told the data changed.
     */
    private List<NewsModel> items;

    public NewsAdapter(final Context ctx, List<NewsModel> items) {
        this.ctx = ctx;
        this.items = items;

        // Re-initialise the shared image loader with this context
        if (ImageLoader.getInstance().isInited()) {
            // UIL ignores init while the loader is already inited, so destroying it first lets the
            // configuration built from ctx take effect; this replaces the setup for every other
            // user of the singleton too.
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
        // Row ids are the item's Id field converted with Integer.valueOf and widened to long, not
        // the row position.
        return Integer.valueOf(items.get(position).Id);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder = null;
        View view = convertView;
        final NewsModel obj = (NewsModel) getItem(position);


        // A null convertView means no row can be recycled, so row_news is inflated and its child
        // views are looked up once and cached in the tag. A recycled row reuses that cached
        // holder, which assumes it was built by this branch.
        if (convertView == null) {

            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.row_news, parent, false);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.short_content = (TextView) view.findViewById(R.id.short_content);
            holder.date = (TextView) view.findViewById(R.id.date);

            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.lyt_parent = (LinearLayout) view.findViewById(R.id.lyt_parent);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Listeners are set on every call, not only at inflation, because a recycled row must
        // report the item and position it now shows; each captures this call's final obj and
        // position.
        holder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, obj, position);
                }
            }
        });

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, obj, position);
                }
            }
        });


        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, obj, position);
                }
            }
        });
        holder.short_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, obj, position);
                }
            }
        });



        holder.date.setText(obj.published_Date);

        // In Arabic mode the Arabic fields are shown as they are. Otherwise the English name and
        // description are used, falling back to the Arabic text when the English one is the empty
        // string, so Name and Description must be non-null here.
        if (Constant.isArabic) {
            holder.title.setText(obj.NameA);
            holder.short_content.setText(obj.DescriptionA);
        }
        else
        {
            holder.title.setText(obj.Name.equals("") ? obj.NameA : obj.Name);
            holder.short_content.setText(obj.Description.equals("") ? obj.DescriptionA : obj.Description);
        }


        // Loading shows the circle drawable, an empty URI shows ic_nav_setting and a failed load
        // shows ic_error; results are cached in memory and on disk, and EXIF orientation is
        // respected.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.circle)
                .showImageForEmptyUri(R.drawable.ic_nav_setting)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();



        AnimateFirstDisplayListener displayListener = new AnimateFirstDisplayListener();

        // The URL is the news-image base string resource with Id and Img1 appended directly, with
        // no separator; for Id 12 and Img1 "a.jpg" the appended part is "12a.jpg".
        String imgUrl =ctx.getString(R.string.Web_URL_Images_News)+ obj.Id+obj.Img1;


        // The load runs asynchronously; the listener only adds the fade once the bitmap arrives.
        ImageLoader.getInstance().displayImage(imgUrl, holder.image, options, displayListener);






        return view;
    }

    private static class ViewHolder {
        public TextView title;
        public TextView short_content;
        public TextView date;
        public ImageView image;
        public LinearLayout lyt_parent;
    }

    /**
     * Appends to the shared list without notifying the view; callers must call
     * notifyDataSetChanged for the new row to appear.
     */
    public void add(NewsModel object) {
        items.add(object);
    }





    // Fades an image in only the first time its URI is displayed
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so one record is shared by every listener instance and loader
         * thread for the life of the process; it only grows, by one entry per distinct URI shown.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves nothing to animate. A URI seen before shows at once; the first
            // time it fades in over 500 ms and is recorded, so later displays skip the fade.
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
