/*
 * Robolectric tests for the stores page of the main screen, a store's details screen and a store's
 * items screen, all run against the stub server. Each test logs in through the real login screen
 * and opens screens through the TestSupport helpers. Those helpers idle the main looper until the
 * AsyncTask requests, which run on real threads, have been answered. The tests then compare what
 * the views show with rows queried from the stub's database. Some tests first change that
 * database, by renaming an item, copying items or inserting stores, to reach the search and paging
 * cases.
 */
package com.evvino;

import static com.evvino.TestSupport.login;
import static com.evvino.TestSupport.records;
import static com.evvino.TestSupport.row;
import static com.evvino.TestSupport.rows;
import static com.evvino.TestSupport.scrollToEnd;
import static com.evvino.TestSupport.stubDown;
import static com.evvino.TestSupport.started;
import static com.evvino.TestSupport.startNext;
import static com.evvino.TestSupport.storePage;
import static com.evvino.TestSupport.storeRow;
import static com.evvino.TestSupport.stores;
import static com.evvino.TestSupport.text;
import static com.evvino.TestSupport.waitFor;
import static com.evvino.TestSupport.waitForStores;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvino.Fragment.StoreFragment;
import com.evvino.Model.StoreItemModel;
import com.evvino.data.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

/** Issue 9: the stores page of the main screen, a store's details and a store's items. */
@RunWith(RobolectricTestRunner.class)
public class StoresOrdersTest {

    @Before
    public void setUp() {
        // Resetting the data undoes the UPDATE, INSERT and CREATE TABLE statements that other
        // tests run, so every test starts from the same stores and items.
        TestSupport.freshStub();
        // the items screen's cash-discount box keeps its state in Constant, which outlives a test
        Constant.StoreItemSelectedCashList = "0";
    }

    @Test
    public void theStoresPageListsTheStubStoresAndASearchNarrowsIt() {
        // Ordered by StoreId because the loop compares row i of the list with record i, so the
        // page is expected to list the stores in that order.
        List<Map<String, Object>> all = records("SELECT StoreId, StoreName, Logo FROM store ORDER BY StoreId");
        // storePage returns only once the adapter holds exactly all.size() stores and the first
        // one has a StoreId above 0.
        StoreFragment page = storePage(login(), all.size());
        ListView list = stores(page);
        for (int i = 0; i < all.size(); i++) {
            View row = row(list, i);
            assertEquals(all.get(i).get("StoreName"), text(row, R.id.title));
            // a store without a logo shows no image
            assertEquals(((String) all.get(i).get("Logo")).isEmpty() ? View.GONE : View.VISIBLE,
                    row.findViewById(R.id.image).getVisibility());
        }
        assertEquals(String.valueOf(all.size()), text(page.getView(), R.id.edt_Count));
        // store 1's logo is the file the stub serves as Images/Store/1.png
        Bitmap served = BitmapFactory.decodeStream(StubServer.class.getResourceAsStream("/images/Store/1.png"));
        ImageView logo = (ImageView) row(list, 0).findViewById(R.id.image);
        // The logo arrives after the row is drawn, so the wait repeats until the drawable is a
        // bitmap whose pixel (1, 1) matches the served file.
        waitFor("the logo", () -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(1, 1) == served.getPixel(1, 1));

        // The UPPER and LIKE query mirrors a case-insensitive search for the lower-case "drug"
        // typed below; get(0) later needs at least one match.
        List<Map<String, Object>> found = records("SELECT StoreName FROM store WHERE UPPER(StoreName) LIKE '%DRUG%'");
        ((EditText) page.getView().findViewById(R.id.edt_Name)).setText("drug");
        page.getView().findViewById(R.id.butSearch).performClick();
        // The search reloads the list, so the wait repeats until the count drops to exactly
        // found.size().
        waitForStores(page, found.size());
        assertEquals(found.get(0).get("StoreName"), text(row(list, 0), R.id.title));
    }

