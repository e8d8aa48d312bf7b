/*
 * Robolectric tests for the settings drawer, the SmartSoft page's entries, the companies, branches
 * and users list screens, password changing, and MainActivity. Each test starts from
 * TestSupport.freshStub and mostly logs in through TestSupport.login, then drives a screen through
 * menu actions or clicks. What the screen shows is compared with rows queried from the stub's
 * tables through texts, one and rows. The recursive helpers showsText and collectSnackbars search
 * the view trees that those checks read.
 */
package com.evvino;

import static com.evvino.TestSupport.day;
import static com.evvino.TestSupport.login;
import static com.evvino.TestSupport.one;
import static com.evvino.TestSupport.page;
import static com.evvino.TestSupport.prefs;
import static com.evvino.TestSupport.row;
import static com.evvino.TestSupport.rows;
import static com.evvino.TestSupport.settingMenu;
import static com.evvino.TestSupport.started;
import static com.evvino.TestSupport.startNext;
import static com.evvino.TestSupport.text;
import static com.evvino.TestSupport.texts;
import static com.evvino.TestSupport.typeLogin;
import static com.evvino.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvino.data.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

/** Issue 11: the setting page and the screens it opens, changing the password, and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Position matters: the first test pairs NAV[i] with screens[i], and indices 5 to 7 (vision,
     * mission, about) also get their body text checked. The MainActivity drawer test reuses the
     * same list.
     */
    private static final int[] NAV = {R.id.nav_MainAccount, R.id.nav_customer, R.id.nav_branches, R.id.nav_news,
            R.id.nav_users, R.id.nav_Vision, R.id.nav_Mission, R.id.nav_Aboutus, R.id.nav_changepassword, R.id.nav_info};

    /**
     * Runs before each test, so changes a test makes to the stub, such as deleted links or a
     * changed password, do not carry over into the next one.
     */
    @Before
    public void setUp() {
        TestSupport.freshStub();
    }

    /**
     * Matches only a TextView whose whole text equals wanted; a substring does not count. It
     * returns true at the first match found depth-first, and false for a tree with no such view.
     */
    private static boolean showsText(View view, String wanted) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(wanted)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), wanted)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theSettingPagesItemsAndTheSmartSoftPagesEntriesOpenTheirScreens() {
        Main2Activity main = login();
        Class<?>[] screens = {Main2Activity.class, CustomersActivity.class, BranchesActivity.class, NewsActivity.class,
                UsersActivity.class, VisionActivity.class, MissionActivity.class, AboutActivity.class,
                ChangePasswordActivity.class, InfoActivity.class};
        NavigationView menu = settingMenu(main);
        // Each setting item must start the screen at the same index of screens, which is handed to
        // startNext as the expected class.
        for (int i = 0; i < NAV.length; i++) {
            menu.getMenu().performIdentifierAction(NAV[i], 0);
            Activity screen = startNext(main, screens[i].asSubclass(Activity.class));
            // Maps i = 5..7 onto texts[0..2]. For example, i = 6 (nav_Mission) checks texts[1],
            // mission_text, against the screen's views.
            if (i >= 5 && i <= 7) {
                int[] texts = {R.string.vision_text, R.string.mission_text, R.string.about_text};
                assertTrue(showsText(screen.getWindow().getDecorView(), screen.getString(texts[i - 5])));
            }
        }
        // The "x" default tells an empty stored password apart from a missing key, so the
        // assertion proves logout wrote an empty value.
        menu.getMenu().performIdentifierAction(R.id.nav_Logout, 0);
        assertEquals(Login2_Activity.class.getName(), started());
        assertEquals("", prefs().getString("LastValidPassword", "x"));

        // Puts both passwords back, so that the SmartSoft page's own logout can be seen to clear
        // them again.
        prefs().edit().putString("LastValidPassword", TestSupport.PASSWORD).putString("Password", TestSupport.PASSWORD).commit();
        View smartSoft = page(main, 1);
        smartSoft.findViewById(R.id.lin_aboutus).performClick();
        assertEquals(AboutActivity.class.getName(), started());
        smartSoft.findViewById(R.id.lin_changepassword).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), started());
        smartSoft.findViewById(R.id.lin_nav_Logout).performClick();
        assertEquals(Login2_Activity.class.getName(), started());
        assertEquals("", prefs().getString("LastValidPassword", "x"));
        assertEquals("", prefs().getString("Password", "x"));
    }

    @Test
    public void theCompaniesScreenListsTheUsersCompaniesAndATapSelectsOne() {
        Main2Activity main = login();
        settingMenu(main).getMenu().performIdentifierAction(R.id.nav_customer, 0);
        CustomersActivity screen = startNext(main, CustomersActivity.class);
        // Expected companies are those linked to user 1 through user_customer, in CustomerId
        // order. Row i of the list is compared with row i of the query, so the list must follow
        // that order.
        List<List<String>> companies = texts("SELECT c.CustomerId, c.CustomerName, c.Tel1, c.ContactName FROM customer c"
                + " JOIN user_customer u ON u.CustomerId = c.CustomerId WHERE u.UserId = 1 ORDER BY c.CustomerId");
        assertEquals(String.valueOf(companies.size()), text(screen, R.id.txtCount));
        ListView list = (ListView) screen.findViewById(R.id.listview);
        for (int i = 0; i < companies.size(); i++) {
            View row = row(list, i);
            assertEquals(companies.get(i).get(1), text(row, R.id.Name));
            // The phone line joins the localized Mmobile label, " : " and Tel1; for a label
            // "Mobile" and Tel1 "0599" it reads "Mobile : 0599".
            assertEquals(screen.getString(R.string.Mmobile) + " : " + companies.get(i).get(2), text(row, R.id.Tel));
            assertEquals(companies.get(i).get(3), text(row, R.id.ContactName));
        }
        // Tapping the second row must make that company the selected customer and finish the
        // screen.
        row(list, 1).performClick();
        assertEquals(companies.get(1).get(0), Constant.GetSelectedCustomer().CustomerId);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theBranchesScreenOfACompanyWithOneBranchListsIt() {
        // Unlinks company 1 from every user, so the company the branches screen uses is company 2,
        // whose single branch the query below fetches.
        rows("DELETE FROM user_customer WHERE CustomerId = 1");
        Main2Activity main = login();
        settingMenu(main).getMenu().performIdentifierAction(R.id.nav_branches, 0);
        BranchesActivity screen = startNext(main, BranchesActivity.class);
        List<String> branch = texts("SELECT b.BranchName, c.CustomerName, b.ContactName, b.Tel1, b.SmartSysBranchOrder"
                + " FROM branch b JOIN customer c ON c.CustomerId = b.CustomerId WHERE b.CustomerId = 2").get(0);
        assertEquals("1", text(screen, R.id.txtCount));
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("1", text(row, R.id.Rownumber));
        assertEquals(branch.get(0), text(row, R.id.Name));
        assertEquals(branch.get(1), text(row, R.id.CustName));
        assertEquals(branch.get(2), text(row, R.id.ContactName));
        assertEquals(screen.getString(R.string.Mmobile) + " : " + branch.get(3), text(row, R.id.Tel));
        assertEquals(branch.get(4), text(row, R.id.SmartSysBranchOrder));
        // A successful load shows no toast at all.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theUsersScreenListsTheCompanysUsers() {
        Main2Activity main = login();
        settingMenu(main).getMenu().performIdentifierAction(R.id.nav_users, 0);
        UsersActivity screen = startNext(main, UsersActivity.class);
        // Users are compared in OrderNo order, row for row with the list.
        List<List<String>> users = texts("SELECT UserName, OrderNo, Code FROM co_user WHERE CompanyId = 1 ORDER BY OrderNo");
        assertEquals(String.valueOf(users.size()), text(screen, R.id.txtCount));
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertEquals(users.size(), list.getAdapter().getCount());
        for (int i = 0; i < users.size(); i++) {
            View row = row(list, i);
            assertEquals(users.get(i).get(0), text(row, R.id.Name));
            assertEquals(users.get(i).get(1), text(row, R.id.OrderNo));
            assertEquals(users.get(i).get(2), text(row, R.id.Code));
        }
    }

    /** Fills the three fields, presses the button and returns the message then shown. */
    private static String change(ChangePasswordActivity screen, String current, String next, String confirm) {
        ((EditText) screen.findViewById(R.id.input_password)).setText(current);
        ((EditText) screen.findViewById(R.id.input_Newpassword)).setText(next);
        ((EditText) screen.findViewById(R.id.input_Confirmpassword)).setText(confirm);
        // Pressing the button runs the screen's checks in order, and the first failing check
        // decides the message.
        screen.findViewById(R.id.btn_login).performClick();
        // Lets the earlier message go, so that the newest is the one shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Snackbars are collected in tree order, and the last one found is taken as the newest. If
        // none is shown, get(-1) throws.
        List<TextView> shown = new ArrayList<>();
        collectSnackbars(screen.getWindow().getDecorView(), shown);
        return shown.get(shown.size() - 1).getText().toString();
    }

    /**
     * Finds message views by the snackbar_text id, in pre-order, at any depth of the decor view.
     */
    private static void collectSnackbars(View view, List<TextView> into) {
        if (view.getId() == R.id.snackbar_text) {
            into.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSnackbars(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    @Test
    public void thePasswordChecksShowTheirMessagesInTheCodesOrder() {
        Main2Activity main = login();
        settingMenu(main).getMenu().performIdentifierAction(R.id.nav_changepassword, 0);
        ChangePasswordActivity screen = startNext(main, ChangePasswordActivity.class);
        String ok = TestSupport.PASSWORD;
        // Each call breaks one condition, in this order: empty current, empty new, empty confirm,
        // wrong current, short new, mismatch. "9999" with "ab"/"xy" yields msg_Invalidpassword
        // rather than newPass3, so the current password is checked before the new one's length.
        assertEquals(screen.getString(R.string.msg_Enterpassword), change(screen, "", "abcd", "abcd"));
        assertEquals(screen.getString(R.string.msg_Enternewpassword), change(screen, ok, "", "abcd"));
        assertEquals(screen.getString(R.string.msg_Enterconfirmpassword), change(screen, ok, "ab", ""));
        assertEquals(screen.getString(R.string.msg_Invalidpassword), change(screen, "9999", "ab", "xy"));
        assertEquals(screen.getString(R.string.newPass3), change(screen, ok, "ab", "xy"));
        assertEquals(screen.getString(R.string.Reconfirmpassword), change(screen, ok, "abcd", "abce"));
        // After the mismatch, the confirm field is left empty.
        assertEquals("", text(screen, R.id.input_Confirmpassword));
        // None of these failed attempts touched the password stored in the stub.
        assertEquals(ok, one("SELECT Password FROM app_user WHERE UserId = 1"));
    }

    @Test
    public void aPasswordChangeTheServiceRefusesShowsTheFailureAndKeepsTheStoredPassword() {
        Main2Activity main = login();
        page(main, 1).findViewById(R.id.lin_changepassword).performClick();
        ChangePasswordActivity screen = startNext(main, ChangePasswordActivity.class);
        // Changed after the screen opens, so the current password typed below no longer matches
        // the stub's record and the service refuses the change.
        rows("UPDATE app_user SET Password = '9999' WHERE UserId = 1");
        ((EditText) screen.findViewById(R.id.input_password)).setText(TestSupport.PASSWORD);
        ((EditText) screen.findViewById(R.id.input_Newpassword)).setText("5678");
        ((EditText) screen.findViewById(R.id.input_Confirmpassword)).setText("5678");
        screen.findViewById(R.id.btn_login).performClick();
        // The button becoming visible again marks the end of the request. The following idle lets
        // the failure message be posted before the tree is searched.
        waitFor("the refusal", () -> screen.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        List<TextView> shown = new ArrayList<>();
        collectSnackbars(screen.getWindow().getDecorView(), shown);
        // Exactly one message is expected, and the saved password and the absence of a started
        // screen show that nothing moved on.
        assertEquals(1, shown.size());
        assertEquals(screen.getString(R.string.msgFailedchangepassword), shown.get(0).getText().toString());
        assertEquals(TestSupport.PASSWORD, prefs().getString("LastValidPassword", ""));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void aGoodPasswordChangeIsStoredAndOnlyTheNewPasswordLogsIn() {
        Main2Activity main = login();
        page(main, 1).findViewById(R.id.lin_changepassword).performClick();
        ChangePasswordActivity screen = startNext(main, ChangePasswordActivity.class);
        ((EditText) screen.findViewById(R.id.input_password)).setText(TestSupport.PASSWORD);
        ((EditText) screen.findViewById(R.id.input_Newpassword)).setText("5678");
        ((EditText) screen.findViewById(R.id.input_Confirmpassword)).setText("5678");
        screen.findViewById(R.id.btn_login).performClick();
        // A started activity marks the change as finished. The screen then opens the login, with
        // the saved password cleared and the password field empty.
        waitFor("the change", () -> shadowOf(screen).peekNextStartedActivity() != null);

        Login2_Activity opened = startNext(screen, Login2_Activity.class);
        assertEquals("5678", one("SELECT Password FROM app_user WHERE UserId = 1"));
        assertEquals("", prefs().getString("LastValidPassword", "x"));
        assertEquals("", ((EditText) opened.findViewById(R.id.edt_Password)).getText().toString());

        // The old password must now be refused with the login failure toast, while 5678 must reach
        // Main2Activity.
        Login2_Activity old = typeLogin(TestSupport.USER, TestSupport.PASSWORD);
        waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(old.getString(R.string.msgFaildLogin), ShadowToast.getTextOfLatestToast());
        Login2_Activity renewed = typeLogin(TestSupport.USER, "5678");
        waitFor("the login", () -> shadowOf(renewed).peekNextStartedActivity() != null);
        startNext(renewed, Main2Activity.class);
    }

    @Test
    public void mainActivityShowsTheCompanyAndTheLastUpdateAndInArabicAmAsSad() {
        LocalDate today = LocalDate.now();
        // Sets company 1's LastUpdate to today at 04:30:38, so the header should show day(today)
        // followed by " 04:30:38 am", a 12-hour time with a lowercase marker.
        rows("UPDATE customer SET LastUpdate = ? WHERE CustomerId = 1", Timestamp.valueOf(today.atTime(LocalTime.of(4, 30, 38))));
        String lastUpdate = day(today) + " 04:30:38 am";
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // getInfo is called directly, and a hidden progress bar marks the end of its update.
        main.getInfo(header);
        waitFor("the last update", () -> header.findViewById(R.id.progressBarDate).getVisibility() == View.GONE);
        assertEquals(Constant.ListCustomers.get(0).CustomerName, text(header, R.id.txtCustomerName));
        assertEquals(Constant.ListCustomers.get(0).CustomerName, main.getTitle().toString());
        assertEquals(Constant.ListCustomers.get(0).UserFullName, text(header, R.id.txtUserName));
        assertEquals(lastUpdate, text(header, R.id.txtLastUpdate));

        shadowOf(main).clickMenuItem(R.id.action_changeLanguage);
        MainActivity arabic = startNext(main, MainActivity.class);
        View arabicHeader = ((NavigationView) arabic.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(Constant.ListCustomers.get(0).CustomerNameA, text(arabicHeader, R.id.txtCustomerName));
        // In Arabic the morning marker "ص" replaces "am". The rebuilt header already shows it, and
        // shows it again after getInfo runs.
        String inArabic = lastUpdate.replace("am", "ص");
        assertEquals(inArabic, text(arabicHeader, R.id.txtLastUpdate));
        arabic.getInfo(arabicHeader);
        waitFor("the last update", () -> arabicHeader.findViewById(R.id.progressBarDate).getVisibility() == View.GONE);
        assertEquals(inArabic, text(arabicHeader, R.id.txtLastUpdate));
    }

    @Test
    public void mainActivitysTilesAndDrawerOpenWhatTheMainScreensDoAndItsFabOpensTheLogin() {
        Main2Activity main2 = login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For each tile, the SmartSoft page's click first records the screen it starts. The same
        // id on MainActivity must then start the same screen.
        int[] tiles = {R.id.lin_Account, R.id.lin_AccountStatements, R.id.lin_Items, R.id.lin_Cash, R.id.lin_sale,
                R.id.lin_invoices_items, R.id.lin_request, R.id.lin_cheque, R.id.lin_profit};
        View smartSoft = page(main2, 1);
        for (int tile : tiles) {
            smartSoft.findViewById(tile).performClick();
            String expected = started();
            main.findViewById(tile).performClick();
            assertEquals(expected, started());
        }
        NavigationView setting = settingMenu(main2);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        for (int item : NAV) {
            setting.getMenu().performIdentifierAction(item, 0);
            String expected = started();
            drawer.getMenu().performIdentifierAction(item, 0);
            String opened = started();
            // The main-account item opens the screen it sits on.
            assertEquals(item == R.id.nav_MainAccount ? MainActivity.class.getName() : expected, opened);
        }
        // MainActivity's drawer logout must also open the login and clear the saved password.
        drawer.getMenu().performIdentifierAction(R.id.nav_Logout, 0);
        assertEquals(Login2_Activity.class.getName(), started());
        assertEquals("", prefs().getString("Password", "x"));

        // Restores a saved password, so the floating button can be seen to clear it while opening
        // the login.
        prefs().edit().putString("LastValidPassword", TestSupport.PASSWORD).commit();
        main.findViewById(R.id.fab).performClick();
        assertEquals(Login2_Activity.class.getName(), started());
        assertEquals("", prefs().getString("LastValidPassword", "x"));
    }

    @Test
    public void eachLogoutStartsTheLoginInATaskOfItsOwnSoBackCannotReturnToTheSignedInScreens() {
        Main2Activity main = login();
        // Masking with both flags and comparing with their union checks that both are set and
        // ignores other flags. An intent with only NEW_TASK fails the check.
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        settingMenu(main).getMenu().performIdentifierAction(R.id.nav_Logout, 0);
        // getNextStartedActivity removes the intent it returns, so each check sees the intent from
        // the action just before it.
        assertEquals(clear, shadowOf(main).getNextStartedActivity().getFlags() & clear);
        page(main, 1).findViewById(R.id.lin_nav_Logout).performClick();
        assertEquals(clear, shadowOf(main).getNextStartedActivity().getFlags() & clear);
        shadowOf(main).clickMenuItem(R.id.action_Logout);
        assertEquals(clear, shadowOf(main).getNextStartedActivity().getFlags() & clear);
    }
}
