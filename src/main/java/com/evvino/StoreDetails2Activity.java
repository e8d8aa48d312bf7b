/*
 * Shows the details of the store held in Constant.StoreModelSelected: its name, a multi-line text
 * of addresses, phones, website and contact, its list date and a logo loaded from the server. Two
 * paths lead on from here. The add-order button opens OrderActivity with the selected order id
 * reset to "0" when the store allows orders. actionClick routes taps on the likes, reviews and
 * sales areas to a snackbar, OrderListActivity or StoreItemsActivity. Every step reads the shared
 * selected-store object, and without it the screen stays empty.
 */
package com.evvino;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvino.data.Constant;

public class  StoreDetails2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_details2);
        // Without a selected store the method stops right after inflating the layout, so no text,
        // image or button listener is set and the add-order button does nothing.
        if (Constant.StoreModelSelected == null)
            return;

        // The two branches differ only in the title, which is StoreNameA in Arabic mode and
        // StoreName otherwise; the details text and ListDate are built the same way in both.
        if (Constant.isArabic) {

            TextView title = ((TextView)findViewById(R.id.title));
            title.setText(Constant.StoreModelSelected.StoreNameA);
            String Details="";
            // Address lines, phones and website each get their own line through the platform line
            // separator, while contact name and phone share the last line, split by three spaces.
            Details= Constant.StoreModelSelected.Address1+ System.getProperty("line.separator")
                    +Constant.StoreModelSelected.Address2+ System.getProperty("line.separator")
                    +Constant.StoreModelSelected.Tel1+ System.getProperty("line.separator")
                    +Constant.StoreModelSelected.Tel2+ System.getProperty("line.separator")
                    +Constant.StoreModelSelected.Website+ System.getProperty("line.separator")
                    +Constant.StoreModelSelected.ContactName+"   "+
                    Constant.StoreModelSelected.ContactPhone ;


            ((TextView)findViewById(R.id.content)).setText(Details);
            ((TextView)findViewById(R.id.date)).setText(Constant.StoreModelSelected.ListDate);

        }else {

            ((TextView) findViewById(R.id.title)).setText(Constant.StoreModelSelected.StoreName);
            String Details = "";
            Details = Constant.StoreModelSelected.Address1 + System.getProperty("line.separator")
                    + Constant.StoreModelSelected.Address2 + System.getProperty("line.separator")
                    + Constant.StoreModelSelected.Tel1 + System.getProperty("line.separator")
                    + Constant.StoreModelSelected.Tel2 + System.getProperty("line.separator")
                    + Constant.StoreModelSelected.Website + System.getProperty("line.separator")
                    + Constant.StoreModelSelected.ContactName + "   " +
                    Constant.StoreModelSelected.ContactPhone;


            ((TextView) findViewById(R.id.content)).setText(Details);
            ((TextView) findViewById(R.id.date)).setText(Constant.StoreModelSelected.ListDate);
        }
        // The loader shows the circle drawable while loading, the settings icon for an empty URI
        // and the error icon on failure, and it keeps the bitmap in memory and on disk so
        // reopening the store does not download it again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.circle)
                .showImageForEmptyUri(R.drawable.ic_nav_setting)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // An empty Logo skips loading and leaves the image view as the layout defines it;
        // otherwise the URL joins the store images base string, StoreId and Logo with no
        // separator, so StoreId 12 and Logo "a.png" give base + "12a.png".
        if ( ! Constant.StoreModelSelected.Logo.isEmpty())
        {
            //1- Load Icon form Server
            String url =getString(R.string.Web_URL_Images_Store) + String.valueOf( Constant.StoreModelSelected.StoreId )+Constant.StoreModelSelected.Logo;
            ImageLoader.getInstance().displayImage(url, ((ImageView) findViewById(R.id.image)), options, null);//2- cache the images

        }
        (( Button ) findViewById(R.id.butAddNewOrder)) .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any CanMakeOrder of zero or below shows the unavailable toast; otherwise order
                // id "0" is stored in Constant before OrderActivity starts.
                if (Constant.StoreModelSelected.CanMakeOrder >0) {
                    Intent intent = new Intent(StoreDetails2Activity.this,OrderActivity.class) ;
                    Constant.setSelectedOrderId(String.valueOf(0));
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getBaseContext(), getString(R.string.Unavailable_now), Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Chooses an action by the id of the tapped view; ids other than the three listed do nothing.
     */
    public void actionClick(final View v) {
        switch (v.getId()) {
            case R.id.lyt_likes:
                // Tapping likes only shows a message and opens nothing.
                Snackbar.make(v, "Likes ", Snackbar.LENGTH_SHORT).show();
                break;

            case R.id.lyt_reviews:
                Intent intent = new Intent(getApplicationContext(), OrderListActivity.class);
                startActivity(intent);
                break;

            case R.id.lyt_sales:

                // A store with no items shows the unavailable toast instead of opening
                // StoreItemsActivity, which reads the same selected store from Constant.
                if (Constant.StoreModelSelected.StoreItemsCount > 0) {
                    Snackbar.make(v, "Items", Snackbar.LENGTH_SHORT).show();
                    intent = new Intent(StoreDetails2Activity.this, StoreItemsActivity.class) ;
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(getBaseContext(), getString(R.string.Unavailable_now), Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

}
