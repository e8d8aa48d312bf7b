/*
 * Drives the accounts list, the account statement, and its account-picker dialog through
 * Robolectric. Each test opens a screen with TestSupport.openTile and waits on that screen's
 * progress bar. It then works out what the screen should show by querying the same tables with
 * rows and one, and compares row by row. expectedStatement, assertStatementShown, and pickAccount
 * are shared by the statement tests. Some tests first change the data with UPDATE or INSERT
 * through rows.
 */
package com.evvino;

import static com.evvino.TestSupport.amount;
import static com.evvino.TestSupport.day;
import static com.evvino.TestSupport.one;
import static com.evvino.TestSupport.openTile;
import static com.evvino.TestSupport.pickDate;
import static com.evvino.TestSupport.row;
import static com.evvino.TestSupport.rows;
import static com.evvino.TestSupport.scrollToEnd;
import static com.evvino.TestSupport.text;
import static com.evvino.TestSupport.waitFor;
import static com.evvino.TestSupport.waitForLoad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evvino.Model.AccountModel;
import com.evvino.data.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/** Issue 4: the accounts list, the account statement with its account picker, and the statement's Excel export. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() {
        // Runs before every test, so each starts from what TestSupport.freshStub sets up.
        TestSupport.freshStub();
    }

    @Test
    public void theAccountsListFilteredByANameShowsJustTheMatchingAccountsAndTheirCount() throws Exception {
        // The last argument is the progress bar of the screen's first load, the same id the later
        // waitForLoad calls wait on.
        AccountsActivity activity = openTile(R.id.lin_Account, AccountsActivity.class, R.id.progressBar);
        EditText name = (EditText) activity.findViewById(R.id.edt_Name);
        name.setText("Al Amal");
        // The search is started by the keyboard's search action rather than the search button.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForLoad(activity, R.id.progressBar);

        // The balance is InitDebit - InitCredit plus the sum of Debit - Credit over the account's
        // transactions. COALESCE keeps an account with no transactions at its opening figure; for
        // example, 100 - 0 + (50 - 20) = 130. The name match ignores case and accepts either name.
        List<Object[]> expected = rows("SELECT a.AccountName, a.EngAccountName, a.AccountCode, a.Phone1,"
                + " a.InitDebit - a.InitCredit + COALESCE((SELECT SUM(t.Debit - t.Credit) FROM acc_trans t"
                + " WHERE t.CompanyId = a.CompanyId AND t.AccountOrderNo = a.OrderNo), 0), a.InitDebit, a.InitCredit"
                + " FROM account a WHERE a.CompanyId = ? AND (UPPER(a.AccountName) LIKE '%AL AMAL%'"
                + " OR UPPER(a.EngAccountName) LIKE '%AL AMAL%') ORDER BY a.AccountCode",
                Integer.valueOf(Constant.GetSelectedCustomer().CustomerId));
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(expected.size(), list.getAdapter().getCount());
        assertEquals(String.valueOf(expected.size()), text(activity, R.id.edt_Count));
        for (int i = 0; i < expected.size(); i++) {
            Object[] e = expected.get(i);
            View row = row(list, i);
            // The AccountName column is expected in the AccountNameA view and EngAccountName in
            // the AccountName view.
            assertEquals(e[0], text(row, R.id.AccountNameA));
            assertEquals(e[1], text(row, R.id.AccountName));
            assertEquals(e[2], text(row, R.id.AccountCode));
            assertEquals(activity.getString(R.string.Phone1) + " : " + e[3], text(row, R.id.Tel));
            assertEquals(activity.getString(R.string.Balance) + " : " + amount(e[4]), text(row, R.id.Balance));
            // The opening block shows when either opening amount is non-zero. Its debit text is
            // checked only when InitDebit itself is non-zero.
            boolean opening = ((BigDecimal) e[5]).signum() != 0 || ((BigDecimal) e[6]).signum() != 0;
            assertEquals(opening ? View.VISIBLE : View.GONE, row.findViewById(R.id.LinInit).getVisibility());
            if (((BigDecimal) e[5]).signum() != 0)
                assertEquals(activity.getString(R.string.InitDebit) + " : " + amount(e[5]), text(row, R.id.InitDebit));
        }
    }

    @Test
    public void theNextPageOfAccountsComesOnScrollingToTheEndAndStopsAfterTheLast() throws Exception {
        AccountsActivity activity = openTile(R.id.lin_Account, AccountsActivity.class, R.id.progressBar);
        int company = Integer.valueOf(Constant.GetSelectedCustomer().CustomerId);
        long all = (Long) one("SELECT COUNT(*) FROM account WHERE CompanyId = ?", company);
        // More than 250 accounts are needed so the first page of 250 leaves a second page to
        // fetch.
        assertTrue(all > 250);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(250, list.getAdapter().getCount());
        // The count shows the full total even while only the first 250 rows are loaded.
        assertEquals(String.valueOf(all), text(activity, R.id.edt_Count));

        scrollToEnd(list);
        waitForLoad(activity, R.id.progressBar);
        assertEquals(all, list.getAdapter().getCount());
        // The second page has to start at row 250 of the AccountCode, OrderNo order, with nothing
        // skipped or repeated.
        Object firstOfPage2 = one("SELECT AccountCode FROM account WHERE CompanyId = ? ORDER BY AccountCode, OrderNo"
                + " OFFSET 250 ROWS FETCH NEXT 1 ROWS ONLY", company);
        assertEquals(firstOfPage2, text(row(list, 250), R.id.AccountCode));

        // The short last page ends paging: scrolling on asks for nothing more.
        scrollToEnd(list);
        waitForLoad(activity, R.id.progressBar);
        assertEquals(all, list.getAdapter().getCount());
    }

    /** The statement lines the stub's data give: {date, type, debit, credit, balance, no}, an opening line first. */
    private static List<String[]> expectedStatement(int account, LocalDate from, LocalDate to) throws Exception {
        // The opening balance is the opening amounts plus every transaction dated before from. A
        // positive balance goes in the debit column and a negative one in credit as a positive
        // amount; for example, -40 gives debit amount(0), credit amount(40) and balance
        // amount(-40).
        BigDecimal balance = new BigDecimal(one("SELECT a.InitDebit - a.InitCredit + COALESCE((SELECT SUM(t.Debit - t.Credit)"
                + " FROM acc_trans t WHERE t.CompanyId = 0 AND t.AccountOrderNo = a.OrderNo AND t.TransDate < ?), 0)"
                + " FROM account a WHERE a.CompanyId = 0 AND a.OrderNo = ?", from, account).toString());
        List<String[]> lines = new ArrayList<>();
        // A zero opening balance produces no opening line, so the first line is then the first
        // transaction.
        if (balance.signum() != 0)
            lines.add(new String[]{day(from), "Opening balance", amount(balance.max(BigDecimal.ZERO)),
                    amount(balance.min(BigDecimal.ZERO).negate()), amount(balance), ""});
        // Transactions run from from to to inclusive, ordered by date and then Id. Each line
        // carries the running balance after it.
        for (Object[] t : rows("SELECT t.TransDate, tt.TypeName, t.Debit, t.Credit, t.No FROM acc_trans t"
                + " JOIN trans_type tt ON tt.TypeId = t.TypeId WHERE t.CompanyId = 0 AND t.AccountOrderNo = ?"
                + " AND t.TransDate BETWEEN ? AND ? ORDER BY t.TransDate, t.Id", account, from, to)) {
            balance = balance.add((BigDecimal) t[2]).subtract((BigDecimal) t[3]);
            lines.add(new String[]{day(((java.sql.Date) t[0]).toLocalDate()), (String) t[1], amount(t[2]),
                    amount(t[3]), amount(balance), (String) t[4]});
        }
        return lines;
    }

    private static String shown(String amount) {
        // Every ".000" is dropped: "10.000" becomes "10", while "12.500" stays as it is.
        return amount.replace(".000", "");
    }

    /** The screen shows the lines, their count and the end balance. */
    private static void assertStatementShown(AccStatementActivity activity, List<String[]> expected) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(expected.size(), list.getAdapter().getCount());
        assertEquals(String.valueOf(expected.size()), text(activity, R.id.edt_Count));
        // The screen's total balance is compared in full form, while the row amounts are compared
        // after shown.
        assertEquals(expected.get(expected.size() - 1)[4], text(activity, R.id.txtBalance));
        for (int i = 0; i < expected.size(); i++) {
            String[] e = expected.get(i);
            View row = row(list, i);
            assertEquals(e[0], text(row, R.id.txtdate));
            assertEquals(e[1], text(row, R.id.txtType));
            assertEquals(shown(e[2]), text(row, R.id.txtDebit));
            assertEquals(shown(e[3]), text(row, R.id.txtCredit));
            assertEquals(shown(e[4]), text(row, R.id.txtBalance));
            // The number has a label prefix; the expected no is "" on the opening line.
            assertEquals(activity.getString(R.string.No) + " : " + e[5], text(row, R.id.txtno));
        }
    }

    /** Opens AccountsPop from the account field, searches it by name and picks the first account it lists. */
    private static void pickAccount(AccStatementActivity activity, String name) {
        // This opens the picker from the account field. Clicking a row's AccountName view makes
        // the choice, and the statement then reloads on progressBar1.
        activity.findViewById(R.id.edt_Account).performClick();
        waitFor("the accounts pop", TestSupport::popLoaded);
        Dialog pop = ShadowDialog.getLatestDialog();
        ((EditText) pop.findViewById(R.id.edt_Name)).setText(name);
        pop.findViewById(R.id.butSearch).performClick();
        waitForLoad(pop, R.id.progressBar);
        ListView list = (ListView) pop.findViewById(R.id.listview);
        row(list, 0).findViewById(R.id.AccountName).performClick();
        waitForLoad(activity, R.id.progressBar1);
    }

    @Test
    public void theStatementOpensOnTheUsersAccountForTheLastMonthAndShowsTheChosenRange() throws Exception {
        AccStatementActivity activity = openTile(R.id.lin_AccountStatements, AccStatementActivity.class, R.id.progressBar1);
        // By default the statement uses the signed-in user's own account: its name and
        // CustomerAccountId fill the account and code fields.
        Object[] user = rows("SELECT Name, CustomerAccountId FROM app_user WHERE UserName = ?", TestSupport.USER).get(0);
        assertEquals(user[0], ((EditText) activity.findViewById(R.id.edt_Account)).getText().toString());
        assertEquals(user[1].toString(), ((EditText) activity.findViewById(R.id.edt_Code)).getText().toString());
        LocalDate today = LocalDate.now();
        // The default range runs from one month before today up to today.
        assertEquals(day(today.minusMonths(1)), ((EditText) activity.findViewById(R.id.edt_datefrom)).getText().toString());
        assertEquals(day(today), ((EditText) activity.findViewById(R.id.edt_dateTo)).getText().toString());
        assertStatementShown(activity, expectedStatement((Integer) user[1], today.minusMonths(1), today));

        // This is a past range of 100 to 45 days ago, so the statement has to reload for dates
        // other than the default.
        LocalDate from = today.minusDays(100);
        LocalDate to = today.minusDays(45);
        pickDate(activity.findViewById(R.id.edt_datefrom), from);
        pickDate(activity.findViewById(R.id.edt_dateTo), to);
        activity.findViewById(R.id.butSearch).performClick();
        waitForLoad(activity, R.id.progressBar1);
        assertStatementShown(activity, expectedStatement((Integer) user[1], from, to));
    }

    @Test
    public void pickingAnotherAccountInAccountsPopShowsThatAccountsStatement() throws Exception {
        AccStatementActivity activity = openTile(R.id.lin_AccountStatements, AccStatementActivity.class, R.id.progressBar1);
        pickAccount(activity, "Al Shifa");

        // The search for "Al Shifa" is expected to list the account named "Al Shifa Pharmacy"
        // first.
        Object[] picked = rows("SELECT AccountName, OrderNo FROM account WHERE CompanyId = 0 AND EngAccountName = ?",
                "Al Shifa Pharmacy").get(0);
        assertEquals(picked[0], ((EditText) activity.findViewById(R.id.edt_Account)).getText().toString());
        assertEquals(picked[1].toString(), ((EditText) activity.findViewById(R.id.edt_Code)).getText().toString());
        LocalDate today = LocalDate.now();
        assertStatementShown(activity, expectedStatement((Integer) picked[1], today.minusMonths(1), today));
    }

    private static File exported(AccStatementActivity activity) {
        // The name is built from the two date fields, with each "/" turned into "-".
        String name = "AccStatement" + ((EditText) activity.findViewById(R.id.edt_datefrom)).getText().toString().replace("/", "-")
                + "_" + ((EditText) activity.findViewById(R.id.edt_dateTo)).getText().toString().replace("/", "-") + ".xls";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        // Deleting any earlier file first means only the export made by this test can pass the
        // checks.
        file.delete();
        return file;
    }

    @Test
    public void theExportWritesTheLoadedLinesToAnXlsInDownloads() throws Exception {
        AccStatementActivity activity = openTile(R.id.lin_AccountStatements, AccStatementActivity.class, R.id.progressBar1);
        File file = exported(activity);
        activity.findViewById(R.id.btn_excel).performClick();

        LocalDate today = LocalDate.now();
        List<String[]> expected = expectedStatement(Integer.parseInt(Constant.getCustomerAccountId(activity)), today.minusMonths(1), today);
        Workbook book = Workbook.getWorkbook(file);
        Sheet sheet = book.getSheet(0);
        // The sheet has one header row above the lines. Column 0 numbers the lines from 1, and
        // column 5 is headed "Balance".
        assertEquals(expected.size() + 1, sheet.getRows());
        assertEquals("Balance", sheet.getCell(5, 0).getContents());
        for (int i = 0; i < expected.size(); i++) {
            String[] e = expected.get(i);
            assertEquals(String.valueOf(i + 1), sheet.getCell(0, i + 1).getContents());
            assertEquals(e[0], sheet.getCell(1, i + 1).getContents());
            assertEquals(e[1], sheet.getCell(2, i + 1).getContents());
            // A zero debit or credit is written as "0", while the balance keeps its full form.
            assertEquals(e[2].equals("0.000") ? "0" : e[2], sheet.getCell(3, i + 1).getContents());
            assertEquals(e[3].equals("0.000") ? "0" : e[3], sheet.getCell(4, i + 1).getContents());
            assertEquals(e[4], sheet.getCell(5, i + 1).getContents());
        }
        book.close();
    }

    @Test
    public void exportingAnEmptyStatementShowsTheMessageAndWritesNothing() throws Exception {
        AccStatementActivity activity = openTile(R.id.lin_AccountStatements, AccStatementActivity.class, R.id.progressBar1);
        // This account has no lines in the default range, so the list is empty before the export.
        pickAccount(activity, "Pharmacy 006");
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());

        File file = exported(activity);
        activity.findViewById(R.id.btn_excel).performClick();
        assertEquals(activity.getString(R.string.msgNoData), ShadowToast.getTextOfLatestToast());
        // The message replaces the export entirely, so no file is left in Downloads.
        assertFalse(file.exists());
    }

    @Test
    public void aRecycledAccountRowWhoseNamesMatchShowsNoEnglishNameOfAnother() throws Exception {
        // This makes account 10001's English name equal its Arabic one. Its row should then show
        // an empty English name.
        rows("UPDATE account SET EngAccountName = AccountName WHERE AccountCode = '10001'");
        AccountsActivity activity = openTile(R.id.lin_Account, AccountsActivity.class, R.id.progressBar);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals("10001", text(row(list, 1), R.id.AccountCode));
        View recycled = row(list, 0);
        assertFalse(text(recycled, R.id.AccountName).isEmpty());
        // Row 0's view shows an English name. Reused for row 1, that name has to be cleared, not
        // kept.
        assertEquals("", text(list.getAdapter().getView(1, recycled, list), R.id.AccountName));
    }

    /** Runs the step with the stub stopped and checks that the screen then tells the service is not available. */
    private static void assertServiceMessage(Activity screen, Runnable step) {
        // Idling the main looper runs the toast posted after the failure. Resetting the toasts
        // stops the next check from passing on this one.
        TestSupport.stubDown(step);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.msgServiceisnotavailable), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void aFailedLoadOfTheAccountsTheStatementOrThePickerShowsTheServiceMessage() throws Exception {
        AccountsActivity accounts = openTile(R.id.lin_Account, AccountsActivity.class, R.id.progressBar);
        // Three loads are checked in turn: the accounts search, the statement search, and the
        // picker's first load.
        assertServiceMessage(accounts, () -> {
            accounts.findViewById(R.id.butSearch).performClick();
            waitForLoad(accounts, R.id.progressBar);
        });
        AccStatementActivity statement = openTile(R.id.lin_AccountStatements, AccStatementActivity.class, R.id.progressBar1);
        assertServiceMessage(statement, () -> {
            statement.findViewById(R.id.butSearch).performClick();
            waitForLoad(statement, R.id.progressBar1);
        });
        assertServiceMessage(statement, () -> {
            statement.findViewById(R.id.edt_Account).performClick();
            waitForLoad(TestSupport.latestDialog(), R.id.progressBar);
        });
    }

    @Test
    public void accountsPopSendsItsCodeAndTypeAndPagesOnPastTheFirst250() throws Exception {
        // Adds 300 accounts to company 0 so the picker has more rows than its first page of 250.
        rows("INSERT INTO account SELECT 0, 5000 + X, 1, 2, CAST(50000 + X AS VARCHAR), 'عميل ' || X, 'Client ' || X, 1, '0',"
                + " '', '', 0, 0 FROM SYSTEM_RANGE(1, 300)");
        String customers = "SELECT OrderNo FROM account WHERE CompanyId = 0 AND AccountType = 1 AND AccountLevel = 2";
        AccStatementActivity activity = openTile(R.id.lin_AccountStatements, AccStatementActivity.class, R.id.progressBar1);
        activity.findViewById(R.id.edt_Account).performClick();
        waitFor("the accounts pop", TestSupport::popLoaded);
        Dialog pop = ShadowDialog.getLatestDialog();
        ListView list = (ListView) pop.findViewById(R.id.listview);
        assertEquals(250, list.getAdapter().getCount());
        scrollToEnd(list);
        waitForLoad(pop, R.id.progressBar);
        List<String> all = new ArrayList<>();
        for (Object[] r : rows(customers + " ORDER BY OrderNo"))
            all.add(r[0].toString());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            shown.add(((AccountModel) list.getAdapter().getItem(i)).OrderNo);
        // After paging, the picker lists every account that matches the customer query, in OrderNo
        // order, with none missing or repeated.
        assertEquals(all, shown);

        ((EditText) pop.findViewById(R.id.edt_Code)).setText("1002");
        pop.findViewById(R.id.butSearch).performClick();
        waitForLoad(pop, R.id.progressBar);
        // The code filter is a prefix match: "1002" keeps only codes that start with it.
        assertEquals(rows(customers + " AND AccountCode LIKE '1002%'").size(), list.getAdapter().getCount());
        assertTrue(list.getAdapter().getCount() > 0);
        ((Spinner) pop.findViewById(R.id.spinnerAccountType)).setSelection(2);
        pop.findViewById(R.id.butSearch).performClick();
        waitForLoad(pop, R.id.progressBar);
        // Spinner position 2 combined with the code filter leaves no account.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aStatementOfMoreThan250LinesGetsItsNextPageOnScrollingToTheEnd() throws Exception {
        int account = Integer.parseInt(one("SELECT CustomerAccountId FROM app_user WHERE UserName = ?", TestSupport.USER).toString());
        // Adds 300 debits of 10, dated 0 to 27 days back through MOD(X, 28), so all of them fall
        // in the default one-month range.
        rows("INSERT INTO acc_trans SELECT 0, 900000 + X, ?, DATEADD('DAY', -MOD(X, 28), CURRENT_DATE), 1, CAST(X AS VARCHAR), '',"
                + " 10, 0 FROM SYSTEM_RANGE(1, 300)", account);
        AccStatementActivity activity = openTile(R.id.lin_AccountStatements, AccStatementActivity.class, R.id.progressBar1);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Only 250 of the lines arrive on the first load; the rest come with the next page.
        assertEquals(250, list.getAdapter().getCount());
        scrollToEnd(list);
        waitForLoad(activity, R.id.progressBar1);
        LocalDate today = LocalDate.now();
        assertStatementShown(activity, expectedStatement(account, today.minusMonths(1), today));
    }

    @Test
    public void closingTheAccountPickerWithoutAChoiceLetsTheRunningLoadFinish() throws Exception {
        AccStatementActivity activity = openTile(R.id.lin_AccountStatements, AccStatementActivity.class, R.id.progressBar1);
        // Starts a load, then opens the picker and closes it with no choice. The running load has
        // to finish and bring the search button back.
        activity.findViewById(R.id.butSearch).performClick();
        activity.findViewById(R.id.edt_Account).performClick();
        TestSupport.latestDialog().dismiss();
        waitForLoad(activity, R.id.progressBar1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.butSearch).getVisibility());
        LocalDate today = LocalDate.now();
        assertStatementShown(activity, expectedStatement(Integer.parseInt(Constant.getCustomerAccountId(activity)),
                today.minusMonths(1), today));
    }
}
