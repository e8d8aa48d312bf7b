/*
 * Robolectric tests that log in, open the dashboard, the SmartSoft page and the info screen, and
 * compare what the views show or draw with values queried straight from the database through
 * TestSupport's one and rows helpers. Drawn records the texts and arcs a chart view draws, so
 * chart contents can be checked without reading pixels. sales and assertButtons turn the day's
 * invoices into the expected button texts. After any selection or click whose result arrives
 * later, the tests wait with waitFor, most often until a progress bar is gone.
 */
package com.evvino;

import static com.evvino.TestSupport.assertServiceDown;
import static com.evvino.TestSupport.dashboard;
import static com.evvino.TestSupport.day;
import static com.evvino.TestSupport.lastUpdate;
import static com.evvino.TestSupport.login;
import static com.evvino.TestSupport.one;
import static com.evvino.TestSupport.page;
import static com.evvino.TestSupport.pages;
import static com.evvino.TestSupport.pickDate;
import static com.evvino.TestSupport.rows;
import static com.evvino.TestSupport.settingMenu;
import static com.evvino.TestSupport.startNext;
import static com.evvino.TestSupport.text;
import static com.evvino.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Issue 8: the dashboard page with its charts, the "last update" time, and the company info screen. */
@RunWith(RobolectricTestRunner.class)
public class DashboardInfoTest {

    /**
     * Runs before every test in this class, ahead of any login, query or row change the test
     * makes.
     */
    @Before
    public void setUp() {
        TestSupport.freshStub();
    }

    /** Draws a view on a canvas that keeps the texts and the slices (oval, start, sweep) drawn on it. */
    private static final class Drawn extends Canvas {
        /**
         * Every string passed to drawText, in draw order; tests compare whole lists, so the order
         * of the labels matters.
         */
        final List<String> texts = new ArrayList<>();
        /**
         * Each arc's bounding oval is stored as a copy, so later changes to the RectF the view
         * passed in cannot alter what was recorded.
         */
        final List<RectF> ovals = new ArrayList<>();
        /**
         * Parallel to ovals: entry i holds startAngle and sweepAngle in degrees for the same arc.
         */
        final List<float[]> arcs = new ArrayList<>();

        Drawn(View view) {
            // The canvas is backed by a bitmap the size of the view, so the view must already be
            // laid out; a zero width or height makes createBitmap throw.
            super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            // Drawing happens in the constructor, so the lists are complete once a Drawn exists;
            // the overrides below record the calls and pass nothing on to Canvas.
            view.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            ovals.add(new RectF(oval));
            arcs.add(new float[]{startAngle, sweepAngle});
        }
    }

    /** Today's sales less returns of a pay mode (1 cash, 2 credit, 3 card); branch 0: all branches. */
    private static double sales(int company, int branchOrder, int payMode) {
        // Uses today's date from the local clock.
        return sales(company, branchOrder, payMode, LocalDate.now());
    }

    /**
     * Type 2 rows add NetTotal and type 4 rows subtract it; any other type gives NULL, which SUM
     * skips, and COALESCE turns a day with no rows into 0. branchOrder is bound twice: 0 keeps all
     * branches, any other value keeps only the company's branches with that SmartSysBranchOrder.
     */
    private static double sales(int company, int branchOrder, int payMode, LocalDate day) {
        Object sum = one("SELECT COALESCE(SUM(CASE TypeId WHEN 2 THEN NetTotal WHEN 4 THEN -NetTotal END), 0) FROM inv"
                + " WHERE CompanyId = ? AND InvDate = ? AND PayMode = ? AND (? = 0 OR BranchId IN"
                + " (SELECT BranchId FROM branch WHERE CustomerId = ? AND SmartSysBranchOrder = ?))",
                company, day, payMode, branchOrder, company, branchOrder);
        // SUM comes back as a BigDecimal; the double is what the button texts print, e.g. 125.5
        // prints as "125.5" and 0 as "0.0".
        return ((BigDecimal) sum).doubleValue();
    }

    /**
     * Each button text is the localized label, two spaces, then the double as Java prints it, so
     * the screen must format amounts the same way ("0.0", not "0").
     */
    private static void assertButtons(View page, int company, int branchOrder) {
        double cash = sales(company, branchOrder, 1);
        double credit = sales(company, branchOrder, 2);
        double card = sales(company, branchOrder, 3);
        assertEquals(page.getContext().getString(R.string.Cash) + "  " + cash, text(page, R.id.btnCash));
        assertEquals(page.getContext().getString(R.string._card) + "  " + card, text(page, R.id.btnCard));
        assertEquals(page.getContext().getString(R.string.Credit_) + "  " + credit, text(page, R.id.btnCredit));
    }

