/*
 * Robolectric tests of logging in against the stub and of Main2Activity with its five pages,
 * company switching, language switching and logout. Each test begins from TestSupport.freshStub
 * and usually from TestSupport.login. The helpers read the user from the SmartSoft fragment's view
 * and the company from the toolbar's customer menu item. Screens rebuilt by a company or language
 * change are picked up with startNext and read again through the same helpers.
 */
package com.evvino;

import static com.evvino.TestSupport.lastUpdate;
import static com.evvino.TestSupport.latestDialog;
import static com.evvino.TestSupport.login;
import static com.evvino.TestSupport.page;
import static com.evvino.TestSupport.pages;
import static com.evvino.TestSupport.prefs;
import static com.evvino.TestSupport.row;
import static com.evvino.TestSupport.startNext;
import static com.evvino.TestSupport.text;
import static com.evvino.TestSupport.typeLogin;
import static com.evvino.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvino.Adapter.ViewPagerAdapter;
import com.evvino.Fragment.AdvertiseFragment;
import com.evvino.Fragment.DashboardFragment;
import com.evvino.Fragment.SettingFragment;
import com.evvino.Fragment.SmartSoftFragment;
import com.evvino.Fragment.StoreFragment;
import com.evvino.data.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: logging in against the stub, and the main screen with its five pages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts each test from the state that freshStub sets up, so a logout or language switch in
     * one test does not affect the next.
     */
    @Before
    public void setUp() {
        TestSupport.freshStub();
    }

    /**
     * Reads txtUserName from the view of page 1 (the SmartSoft fragment), so that fragment's view
     * must already exist.
     */
    private static String userShown(Main2Activity main) {
        return text(pages(main).getItem(1).getView(), R.id.txtUserName);
    }

    private static String companyShown(Main2Activity main) {
        // Idles first, so a pending update of the toolbar menu title is applied before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_Customer).getTitle().toString();
    }

    @Test
    public void loginLandsOnTheMainScreenWithTheFirstCompanyAndItsUser() {
        Main2Activity main = login();
        assertEquals(Constant.ListCustomers.get(0).CustomerName, companyShown(main));
        assertEquals(Constant.ListCustomers.get(0).UserFullName, userShown(main));
        // The stub links this user to exactly two companies, and the first of them has at least
        // one branch.
        assertEquals(2, Constant.ListCustomers.size());
        assertTrue(Constant.ListCustomers.get(0).ListBranches.size() > 0);
        // The shared branch lists that the branch spinners read stay index-aligned, blank entry first.
        assertEquals(Constant.ListBranches.size(), Constant.ListBranchesName.size());
        // Index 1 is the first real branch, since index 0 holds the blank entry.
        assertEquals(Constant.ListBranches.get(1).BranchName, Constant.ListBranchesName.get(1));
        assertEquals(TestSupport.PASSWORD, prefs().getString("LastValidPassword", ""));
        assertTrue(Constant.getCustomerAccountId(main).length() > 0);
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndStays() {
        Login2_Activity login = typeLogin(TestSupport.USER, "wrong");
        waitFor("the failure message", () -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.msgFaildLogin), ShadowToast.getTextOfLatestToast());
        // A failed login must show only the toast and start no other screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void pickingTheOtherCompanyRebuildsTheScreenUnderItsName() {
        Main2Activity main = login();
        // The customer action opens a dialog listing the companies. Tapping its second row
        // restarts Main2Activity under company 2's name and user.
        shadowOf(main).clickMenuItem(R.id.action_Customer);
        waitFor("the companies", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = latestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listview);
        row(list, 1).performClick();

        Main2Activity rebuilt = startNext(main, Main2Activity.class);
        assertEquals(Constant.ListCustomers.get(1).CustomerName, companyShown(rebuilt));
        assertEquals(Constant.ListCustomers.get(1).UserFullName, userShown(rebuilt));
    }

    @Test
    public void theLanguageSwitchPutsTheArabicTextsUpAndBack() {
        Main2Activity main = login();
        String english = main.getString(R.string.menu_Settings);
        shadowOf(main).clickMenuItem(R.id.action_changeLanguage);
        Main2Activity arabic = startNext(main, Main2Activity.class);
        assertTrue(Constant.isArabic);
        assertEquals(Constant.ListCustomers.get(0).CustomerNameA, companyShown(arabic));
        assertEquals(Constant.ListCustomers.get(0).UserFullNameA, userShown(arabic));
        // U+0600 to U+06FF is the Unicode Arabic block, so the setting title must contain at least
        // one Arabic letter.
        assertTrue(arabic.getString(R.string.menu_Settings).matches(".*[\\u0600-\\u06FF].*"));

        shadowOf(arabic).clickMenuItem(R.id.action_changeLanguage);
        Main2Activity back = startNext(arabic, Main2Activity.class);
        assertEquals(Constant.ListCustomers.get(0).CustomerName, companyShown(back));
        // Switching back must restore the English company name and strings.
        assertEquals(english, back.getString(R.string.menu_Settings));
    }

    @Test
    public void logoutReturnsToTheLoginWithThePasswordsCleared() {
        Main2Activity main = login();
        shadowOf(main).clickMenuItem(R.id.action_Logout);
        Login2_Activity login = startNext(main, Login2_Activity.class);
        // Logout clears both saved passwords and the password field but keeps the user name, with
        // "x" defaults telling empty values apart from missing keys.
        assertEquals("", prefs().getString("Password", "x"));
        assertEquals("", prefs().getString("LastValidPassword", "x"));
        assertEquals("", ((EditText) login.findViewById(R.id.edt_Password)).getText().toString());
        assertEquals(TestSupport.USER, ((EditText) login.findViewById(R.id.edt_UserName)).getText().toString());

        // Logged in again as the second company's user, the SmartSoft page asks for that company's last update.
        Login2_Activity again = typeLogin("shifa", "4321");
        waitFor("the second login", () -> shadowOf(again).peekNextStartedActivity() != null);
        Main2Activity second = startNext(again, Main2Activity.class);
        View page = page(second, 1);
        waitFor("the last update", () -> page.findViewById(R.id.progressBarDate).getVisibility() == View.GONE);
        assertEquals(lastUpdate(2), text(page, R.id.txtLastUpdate));
    }

    @Test
    public void theFivePagesAreTheFiveFragmentsInMenuOrder() {
        Main2Activity main = login();
        ViewPagerAdapter pages = pages(main);
        assertEquals(5, pages.getCount());
        BottomNavigationView navigation = (BottomNavigationView) main.findViewById(R.id.navigation);
        // Labels stay shown for all five bottom items, not only the selected one.
        assertEquals(LabelVisibilityMode.LABEL_VISIBILITY_LABELED, navigation.getLabelVisibilityMode());
        assertTrue(pages.getItem(0) instanceof DashboardFragment);
        assertTrue(pages.getItem(1) instanceof SmartSoftFragment);
        assertTrue(pages.getItem(2) instanceof StoreFragment);
        assertTrue(pages.getItem(3) instanceof AdvertiseFragment);
        assertTrue(pages.getItem(4) instanceof SettingFragment);
        // The toolbar's setting action must move the pager to page 4, the SettingFragment.
        shadowOf(main).clickMenuItem(R.id.action_setting);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
