package com.evvino;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows full screen the image whose URL comes in the String extra "ImagePath".
 */
public class ImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        // A second init is ignored by Universal Image Loader, so this is safe when a main screen
        // has already initialised it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.circle)
                .showImageForEmptyUri(R.drawable.ic_nav_setting)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        String ImagePath = getIntent().getStringExtra("ImagePath");
        if (ImagePath == null)
            ImagePath = "";
        ImageLoader.getInstance().displayImage(ImagePath, ((ImageView) findViewById(R.id.image)), options, null);
    }
}