    @Test
    public void theDashboardShowsTheDaysSalesByPayModeForAllBranchesAndForOneBranch() {
        Main2Activity main = login();
        View page = dashboard(main);

        // Branch order 0 is the all-branches case the dashboard starts with.
        assertButtons(page, 1, 0);
        double cash = sales(1, 0, 1);
        double credit = sales(1, 0, 2);
        double card = sales(1, 0, 3);
        // Each pie label is a part's rounded share of the three-mode total, in cash, card, credit
        // order; e.g. 50, 30 and 20 give "50%", "30%", "20%". A zero total makes every share NaN,
        // which Math.round turns into "0%".
        double all = cash + card + credit;
        List<String> percents = new ArrayList<>();
        for (double part : new double[]{cash, card, credit}) {
            percents.add(Math.round(part / all * 100) + "%");
        }
        // The expected list is built in the same cash, card, credit order because texts keeps
        // drawText calls in draw order.
        assertEquals(percents, new Drawn(page.findViewById(R.id.pie_view)).texts);
        // These two pies are compared with fixed values, not queried ones, so the data behind them
        // must keep those counts.
        assertEquals("4", new Drawn(page.findViewById(R.id.pie_viewUsers)).texts.get(0));
        assertEquals("3", new Drawn(page.findViewById(R.id.pie_viewBranches)).texts.get(0));
        // Only the first drawn text of each counter pie is checked; the offers count takes every
        // advert row, with no company filter.
        assertEquals(one("SELECT COUNT(*) FROM advert").toString(), new Drawn(page.findViewById(R.id.pie_viewOffer)).texts.get(0));
        // Clients are the distinct accounts with a type 2 invoice today, counted from invoice
        // rather than inv.
        assertEquals(one("SELECT COUNT(DISTINCT AccountOrderNo) FROM invoice WHERE CompanyId = 1 AND TypeId = 2"
                + " AND InvDate = CURRENT_DATE").toString(), new Drawn(page.findViewById(R.id.pie_viewClient)).texts.get(0));

        // The spinner lists "All branches" and then the company's branches; the second is Sweifieh (order 2).
        Spinner branches = (Spinner) page.findViewById(R.id.spinnerBranch);
        assertEquals("Sweifieh Branch", branches.getItemAtPosition(2));
        // Idling the main looper lets the selection's callback run before the wait starts.
        branches.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the branch's dashboard", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertButtons(page, 1, 2);
        // Branch 2's cash must differ from the all-branches cash, or a screen that ignored the
        // selection would still pass assertButtons.
        assertNotEquals(cash, sales(1, 2, 1), 0.0005);
    }

