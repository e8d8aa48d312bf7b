/*
 * Shows the news row stored in Constant.NewsModelSelected: its title, text and date in Arabic or
 * the other language according to Constant.isArabic, plus its image through Universal Image
 * Loader. The floating button opens ImageActivity with the full image URL, or shows a snackbar
 * when nothing is selected or the row has no image.
 */
package com.evvino;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvino.data.Constant;

public class NewsDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is the news image base URL, then Id, then Img1, joined with no
                // separator; with Id "7" and Img1 "a.jpg" it ends in 7a.jpg.
                if (Constant.NewsModelSelected != null && !Constant.NewsModelSelected.Img1.isEmpty()) {
                    String strImg = getString(R.string.Web_URL_Images_News) + Constant.NewsModelSelected.Id + Constant.NewsModelSelected.Img1;
                    Intent in = new Intent(getBaseContext(), ImageActivity.class);
                    in.putExtra("ImagePath", strImg);
                    startActivity(in);
                } else {
                    Snackbar.make(view, R.string.no_image, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

        // The button listener is set before this check, so it still answers with the snackbar when
        // the screen opens with nothing selected; the text views then keep their layout content.
        if (Constant.NewsModelSelected == null) return;

        if (Constant.isArabic) {
            ((TextView) findViewById(R.id.title)).setText(Constant.NewsModelSelected.NameA);
            ((TextView) findViewById(R.id.content)).setText(Constant.NewsModelSelected.DescriptionA);
            ((TextView) findViewById(R.id.date)).setText(Constant.NewsModelSelected.published_Date);
        } else {
            ((TextView) findViewById(R.id.title)).setText(Constant.NewsModelSelected.Name);
            ((TextView) findViewById(R.id.content)).setText(Constant.NewsModelSelected.Description);
            ((TextView) findViewById(R.id.date)).setText(Constant.NewsModelSelected.published_Date);
        }

        // Placeholders cover loading, an empty URI and a failed load; memory and disk caching let
        // a reopened item show without fetching again, and EXIF data is used to orient the photo.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.circle)
                .showImageForEmptyUri(R.drawable.ic_nav_setting)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // With an empty Img1 nothing is loaded, and the image view keeps what the layout set.
        if (!Constant.NewsModelSelected.Img1.isEmpty()) {
            String strImg = getString(R.string.Web_URL_Images_News) + Constant.NewsModelSelected.Id + Constant.NewsModelSelected.Img1;
            ImageLoader.getInstance().displayImage(strImg, (ImageView) findViewById(R.id.image), options, null);
        }
    }

}