    @Test
    public void aStoreRowOpensTheStoreDetails() {
        Map<String, Object> store = records("SELECT * FROM store WHERE StoreId = 1").get(0);
        Main2Activity main = login();
        // 4 is the number of stores the fresh stub data gives, as the first test reads from the
        // store table.
        StoreFragment page = storePage(main, 4);
        storeRow(page, 1).findViewById(R.id.title).performClick();

        // startNext fails unless the intent the row click started is for StoreDetails2Activity,
        // then builds that screen from it.
        StoreDetails2Activity details = startNext(main, StoreDetails2Activity.class);
        assertEquals(store.get("StoreName"), text(details, R.id.title));
        String content = text(details, R.id.content);
        // The field name is the assertion message, so a failure says which store field is missing
        // from the content text.
        for (String field : new String[]{"Address1", "Address2", "Tel1", "Tel2", "Website", "ContactName", "ContactPhone"})
            assertTrue(field, content.contains((String) store.get(field)));

        details.findViewById(R.id.butAddNewOrder).performClick();
        // started() takes the next recorded intent off the application, so each click is checked
        // against its own intent only.
        assertEquals(OrderActivity.class.getName(), started());
        details.findViewById(R.id.lyt_reviews).performClick();
        assertEquals(OrderListActivity.class.getName(), started());
        details.findViewById(R.id.lyt_sales).performClick();
        assertEquals(StoreItemsActivity.class.getName(), started());
    }

    @Test
    public void theRowIconsOpenOnlyWhatTheStoreAllows() {
        Main2Activity main = login();
        StoreFragment page = storePage(main, 4);
        String unavailable = main.getString(R.string.Unavailable_now);

        // store 1 allows orders and items
        storeRow(page, 1).findViewById(R.id.bt_share).performClick();
        assertEquals(OrderActivity.class.getName(), started());
        storeRow(page, 1).findViewById(R.id.bt_items).performClick();
        assertEquals(StoreItemsActivity.class.getName(), started());
        storeRow(page, 1).findViewById(R.id.bt_comment).performClick();
        assertEquals(OrderListActivity.class.getName(), started());

        // store 3 shows its items but takes no orders; store 4 allows neither
        storeRow(page, 3).findViewById(R.id.bt_share).performClick();
        // Store 3 takes no orders, so the order icon must start nothing and only show the
        // Unavailable_now toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
        storeRow(page, 3).findViewById(R.id.bt_items).performClick();
        assertEquals(StoreItemsActivity.class.getName(), started());
        ShadowToast.reset();
        storeRow(page, 4).findViewById(R.id.bt_items).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
    }

    /** Opens the items of the store through its row's items icon and waits for the first page. */
    static StoreItemsActivity storeItems(Main2Activity main, int storeId) {
        // 4 makes storePage wait for all the stub's stores, so the row for any stub storeId exists
        // before it is looked up.
        storeRow(storePage(main, 4), storeId).findViewById(R.id.bt_items).performClick();
        StoreItemsActivity items = startNext(main, StoreItemsActivity.class);
        waitForItems(items);
        return items;
    }

