/*
 * Shows the advert held in Constant.AdvertiseModelSelected: its title, text and date in Arabic or
 * the other language, depending on Constant.isArabic, plus its image loaded from the image URL.
 * The floating button opens that image in ImageActivity. Nothing is passed in the Intent, so the
 * selected model must be set before this screen starts; when it is null the layout stays empty.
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

public class AdvertiseDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertise_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Constant.AdvertiseModelSelected != null && !Constant.AdvertiseModelSelected.Img1.isEmpty()) {
                    // The image URL is the base image address followed by the advert Id and Img1
                    // with nothing between them; for example, Id 7 and Img1 a.jpg give the base
                    // followed by 7a.jpg.
                    String ImageFileName = getString(R.string.Web_URL_Images_Advertise) + Constant.AdvertiseModelSelected.Id + Constant.AdvertiseModelSelected.Img1;
                    Intent new_intent = new Intent(getBaseContext(), ImageActivity.class);
                    new_intent.putExtra("ImagePath", ImageFileName);
                    startActivity(new_intent);
                }else
                    Snackbar.make(view, R.string.no_image, Snackbar.LENGTH_LONG).setAction("Action", null).show();



            }
        });


        // With no selected advert the texts and image stay unset, though the button listener above
        // is already in place and checks for null itself.
        if (Constant.AdvertiseModelSelected == null)
            return;

        // The date field is the same in both languages.
        if (Constant.isArabic) {
            ((TextView) findViewById(R.id.title)).setText(Constant.AdvertiseModelSelected.NameA);
            ((TextView) findViewById(R.id.content)).setText(Constant.AdvertiseModelSelected.DescriptionA);
            ((TextView) findViewById(R.id.date)).setText(Constant.AdvertiseModelSelected.published_Date);
        } else {
            ((TextView) findViewById(R.id.title)).setText(Constant.AdvertiseModelSelected.Name);
            ((TextView) findViewById(R.id.content)).setText(Constant.AdvertiseModelSelected.Description);
            ((TextView) findViewById(R.id.date)).setText(Constant.AdvertiseModelSelected.published_Date);
        }

            // Placeholder drawables cover loading, an empty URI and a failure; images are cached
            // in memory and on disk and rotated by their EXIF data.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.circle)
                    .showImageForEmptyUri(R.drawable.ic_nav_setting)
                    .showImageOnFail(R.drawable.ic_error)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            // An empty Img1 skips loading, leaving the image view as laid out.
            if (!Constant.AdvertiseModelSelected.Img1.isEmpty()) {
                String ImagePath = getString(R.string.Web_URL_Images_Advertise) + Constant.AdvertiseModelSelected.Id + Constant.AdvertiseModelSelected.Img1;
                ImageLoader.getInstance().displayImage(ImagePath, ((ImageView) findViewById(R.id.image)), defaultOptions, null);
            }

    }


}
