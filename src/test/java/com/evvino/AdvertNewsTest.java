/*
 * Robolectric tests that drive the advert and news screens against a fresh stub and check them
 * against the stub's own tables. Each test logs in through TestSupport and opens a list screen:
 * page 3 of the main pager, the options menu's advertise item, the dashboard's viewOffer, or the
 * settings menu's news entry. It waits for the first load with listed, then compares the rows with
 * what published reads back by SQL. assertShows fetches the served picture itself and compares it
 * with the one on screen. A row click opens a details screen, whose fab either starts
 * ImageActivity with an ImagePath extra or shows a no_image snackbar.
 */
package com.evvino;

import static com.evvino.TestSupport.assertServiceDown;
import static com.evvino.TestSupport.dashboard;
import static com.evvino.TestSupport.day;
import static com.evvino.TestSupport.login;
import static com.evvino.TestSupport.page;
import static com.evvino.TestSupport.column;
import static com.evvino.TestSupport.row;
import static com.evvino.TestSupport.rows;
import static com.evvino.TestSupport.scrollToEnd;
import static com.evvino.TestSupport.settingMenu;
import static com.evvino.TestSupport.startNext;
import static com.evvino.TestSupport.text;
import static com.evvino.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvino.data.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Issue 10: the adverts (page 3, the options menu, the dashboard) and the news, with their details and images. */
@RunWith(RobolectricTestRunner.class)
public class AdvertNewsTest {

    @Before
    public void setUp() {
        // The stub is rebuilt before every test, so the rows added or renamed by one test never
        // reach the next.
        TestSupport.freshStub();
    }

    /** Id, Name, Description, published_Date and Img1 of the adverts or news, in the stub's order. */
    private static List<String[]> published(String table) {
        // Each entry holds Id, Name, Description, the date as the screens print it, and Img1, at
        // indexes 0 to 4; the tests index these arrays directly.
        List<String[]> out = new ArrayList<>();
        // Sorting by Sort and then Id gives the order the lists are expected to show, so index i
        // here matches row i on screen.
        for (Object[] r : rows("SELECT Id, Name, Description, published_Date, Img1 FROM " + table + " ORDER BY Sort, Id")) {
            // The SQL date goes through TestSupport.day, so entry 3 can be compared as text with
            // the screen's date label.
            out.add(new String[]{r[0].toString(), (String) r[1], (String) r[2], day(((java.sql.Date) r[3]).toLocalDate()),
                    (String) r[4]});
        }
        return out;
    }

    /** Waits for a list screen's first load (its count leaves "0") and returns the list. */
    private static ListView listed(View root) {
        // The count label reads "0" until an answer arrives, so this helper only fits lists that
        // end up with at least one row.
        waitFor("the list", () -> !text(root, R.id.edt_Count).equals("0"));
        return (ListView) root.findViewById(R.id.listview);
    }