    @Test
    public void aDayPickedInTheDatePickerShowsThatDaysSales() {
        View page = dashboard(login());
        // The latest earlier day with a sale, so the picked date differs from today and has data.
        LocalDate day = ((java.sql.Date) one("SELECT MAX(InvDate) FROM invoice WHERE CompanyId = 1 AND TypeId = 2"
                + " AND InvDate < CURRENT_DATE")).toLocalDate();
        pickDate(page.findViewById(R.id.edt_datefrom), day);
        waitFor("the day's dashboard", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        assertEquals(day(day), text(page, R.id.edt_datefrom));
        assertEquals(page.getContext().getString(R.string.Cash) + "  " + sales(1, 0, 1, day), text(page, R.id.btnCash));
        assertEquals(page.getContext().getString(R.string._card) + "  " + sales(1, 0, 3, day), text(page, R.id.btnCard));
        // The picked day's cash must differ from today's, or the button checks above could not
        // tell the two days apart.
        assertNotEquals(sales(1, 0, 1), sales(1, 0, 1, day), 0.0005);
    }

    @Test
    public void theBarChartShowsTheNextFiveChequesDue() {
        View page = dashboard(login());
        List<String> expected = new ArrayList<>();
        DateTimeFormatter dayMonth = DateTimeFormatter.ofPattern("dd/MM");
        // Expected bar labels alternate a date and an amount for each of the first five due dates,
        // today included, of state 0 type 1 cheques, summed per date.
        for (Object[] due : rows("SELECT DueDate, SUM(Amount) FROM cheque WHERE CompanyId = 1 AND TypeId = 1"
                + " AND StateId = 0 AND DueDate >= CURRENT_DATE GROUP BY DueDate ORDER BY DueDate FETCH FIRST 5 ROWS ONLY")) {
            expected.add(((java.sql.Date) due[0]).toLocalDate().format(dayMonth));
            // Amounts compare as Java prints a double, e.g. 1500 becomes "1500.0".
            expected.add(String.valueOf(((BigDecimal) due[1]).doubleValue()));
        }
        // Exactly five due dates must exist, so the chart's cap at five is exercised.
        assertEquals(10, expected.size());
        assertEquals(expected, new Drawn(page.findViewById(R.id.bar_view)).texts);
    }

    @Test
    public void theButtonsSelectTheirSliceAndATapOnASliceReportsIt() {
        View page = dashboard(login());
        View pie = page.findViewById(R.id.pie_view);
        // The unselected slices are centred on the view's middle, which is the reference for
        // telling a pushed-out slice from one in place.
        float cx = pie.getWidth() / 2f;
        float cy = pie.getHeight() / 2f;

        // Slices are drawn cash, card, credit, so the card button selects index 1.
        page.findViewById(R.id.btnCard).performClick();
        Drawn drawn = new Drawn(pie);
        for (int i = 0; i < 3; i++) {
            // Only the selected slice (card, the second) is pushed out of the centre.
            boolean out = Math.abs(drawn.ovals.get(i).centerX() - cx) > 1 || Math.abs(drawn.ovals.get(i).centerY() - cy) > 1;
            // A 1-pixel tolerance absorbs float rounding of each oval's centre.
            assertEquals(i == 1, out);
        }

        // A tap half way out in the middle of the third slice (credit) reports it; a tap in a corner reports none.
        double middle = Math.toRadians(drawn.arcs.get(2)[0] + drawn.arcs.get(2)[1] / 2);
        // The radius comes from oval 0, which is not selected and so stays centred.
        float radius = drawn.ovals.get(0).width() / 2;
        // A point on the slice's bisector at half the radius lies inside that slice whatever its
        // size.
        tap(pie, cx + (float) Math.cos(middle) * radius / 2, cy + (float) Math.sin(middle) * radius / 2);
        // The report names the slice by its index, so credit, the third slice, reads "2 selected".
        assertEquals("2 selected", text(page, R.id.textView));
        // Point (1, 1) lies in the view's corner, outside the circle.
        tap(pie, 1, 1);
        assertEquals("No selected pie", text(page, R.id.textView));
    }

    /**
     * A down and an up at the same point, 50 ms apart, with meta state 0, make a tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theOnlyBranchOfACompanyIsShownWithItsInitialCash() {
        // The user sees only company 2, which has one branch: the spinner lists it alone.
        rows("DELETE FROM user_customer WHERE CustomerId = 1");
        View page = dashboard(login());
        Spinner branches = (Spinner) page.findViewById(R.id.spinnerBranch);
        // A count of 1 means no "All branches" entry is added when the company has a single
        // branch.
        assertEquals(1, branches.getCount());
        assertEquals("Irbid Branch", branches.getSelectedItem());

        // With one branch the dashboard is expected to load branch order 1 instead of the
        // all-branches case.
        assertButtons(page, 2, 1);
        BigDecimal init = (BigDecimal) one("SELECT SUM(Amount) FROM cash_move WHERE CompanyId = 2 AND Kind = 'INIT'"
                + " AND MoveDate = CURRENT_DATE");
        // intValue drops the fraction before the value is printed as a double, e.g. 150.75 becomes
        // "150.0"; today must have INIT rows, since an empty SUM gives null here.
        assertEquals(page.getContext().getString(R.string.Initial_Cash) + "  " + (double) init.intValue(), text(page, R.id.btnInitCash));
    }

    @Test
    public void theSmartSoftPageShowsTheLastUpdateAndKeepsShowingItInArabic() {
        Main2Activity main = login();
        View page = page(main, 1);
        page.findViewById(R.id.lin_info).performClick();
        // The last update is fetched after the click; its progress bar going away marks the end of
        // the load.
        waitFor("the last update", () -> page.findViewById(R.id.progressBarDate).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtLastUpdate).getVisibility());
        assertEquals(lastUpdate(1), text(page, R.id.txtLastUpdate));

        // The page made again, with the time already loaded, shows it at once, am/pm in Arabic.
        shadowOf(main).clickMenuItem(R.id.action_changeLanguage);
        // Changing the language starts a new Main2Activity, which startNext returns.
        Main2Activity arabic = startNext(main, Main2Activity.class);
        View again = page(arabic, 1);
        assertEquals(View.VISIBLE, again.findViewById(R.id.txtLastUpdate).getVisibility());
        // Only "am" and "pm" change in Arabic; the rest of the text must match the English time.
        assertEquals(lastUpdate(1).replace("am", "ص").replace("pm", "م"), text(again, R.id.txtLastUpdate));
    }

    @Test
    public void theInfoScreenShowsTheCompanysDetailsAndRecordCounts() {
        Main2Activity main = login();
        // The info entry is triggered through the settings menu, which should start InfoActivity.
        settingMenu(main).getMenu().performIdentifierAction(R.id.nav_info, 0);
        InfoActivity info = startNext(main, InfoActivity.class);

        // The columns are selected in the order of the labels array below, so index i of one
        // matches index i of the other; a new field must go into both at the same position.
        Object[] company = rows("SELECT CustomerName, CustomerNameA, CountryName, CityName, Address1, Address2, Tel1,"
                + " Tel2, Fax, Email, Website, ContactName, ContactPhone, EndDateMobileContract FROM customer"
                + " WHERE CustomerId = 1").get(0);
        assertEquals(company[0], ((CollapsingToolbarLayout) info.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) info.findViewById(R.id.viewpager)).getAdapter();
        View details = tabs.getItem(0).getView();
        int[] labels = {R.id.lblcustomer_name, R.id.lblarabic_name, R.id.lblCountry, R.id.lblCity, R.id.lblAddress1,
                R.id.lblAddress2, R.id.lblTel1, R.id.lblTel2, R.id.lblFax, R.id.lblEmail, R.id.lblWebsite,
                R.id.lblcontact_name, R.id.lblContactPhone, R.id.lblEndDateMobileContract};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(company[i], text(details, labels[i]));
        }

        View counts = tabs.getItem(1).getView();
        // The counts tab is filled later; its container turning visible shows the numbers are in.
        waitFor("the record counts", () -> counts.findViewById(R.id.liner).getVisibility() == View.VISIBLE);
        assertEquals(lastUpdate(1), text(counts, R.id.LastUpdate));
        // Each count is compared as the plain string of the number the query returns.
        assertEquals(one("SELECT COUNT(*) FROM invoice WHERE CompanyId = 1").toString(), text(counts, R.id.Invoices));
        assertEquals(one("SELECT COUNT(*) FROM invoice WHERE CompanyId = 1 AND TypeId = 2").toString(), text(counts, R.id.Sales));
        assertEquals(one("SELECT COUNT(*) FROM account WHERE CompanyId = 1").toString(), text(counts, R.id.Accounts));
        assertEquals(one("SELECT COUNT(*) FROM cheque WHERE CompanyId = 1 AND TypeId = 1").toString(), text(counts, R.id.R_Cheques));
        assertEquals(one("SELECT COUNT(*) FROM co_user WHERE CompanyId = 1").toString(), text(counts, R.id.Users));
    }

    @Test
    public void theDashboardTheLastUpdateAndTheInfoScreenSayWhenTheServiceIsDown() {
        Main2Activity main = login();
        View page = dashboard(main);
        // The three actions cover the dashboard's last-update click, the SmartSoft page's info
        // click, and opening the info screen, each passed to assertServiceDown.
        assertServiceDown(() -> page.findViewById(R.id.txtLastUpdate).performClick());
        View smartSoft = page(main, 1);
        assertServiceDown(() -> smartSoft.findViewById(R.id.lin_info).performClick());
        assertServiceDown(() -> {
            settingMenu(main).getMenu().performIdentifierAction(R.id.nav_info, 0);
            startNext(main, InfoActivity.class);
        });
    }

    @Test
    public void aMainScreenClosedBeforeItsDashboardHasLoadedDoesNotCrashLater() {
        login();
        // Closed before the dashboard's wait for the branches (2 s) is over.
        ActivityController<Main2Activity> first = Robolectric.buildActivity(Main2Activity.class).setup();
        first.get().findViewById(R.id.navigation_dashboard).performClick();
        // Destroying right after the click and then advancing the clock 3 s lets any 2 s delayed
        // work run after the activity is gone; the test passes if nothing throws.
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Closed while the dashboard's load runs.
        ActivityController<Main2Activity> second = Robolectric.buildActivity(Main2Activity.class).setup();
        second.get().findViewById(R.id.navigation_dashboard).performClick();
        // The visible progress bar after 3 s confirms the load is under way, so the destroy below
        // lands mid-load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View progress = pages(second.get()).getItem(0).getView().findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        second.pause().stop().destroy();
        // Waits one wall-clock second after the destroy so the running load can end and any crash
        // shows up while the test still runs.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void aBranchNameWithAQuoteIsListedAndPicksItsBranch() {
        // A double quote inside the name checks that both the listing and the branch pick cope
        // with it.
        rows("UPDATE branch SET BranchName = ? WHERE CustomerId = 1 AND SmartSysBranchOrder = 2", "Sweifieh \"Mall\" Branch");
        View page = dashboard(login());
        Spinner branches = (Spinner) page.findViewById(R.id.spinnerBranch);
        assertEquals("Sweifieh \"Mall\" Branch", branches.getItemAtPosition(2));
        branches.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the branch's dashboard", () -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The quoted name must still select branch order 2.
        assertButtons(page, 1, 2);
    }
}