    static void waitForItems(StoreItemsActivity items) {
        // The search button being visible is taken as the sign that the items request has been
        // answered.
        waitFor("the store items", () -> items.findViewById(R.id.butSearch).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aStoresItemsShowWithTheirFigures() throws Exception {
        // Ordered by ItemName and then ItemId to match the order the screen is expected to list
        // items; only the first row's fields are compared.
        List<Map<String, Object>> expected = records("SELECT * FROM store_item WHERE StoreId = 1 ORDER BY ItemName, ItemId");
        StoreItemsActivity items = storeItems(login(), 1);
        ListView list = (ListView) items.findViewById(R.id.listview);
        assertEquals(expected.size(), list.getAdapter().getCount());
        assertEquals(String.valueOf(expected.size()), text(items, R.id.edt_Count));

        Map<String, Object> first = expected.get(0);
        View row = row(list, 0);
        assertEquals(first.get("Code"), text(row, R.id.lblCode));
        assertEquals(first.get("ItemName"), text(row, R.id.lblName));
        assertEquals(first.get("SupplierNameE"), text(row, R.id.lblAcc));
        assertEquals(first.get("Bonus1"), text(row, R.id.lblOffer1));
        // The price goes through double so that the text matches Java's double formatting, e.g.
        // 2.5 gives "2.5  JOD" with two spaces.
        assertEquals(((BigDecimal) first.get("SalePrice")).doubleValue() + "  JOD", text(row, R.id.lblSalePrice));
        assertTrue(text(row, R.id.lblTax).endsWith(" : " + first.get("Tax")));
        assertTrue(text(row, R.id.lblQtyStock).endsWith(" " + first.get("QtyStock")));
        assertTrue(text(row, R.id.lblExpDate).endsWith(" : " + first.get("Exp1")));

        // an item with an image opens it full screen, from where the stub serves it
        int withImage = 0;
        // The loop stops at the first item whose ImageName is not empty, so store 1 must have at
        // least one item with an image.
        while (((StoreItemModel) list.getAdapter().getItem(withImage)).ImageName.isEmpty())
            withImage++;
        String name = ((StoreItemModel) list.getAdapter().getItem(withImage)).ImageName;
        row(list, withImage).findViewById(R.id.image).performClick();
        Intent image = shadowOf(items).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        // The ImagePath extra is a URL the stub serves; its bytes must equal the resource file of
        // that name under /images/Items/1/.
        try (InputStream shown = new URL(image.getStringExtra("ImagePath")).openStream();
             InputStream file = StubServer.class.getResourceAsStream("/images/Items/1/" + name)) {
            assertArrayEquals(file.readAllBytes(), shown.readAllBytes());
        }

        // Store 1 was chosen through its row, so the floating button starts the order screen,
        // unlike the no-store case further down.
        items.findViewById(R.id.fab).performClick();
        assertEquals(OrderActivity.class.getName(), started());
    }

    @Test
    public void theItemSearchTakesACodeAndTheCashDiscountBoxReloads() {
        StoreItemsActivity items = storeItems(login(), 1);
        ListView list = (ListView) items.findViewById(R.id.listview);

        ((EditText) items.findViewById(R.id.edt_Item)).setText("_S1007");
        // Text with a leading underscore is expected to match an item code: "_S1007" must give
        // exactly the one item whose Code is S1007.
        items.findViewById(R.id.butSearch).performClick();
        waitForItems(items);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("S1007", ((StoreItemModel) list.getAdapter().getItem(0)).Code);

        ((EditText) items.findViewById(R.id.edt_Item)).setText("");
        ((CheckBox) items.findViewById(R.id.chkCashDisc)).setChecked(true);
        // Checking the box reloads the list with no search click, and the empty item text leaves
        // only the cash-discount filter.
        waitForItems(items);
        // The COUNT(*) value's Java type comes from the database driver, so it is read through
        // Number.
        Object discounted = records("SELECT COUNT(*) AS N FROM store_item WHERE StoreId = 1 AND CASHDISC > 0").get(0).get("N");
        assertEquals(((Number) discounted).intValue(), list.getAdapter().getCount());
    }

    /* Issue 21 */

    @Test
    public void theOrderButtonWithNoStoreSelectedSaysUnavailable() {
        // No store is selected and there is no login, so the items screen is built directly and
        // its order button must refuse.
        Constant.StoreModelSelected = null;
        StoreItemsActivity items = Robolectric.buildActivity(StoreItemsActivity.class).setup().get();
        items.findViewById(R.id.fab).performClick();
        assertEquals(items.getString(R.string.Unavailable_now), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(items).getNextStartedActivity());
    }

    @Test
    public void anItemSearchWithAnAmpersandFindsJustThatItem() {
        // Item 1012 is renamed so that its name contains '&'; searching for that text must return
        // this one item alone.
        rows("UPDATE store_item SET ItemName = 'Vitamin C & Zinc Tab' WHERE ItemId = 1012");
        StoreItemsActivity items = storeItems(login(), 1);
        ((EditText) items.findViewById(R.id.edt_Item)).setText("Vitamin C & Zinc");
        items.findViewById(R.id.butSearch).performClick();
        waitForItems(items);
        ListView list = (ListView) items.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Vitamin C & Zinc Tab", ((StoreItemModel) list.getAdapter().getItem(0)).ItemName);
    }

    @Test
    public void aRowReusedForAnItemWithoutAnImageNoLongerOpensTheOldImage() {
        StoreItemsActivity items = storeItems(login(), 1);
        ListView list = (ListView) items.findViewById(R.id.listview);
        int withImage = 0, without = 0;
        while (((StoreItemModel) list.getAdapter().getItem(withImage)).ImageName.isEmpty())
            withImage++;
        while (!((StoreItemModel) list.getAdapter().getItem(without)).ImageName.isEmpty())
            without++;
        View reused = row(list, withImage);
        // getView is handed the row drawn for the item with an image as convertView; once the row
        // is reused for an item without one, clicking its image must start nothing.
        list.getAdapter().getView(without, reused, list).findViewById(R.id.image).performClick();
        assertNull(shadowOf(items).getNextStartedActivity());
    }

    @Test
    public void aPageScrolledToWhileOfflineIsTheOneLoadedOnceBackOnline() {
        // store 1 gets 320 items: a full page of 250 and 70 more
        rows("CREATE TABLE extra AS SELECT * FROM store_item WHERE StoreId = 1");
        // Each round adds another 100 to the copies' ItemIds before inserting them, so seven
        // batches join the originals: 320 items means 40 originals, 40 × 8.
        for (int k = 0; k < 7; k++) {
            rows("UPDATE extra SET ItemId = ItemId + 100");
            rows("INSERT INTO store_item SELECT * FROM extra");
        }
        StoreItemsActivity items = storeItems(login(), 1);
        ListView list = (ListView) items.findViewById(R.id.listview);
        // Only the first page of 250 items is loaded until the list is scrolled to its end.
        assertEquals(250, list.getAdapter().getCount());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored after the offline scroll.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, reaching the end only shows the no-internet toast, and no page
        // is loaded.
        scrollToEnd(list);
        assertEquals(items.getString(R.string.msgInternetNotAvailable), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // The second scroll to the end, now online, must load the remaining 70 items, giving 320
        // in all.
        scrollToEnd(list);
        waitForItems(items);
        assertEquals(320, list.getAdapter().getCount());
    }

    @Test
    public void scrollingToTheEndOfAFullPageOfStoresLoadsTheNextPage() {
        // SYSTEM_RANGE(1, 90) yields X from 1 to 90, adding stores 101 to 190 named "Extra Store
        // X" with empty text fields, so there are 94 stores in all.
        rows("INSERT INTO store SELECT 100 + X, 'Extra Store ' || X, 'Extra Store ' || X, '', '', '', '', '', '', '', '', '', '', 1, 1"
                + " FROM SYSTEM_RANGE(1, 90)");
        // The first page stops at 80 stores, so the 90 inserted stores overflow it.
        StoreFragment page = storePage(login(), 80);
        scrollToEnd(stores(page));
        // Scrolling to the end must load the next page, bringing the list to all 94 stores.
        waitForStores(page, 94);
        // Row 93 is the last of the 94, and "Extra Store 90" is expected there, the highest
        // StoreId.
        assertEquals("Extra Store 90", text(row(stores(page), 93), R.id.title));
    }

    @Test
    public void aFailedStoresRequestShowsTheServiceMessage() {
        Main2Activity main = login();
        StoreFragment page = storePage(main, 4);
        String message = main.getString(R.string.msgServiceisnotavailable);
        // The wait stays inside the step so that the failed request and its toast happen before
        // stubDown starts the server again.
        stubDown(() -> {
            page.getView().findViewById(R.id.butSearch).performClick();
            waitFor("the message", () -> message.equals(ShadowToast.getTextOfLatestToast()));
        });
    }
}
