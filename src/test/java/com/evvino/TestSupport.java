package com.evvino;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvino.Adapter.ViewPagerAdapter;
import com.evvino.Fragment.StoreFragment;
import com.evvino.Model.StoreModel;
import com.evvino.data.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * What the tests share: the stub server and its database, waiting for AsyncTasks, logging in and opening screens
 * through the real screens, and reading what they show.
 */
final class TestSupport {

    static final String USER = "admin";
    static final String PASSWORD = "1234";

    private TestSupport() {
    }

    /** Starts the stub (once per JVM) and gives it fresh data. */
    static void freshStub() {
        StubServer.start();
        StubServer.reset();
    }

    /** Runs the step with the stub server stopped, so that every request fails, then starts it again. */
    static void stubDown(Runnable step) {
        StubServer.stop();
        try {
            step.run();
        } finally {
            StubServer.start();
        }
    }

    /** Once the running requests are answered, runs the step with the service down and checks that it says so. */
    static void assertServiceDown(Runnable step) {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the requests before", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        stubDown(() -> {
            ShadowToast.reset();
            step.run();
            waitFor("the failure message", () -> ShadowToast.getLatestToast() != null);
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msgServiceisnotavailable),
                ShadowToast.getTextOfLatestToast());
    }

    /** Idles the main looper until done holds; AsyncTasks run on real threads and post back to it. */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types the name and password into a fresh login screen and presses log in. */
    static Login2_Activity typeLogin(String user, String password) {
        Login2_Activity login = Robolectric.buildActivity(Login2_Activity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_UserName)).setText(user);
        ((EditText) login.findViewById(R.id.edt_Password)).setText(password);
        login.findViewById(R.id.btn_Login).performClick();
        return login;
    }

    /** Logs in as the sample user and opens the main screen that the login starts, once its branches and users are in. */
    static Main2Activity login() {
        Login2_Activity login = typeLogin(USER, PASSWORD);
        waitFor("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        Main2Activity main = startNext(login, Main2Activity.class);
        waitFor("branches and users", () -> Constant.IsLoadedBranches && Constant.ListUsers.size() > 1);
        return main;
    }

    /**
     * Creates, starts and resumes the activity that from started last, which must be of the given class, and shows it
     * once the requests it starts are answered: the screens fill their lists' data from background threads, which a
     * layout pass must not meet half way.
     */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the screen's first requests", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
        });
        return screen.visible().get();
    }

    /** Runs SQL with its parameters on the stub's database; read makes each row of a query's answer. */
    private static <T> List<T> run(String sql, Object[] args, RowReader<T> read) {
        try (Connection c = StubServer.db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            List<T> out = new ArrayList<>();
            if (ps.execute()) {
                try (ResultSet rs = ps.getResultSet()) {
                    while (rs.next()) {
                        out.add(read.row(rs, rs.getMetaData()));
                    }
                }
            }
            return out;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface RowReader<T> {
        T row(ResultSet rs, ResultSetMetaData columns) throws SQLException;
    }

    /** Runs SQL (any statement) on the stub's database; a query gives its rows. */
    static List<Object[]> rows(String sql, Object... args) {
        return run(sql, args, (rs, columns) -> {
            Object[] row = new Object[columns.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rs.getObject(i + 1);
            }
            return row;
        });
    }

    /** The first value of the first row of a query on the stub's database. */
    static Object one(String sql, Object... args) {
        return rows(sql, args).get(0)[0];
    }

    /** A query's rows as column label to value. */
    static List<Map<String, Object>> records(String sql, Object... args) {
        return run(sql, args, (rs, columns) -> {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= columns.getColumnCount(); i++) {
                row.put(columns.getColumnLabel(i), rs.getObject(i));
            }
            return row;
        });
    }

    /** A query's rows as text: decimals with three places, null as "null". */
    static List<List<String>> texts(String sql, Object... args) {
        List<List<String>> out = new ArrayList<>();
        for (Object[] values : rows(sql, args)) {
            List<String> row = new ArrayList<>();
            for (Object v : values) {
                row.add(v instanceof BigDecimal ? ((BigDecimal) v).setScale(3).toPlainString() : String.valueOf(v));
            }
            out.add(row);
        }
        return out;
    }

    /** The first value of each row. */
    static List<String> firstColumn(List<List<String>> rows) {
        List<String> out = new ArrayList<>();
        for (List<String> row : rows) {
            out.add(row.get(0));
        }
        return out;
    }

    /** An amount as the screens show it: three places. */
    static String amount(Object value) {
        return new BigDecimal(value.toString()).setScale(3, RoundingMode.HALF_UP).toPlainString();
    }

    /** A date as the screens show it: yyyy/MM/dd. */
    static String day(LocalDate date) {
        return DateTimeFormatter.ofPattern("yyyy/MM/dd").format(date);
    }

    /** The company's last update as the stub sends it, e.g. "2026/12/17 04:30:38 am". */
    static String lastUpdate(int company) {
        Timestamp t = (Timestamp) one("SELECT LastUpdate FROM customer WHERE CustomerId = ?", company);
        return DateTimeFormatter.ofPattern("yyyy/MM/dd hh:mm:ss a", Locale.ENGLISH).format(t.toLocalDateTime()).toLowerCase(Locale.ROOT);
    }

    /** The app's preferences. */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppAgent", 0);
    }

    /** The five pages of the main screen's pager. */
    static ViewPagerAdapter pages(Main2Activity main) {
        return (ViewPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter();
    }

    private static final int[] NAVIGATION = {R.id.navigation_dashboard, R.id.navigation_smartsoft, R.id.navigation_home,
            R.id.navigation_advertise, R.id.navigation_setting};

    /** Shows a page of the main screen through its bottom navigation item and returns the page's view. */
    static View page(Main2Activity main, int index) {
        main.findViewById(NAVIGATION[index]).performClick();
        return pages(main).getItem(index).getView();
    }

    /** Shows the setting page (page 4) and returns its menu. */
    static NavigationView settingMenu(Main2Activity main) {
        return (NavigationView) page(main, 4).findViewById(R.id.nav_view);
    }

    /** Shows the dashboard (page 0) and waits for its first load, which starts once the branches are in (after 2 s). */
    static View dashboard(Main2Activity main) {
        View page = page(main, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the dashboard", () -> text(page, R.id.btnTotal).matches(".*[0-9].*")
                && page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return page;
    }

    /** Logs in, clicks the tile on the SmartSoft page and returns the screen it starts once its progress bar is gone. */
    static <T extends Activity> T openTile(int tile, Class<T> type, int progressBar) {
        Main2Activity main = login();
        pages(main).getItem(1).getView().findViewById(tile).performClick();
        T screen = startNext(main, type);
        waitForLoad(screen, progressBar);
        return screen;
    }

    /** Waits until the screen's request is answered: its progress bar is gone. */
    static void waitForLoad(Activity screen, int progressBar) {
        waitFor("the screen's list", () -> screen.findViewById(progressBar).getVisibility() == View.GONE);
    }

    /** Waits until the pop's request is answered: its progress bar is gone. */
    static void waitForLoad(Dialog pop, int progressBar) {
        waitFor("the pop's list", () -> pop.findViewById(progressBar).getVisibility() == View.GONE);
    }

    /** The dialog shown last, once the main looper is idle. */
    static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The latest pop shows a list whose first page has come (its rows are added off the main thread, its click
     * listener only once the page is in, when the progress bar goes).
     */
    static boolean popLoaded() {
        Dialog pop = ShadowDialog.getLatestDialog();
        return pop != null && pop.isShowing() && pop.findViewById(R.id.listview) != null
                && pop.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && ((ListView) pop.findViewById(R.id.listview)).getAdapter().getCount() > 0;
    }

    /** Clicks a date field and sets the date in the picker it opens. */
    static void pickDate(View field, LocalDate date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class name of the activity started last (from any context), or null. */
    static String started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The row at position as the list draws it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of one label in every row of the list. */
    static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(row(list, i), id));
        }
        return out;
    }

    /** Scrolls to the last row and lets the list's scroll listener see it stop there, as a user's scroll ends. */
    static void scrollToEnd(ListView list) {
        for (int i = 0; i < 10000 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(400);
        }
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Shows page 2 of the main screen (home, the stores) and waits for the stores the search finds. */
    static StoreFragment storePage(Main2Activity main, int expected) {
        main.findViewById(R.id.navigation_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StoreFragment page = (StoreFragment) pages(main).getItem(2);
        waitForStores(page, expected);
        return page;
    }

    static void waitForStores(StoreFragment page, int expected) {
        waitFor("the stores", () -> page.getView() != null && stores(page).getAdapter().getCount() == expected
                && ((StoreModel) stores(page).getAdapter().getItem(0)).StoreId > 0);
    }

    static ListView stores(StoreFragment page) {
        return (ListView) page.getView().findViewById(R.id.listview);
    }

    /** The row of the store with this id, as the list draws it. */
    static View storeRow(StoreFragment page, int storeId) {
        ListView list = stores(page);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((StoreModel) list.getAdapter().getItem(i)).StoreId == storeId) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row for store " + storeId);
    }
}
