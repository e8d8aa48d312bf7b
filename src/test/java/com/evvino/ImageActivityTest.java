/*
 * Fetches the image at the advertise image URL, starts ImageActivity with that URL as its
 * ImagePath extra, and waits until the ImageView shows a bitmap whose pixel at (1, 1) matches the
 * fetched one.
 */
package com.evvino;

import static com.evvino.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

/** Issue 2: ImageActivity shows full screen the image that the server serves at its ImagePath. */
@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    @Test
    public void showsTheImageServedAtItsImagePath() throws Exception {
        TestSupport.freshStub();
        String path = RuntimeEnvironment.getApplication().getString(R.string.Web_URL_Images_Advertise) + "1.png";
        Bitmap served;
        // Reading the URL here makes the expected pixels come from what the server returns.
        try (InputStream in = new URL(path).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("ImagePath", path);
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        ImageView image = (ImageView) activity.findViewById(R.id.image);
        // The image arrives later, so the wait polls until a BitmapDrawable with the matching
        // sample pixel is set; a drawable of another type fails the check rather than the cast.
        waitFor("the image", () -> {
            Drawable shown = image.getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(1, 1) == served.getPixel(1, 1);
        });
        assertEquals(served.getPixel(1, 1), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
    }
}