    /** Waits until the image view shows the picture the stub serves at url. */
    private static void assertShows(ImageView image, String url) throws Exception {
        Bitmap served;
        // The stub's picture is downloaded and decoded here, independently of the app, to have
        // something to compare against.
        try (InputStream in = new URL(url).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        // Only pixel (1,1) is compared, so two served pictures count as different only if they
        // differ at that point.
        waitFor("the image " + url, () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == served.getPixel(1, 1));
    }

    private static String snackbar(Activity activity) {
        // Idling the main looper first lets a snackbar that was posted but not yet run appear
        // before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity, R.id.snackbar_text);
    }

    @Test
    public void theAdvertisePageListsTheAdvertsCutAsTheCodeCutsThem() throws Exception {
        // longName has 47 characters, which is over the 35 limit, so the title should show its
        // first 34 followed by "  ...".
        String longName = "Summer offer on all sun care creams and lotions";
        // Fourteen NUL characters each become the 15-character phrase, giving 210 characters; that
        // is over 130, so 129 are kept plus "  ...".
        String longText = new String(new char[14]).replace("\0", "Sun cream 20%. ");
        rows("UPDATE advert SET Name = ?, Description = ? WHERE Id = 2", longName, longText);
        Main2Activity main = login();
        View page = page(main, 3);
        ListView list = listed(page);

        List<String[]> adverts = published("advert");
        assertEquals(String.valueOf(adverts.size()), text(page, R.id.edt_Count));
        assertEquals(adverts.size(), list.getAdapter().getCount());
        String base = main.getString(R.string.Web_URL_Images_Advertise);
        for (int i = 0; i < adverts.size(); i++) {
            String[] a = adverts.get(i);
            View row = row(list, i);
            // The cut applies only when the length is strictly greater than the limit; a name of
            // exactly 35 characters is shown in full.
            assertEquals(a[1].length() > 35 ? a[1].substring(0, 34) + "  ..." : a[1], text(row, R.id.title));
            assertEquals(a[2].length() > 130 ? a[2].substring(0, 129) + "  ..." : a[2], text(row, R.id.short_content));
            assertEquals(a[3], text(row, R.id.date));
            ImageView image = (ImageView) row.findViewById(R.id.image);
            // An empty Img1 hides the image view. Otherwise the picture URL is the advert image
            // base, then the Id, then Img1.
            assertEquals(a[4].isEmpty() ? View.GONE : View.VISIBLE, image.getVisibility());
            if (!a[4].isEmpty()) {
                assertShows(image, base + a[0] + a[4]);
            }
        }
        // This line relies on the advert with Id 2, the one lengthened above, being second in
        // Sort, Id order.
        assertEquals(longName.substring(0, 34) + "  ...", text(row(list, 1), R.id.title));
    }

    /** Lays the screen out at once, as a frame would. */
    private static void relayout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measuring with EXACTLY at the current size and then laying out does synchronously what
        // the next frame would do.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    @Test
    public void theAdvertisePageStillListsItsAdvertsWhenResizedWhileTheyLoad() {
        Main2Activity main = login();
        View page = page(main, 3);
        listed(page);
        // A refresh shows two blank rows until the answer; choosing page 2 meanwhile makes the pager's top
        // padding larger, so this page is laid out again, smaller.
        page.findViewById(R.id.butSearch).performClick();
        // Each relayout applies its change at once, so the list is laid out while the two blank
        // rows are still in it.
        relayout(main);
        main.findViewById(R.id.navigation_home).performClick();
        relayout(main);
        // Once the refresh's answer has arrived, the adapter must hold every advert and not only
        // the blank rows.
        assertEquals(published("advert").size(), listed(page).getAdapter().getCount());
    }

    @Test
    public void anAdvertOpensItsDetailsWhoseFabOpensItsImageOrSaysThereIsNone() throws Exception {
        Main2Activity main = login();
        ListView list = listed(page(main, 3));
        List<String[]> adverts = published("advert");

        // The title of row 0 is clicked here, and later the date of row 2, so two different views
        // of a row are shown to open the details screen.
        row(list, 0).findViewById(R.id.title).performClick();
        AdvertiseDetailsActivity details = startNext(main, AdvertiseDetailsActivity.class);
        assertEquals(adverts.get(0)[1], text(details, R.id.title));
        assertEquals(adverts.get(0)[2], text(details, R.id.content));
        assertEquals(adverts.get(0)[3], text(details, R.id.date));
        String url = main.getString(R.string.Web_URL_Images_Advertise) + adverts.get(0)[0] + adverts.get(0)[4];
        assertShows((ImageView) details.findViewById(R.id.image), url);
        details.findViewById(R.id.fab).performClick();
        // getNextStartedActivity returns the intent that the fab click started; the details screen
        // must point it at ImageActivity with the same URL the image view loaded.
        Intent image = shadowOf(details).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(url, image.getStringExtra("ImagePath"));

        // The third advert has no image.
        assertEquals("", adverts.get(2)[4]);
        row(list, 2).findViewById(R.id.date).performClick();
        AdvertiseDetailsActivity none = startNext(main, AdvertiseDetailsActivity.class);
        assertEquals(adverts.get(2)[1], text(none, R.id.title));
        none.findViewById(R.id.fab).performClick();
        assertEquals(none.getString(R.string.no_image), snackbar(none));
        // When there is no image, the fab shows only the snackbar and starts nothing, so no intent
        // is queued.
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void theOptionsMenuAndTheDashboardOpenTheAdvertList() {
        Main2Activity main = login();
        int count = published("advert").size();
        // clickMenuItem triggers the options menu item without opening the menu.
        shadowOf(main).clickMenuItem(R.id.action_advertise);
        AdvertiseActivity fromMenu = startNext(main, AdvertiseActivity.class);
        assertEquals(count, listed(fromMenu.getWindow().getDecorView()).getAdapter().getCount());
        assertEquals(String.valueOf(count), text(fromMenu, R.id.edt_Count));

        // viewOffer works once the dashboard has loaded (it starts after the branches, 2 s on).
        dashboard(main).findViewById(R.id.viewOffer).performClick();
        AdvertiseActivity fromDashboard = startNext(main, AdvertiseActivity.class);
        assertEquals(count, listed(fromDashboard.getWindow().getDecorView()).getAdapter().getCount());
    }

    @Test
    public void theNewsListAndANewsItemsDetailsShowTheStubsNews() throws Exception {
        Main2Activity main = login();
        // The news screen is reached through the settings menu's nav_news item, and
        // performIdentifierAction fires it as a tap would.
        settingMenu(main).getMenu().performIdentifierAction(R.id.nav_news, 0);
        NewsActivity newsScreen = startNext(main, NewsActivity.class);
        ListView list = listed(newsScreen.getWindow().getDecorView());

        List<String[]> news = published("news");
        assertEquals(String.valueOf(news.size()), text(newsScreen, R.id.edt_Count));
        assertEquals(news.size(), list.getAdapter().getCount());
        String base = main.getString(R.string.Web_URL_Images_News);
        for (int i = 0; i < news.size(); i++) {
            View row = row(list, i);
            assertEquals(news.get(i)[1], text(row, R.id.title));
            assertEquals(news.get(i)[2], text(row, R.id.short_content));
            assertEquals(news.get(i)[3], text(row, R.id.date));
        }
        // Only the image of row 1 is checked; the loop above compares the text of every row.
        assertShows((ImageView) row(list, 1).findViewById(R.id.image), base + news.get(1)[0] + news.get(1)[4]);

        // Here the short_content view is clicked, a third part of a row that opens the details
        // screen.
        row(list, 1).findViewById(R.id.short_content).performClick();
        NewsDetailsActivity details = startNext(newsScreen, NewsDetailsActivity.class);
        assertEquals(news.get(1)[1], text(details, R.id.title));
        assertEquals(news.get(1)[2], text(details, R.id.content));
        assertEquals(news.get(1)[3], text(details, R.id.date));
        details.findViewById(R.id.fab).performClick();
        assertEquals(base + news.get(1)[0] + news.get(1)[4],
                shadowOf(details).getNextStartedActivity().getStringExtra("ImagePath"));

        // The fourth item has no image.
        assertEquals("", news.get(3)[4]);
        row(list, 3).findViewById(R.id.title).performClick();
        NewsDetailsActivity none = startNext(newsScreen, NewsDetailsActivity.class);
        none.findViewById(R.id.fab).performClick();
        assertEquals(none.getString(R.string.no_image), snackbar(none));
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void aDetailsScreenOpenedWithNothingSelectedSaysItsFabHasNoImage() {
        // The details screens read their item from this shared static field, so clearing it
        // imitates opening one with nothing chosen; setup() then creates, starts and resumes the
        // screen.
        Constant.AdvertiseModelSelected = null;
        Activity advert = Robolectric.buildActivity(AdvertiseDetailsActivity.class).setup().get();
        advert.findViewById(R.id.fab).performClick();
        assertEquals(advert.getString(R.string.no_image), snackbar(advert));
        Constant.NewsModelSelected = null;
        Activity news = Robolectric.buildActivity(NewsDetailsActivity.class).setup().get();
        news.findViewById(R.id.fab).performClick();
        assertEquals(news.getString(R.string.no_image), snackbar(news));
    }

    /** Adds 85 rows after the sample ones (two pages of 80 in all) and a quote to the second one's name. */
    private static List<String> names(String table) {
        // H2's SYSTEM_RANGE(10, 94) yields the 85 values 10 to 94. Each becomes a row whose Id is
        // X, whose Name is "Item X" and whose Sort is 100 + X.
        rows("INSERT INTO " + table + " SELECT X, 'Item ' || X, 'Item ' || X, 'Text', 'Text', '', CURRENT_DATE, 100 + X"
                + " FROM SYSTEM_RANGE(10, 94)");
        // A double quote in a title checks that it comes back from the stub and reaches the screen
        // unchanged.
        rows("UPDATE " + table + " SET Name = ? WHERE Id = 2", "Say \"hello\" to winter");
        List<String> names = new ArrayList<>();
        for (String[] row : published(table)) {
            names.add(row[1]);
        }
        return names;
    }

    /** The list shows the first page, then at its end the second, each row once, titles as stored. */
    private static void assertPages(View root, List<String> names) {
        ListView list = listed(root);
        assertEquals(String.valueOf(names.size()), text(root, R.id.edt_Count));
        // Before any scrolling, only the first 80 names, in order, may be on screen.
        assertEquals(names.subList(0, 80), column(list, R.id.title));
        scrollToEnd(list);
        // Scrolling to the end requests the next page. The count reaching the full size marks its
        // arrival, and the full comparison that follows rules out repeated or missing rows.
        waitFor("the second page", () -> list.getAdapter().getCount() >= names.size());
        assertEquals(names, column(list, R.id.title));
    }

    @Test
    public void theAdvertAndNewsListsPageOnAtTheirEndAndKeepAQuoteInATitle() {
        // The rows are added before login, so every screen's first load already sees all of them.
        List<String> adverts = names("advert");
        List<String> news = names("news");
        Main2Activity main = login();
        assertPages(page(main, 3), adverts);
        settingMenu(main).getMenu().performIdentifierAction(R.id.nav_news, 0);
        assertPages(startNext(main, NewsActivity.class).getWindow().getDecorView(), news);
        shadowOf(main).clickMenuItem(R.id.action_advertise);
        assertPages(startNext(main, AdvertiseActivity.class).getWindow().getDecorView(), adverts);
    }

    @Test
    public void aListLoadedWithTheServiceDownSaysItIsNotAvailable() {
        Main2Activity main = login();
        View page = page(main, 3);
        listed(page);
        // assertServiceDown wraps each refresh click; the pager page, the news screen and the
        // advert screen are each checked in turn.
        assertServiceDown(() -> page.findViewById(R.id.butSearch).performClick());
        settingMenu(main).getMenu().performIdentifierAction(R.id.nav_news, 0);
        Activity news = startNext(main, NewsActivity.class);
        assertServiceDown(() -> news.findViewById(R.id.butSearch).performClick());
        shadowOf(main).clickMenuItem(R.id.action_advertise);
        Activity adverts = startNext(main, AdvertiseActivity.class);
        assertServiceDown(() -> adverts.findViewById(R.id.butSearch).performClick());
    }
}
