/*
 * Robolectric tests of the invoices list, the invoice-items list, their search dialogs with item
 * and account pickers, and the items screen's Excel export. Each test opens a screen with
 * openTile, drives dialogs found through latestDialog, and waits on a progress bar with
 * waitForLoad before comparing the screen with rows queried directly in the order the screen
 * should show. The lists show 250 rows at first, so several tests scroll to the end to load the
 * rest. setUp replaces the static search model so search choices from one test do not reach the
 * next.
 */
package com.evvino;

import static com.evvino.TestSupport.column;
import static com.evvino.TestSupport.day;
import static com.evvino.TestSupport.firstColumn;
import static com.evvino.TestSupport.latestDialog;
import static com.evvino.TestSupport.openTile;
import static com.evvino.TestSupport.row;
import static com.evvino.TestSupport.rows;
import static com.evvino.TestSupport.scrollToEnd;
import static com.evvino.TestSupport.stubDown;
import static com.evvino.TestSupport.text;
import static com.evvino.TestSupport.texts;
import static com.evvino.TestSupport.waitFor;
import static com.evvino.TestSupport.waitForLoad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evvino.Model.InvoicesModel;
import com.evvino.data.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/** Issue 6: invoices by type, invoice items with the item and account pickers, and the items' Excel export. */
@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {

    /**
     * The default range the screens should search, 250 days back to today; the queries use the
     * same bounds so the counts line up.
     */
    private static final LocalDate TO = LocalDate.now();
    private static final LocalDate FROM = TO.minusDays(250);

    @Before
    public void setUp() {
        TestSupport.freshStub();
        // Constant.objInvoicesModelSearch is static and keeps search choices across screens, so
        // each test starts from a new, empty model.
        Constant.objInvoicesModelSearch = new InvoicesModel();
    }

    /**
     * Newest date, then newest time, then highest id, so rows that share a date and time still
     * have a single order.
     */
    private static final String INVOICES = "SELECT Serial FROM inv WHERE CompanyId = 1 AND TypeId = ? AND InvDate BETWEEN ? AND ?"
            + " ORDER BY InvDate DESC, InvTime DESC, Id DESC";

    @Test
    public void invoicesOfOneTypeShowTheStubsRowsAndTotals() throws Exception {
        InvoicesActivity screen = openTile(R.id.lin_sale, InvoicesActivity.class, R.id.progressBar);

        // The count and five sums for type 1 in the default range, in the same order as the labels
        // compared below.
        List<String> totals = texts("SELECT COUNT(*), SUM(Total), SUM(Discount), SUM(Net), SUM(Tax), SUM(NetTotal) FROM inv"
                + " WHERE CompanyId = 1 AND TypeId = 1 AND InvDate BETWEEN ? AND ?", FROM, TO).get(0);
        assertEquals(totals, Arrays.asList(text(screen, R.id.edt_Count), text(screen, R.id.lblTotal), text(screen, R.id.lblDiscount),
                text(screen, R.id.lblNet), text(screen, R.id.lblTax), text(screen, R.id.lblNetTotal)));
        // With no search made, the screen should show type 1 under the purchases label.
        assertEquals(screen.getString(R.string.purchases), text(screen, R.id.lblType));
        assertEquals(day(FROM), text(screen, R.id.lblDateFrom));
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(firstColumn(texts(INVOICES, 1, FROM, TO)), column(list, R.id.lblNo));

        // inv is joined to account, co_user and pay_mode through company 1 order numbers, and
        // FETCH FIRST 1 ROW with the list's own order picks the row shown on top.
        List<String> first = texts("SELECT i.Id, a.EngAccountName, u.UserName, p.PayModeName, i.Total, i.Discount, i.Net, i.Tax, i.NetTotal"
                + " FROM inv i JOIN account a ON a.CompanyId = 1 AND a.OrderNo = i.AccountOrderNo"
                + " JOIN co_user u ON u.CompanyId = 1 AND u.OrderNo = i.UserOrderNo JOIN pay_mode p ON p.PayMode = i.PayMode"
                + " WHERE i.CompanyId = 1 AND i.TypeId = 1 AND i.InvDate BETWEEN ? AND ? ORDER BY i.InvDate DESC, i.InvTime DESC, i.Id DESC"
                + " FETCH FIRST 1 ROW ONLY", FROM, TO).get(0);
        View row = row(list, 0);
        assertEquals(first, Arrays.asList(text(row, R.id.lblSerial), text(row, R.id.lblAccountName), text(row, R.id.lblUserName),
                text(row, R.id.lblPayMode), text(row, R.id.lblTotal), text(row, R.id.lblDiscount), text(row, R.id.lblNet),
                text(row, R.id.lblNetTAX), text(row, R.id.lblNetTotal2)));
    }

    @Test
    public void changingTheTypeInInvoicesPopReloadsWithTheOtherTypesRowsInPagesOf250() throws Exception {
        InvoicesActivity screen = openTile(R.id.lin_sale, InvoicesActivity.class, R.id.progressBar);
        screen.findViewById(R.id.fab).performClick();
        Dialog pop = latestDialog();
        ((Spinner) pop.findViewById(R.id.spinType)).setSelection(1);
        pop.findViewById(R.id.btn_Search).performClick();
        waitForLoad(screen, R.id.progressBar);

        List<String> sales = firstColumn(texts(INVOICES, 2, FROM, TO));
        // More than 250 type 2 rows must exist, so the list first shows exactly 250 and needs
        // another page for the rest.
        assertTrue(sales.size() > 250);
        // The count shows the full total, not only the loaded page.
        assertEquals(String.valueOf(sales.size()), text(screen, R.id.edt_Count));
        assertEquals(screen.getString(R.string.sales), text(screen, R.id.lblType));
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(sales.subList(0, 250), column(list, R.id.lblNo));

        // Scrolling to the end loads the next page; afterwards the list holds every row in the
        // same order.
        scrollToEnd(list);
        waitForLoad(screen, R.id.progressBar);
        assertEquals(sales, column((ListView) screen.findViewById(R.id.listview), R.id.lblNo));
    }

    /** The sales lines (the screen's default type and range) of the agent's books that the condition picks, in the stub's order. */
    private static List<List<String>> salesLines(String condition, Object value) throws Exception {
        // Code, item name, account name, line value as Qty * Price - Discount, Qty and Bonus for
        // company 0's type 2 lines in the default range. The condition is pasted into the SQL and
        // its value bound last, so it must hold exactly one placeholder, e.g. "1 = ?" with 1 for
        // all lines.
        return texts("SELECT it.Code, it.ItemName, a.EngAccountName, l.Qty * l.Price - l.Discount, l.Qty, l.Bonus FROM invoice_line l"
                + " JOIN inv i ON i.CompanyId = l.CompanyId AND i.Id = l.InvoiceId JOIN item it ON it.CompanyId = 0 AND it.ItemId = l.ItemId"
                + " JOIN account a ON a.CompanyId = 0 AND a.OrderNo = i.AccountOrderNo"
                + " WHERE l.CompanyId = 0 AND i.TypeId = 2 AND i.InvDate BETWEEN ? AND ? AND " + condition
                + " ORDER BY i.InvDate, i.Id, l.LineNo", FROM, TO, value);
    }

    @Test
    public void anItemPickedInStoreItemsPopByCodeAndSupplierShowsOnlyThatItemsLines() throws Exception {
        // an item with sales lines whose name no other item's name contains, and its first supplier
        List<String> item = texts("SELECT it.Code, it.ItemName, s.EngAccountName FROM item it"
                + " JOIN account s ON s.CompanyId = 0 AND s.OrderNo = it.Supplier1 WHERE it.CompanyId = 0 AND it.ItemId > 20"
                + " AND it.ItemId IN (SELECT l.ItemId FROM invoice_line l JOIN inv i ON i.CompanyId = 0 AND i.Id = l.InvoiceId"
                + " WHERE l.CompanyId = 0 AND i.TypeId = 2 AND i.InvDate >= ?) ORDER BY it.Code FETCH FIRST 1 ROW ONLY", FROM).get(0);
        InvoicesItemActivity screen = openTile(R.id.lin_invoices_items, InvoicesItemActivity.class, R.id.progressBar);
        // Opening the items screen must ask for permission to write external storage, where the
        // export file is written.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        screen.findViewById(R.id.fab).performClick();
        // Focusing the item name field of the search dialog opens the item picker as a new dialog.
        latestDialog().findViewById(R.id.edt_ItemName).requestFocus();
        Dialog picker = latestDialog();
        waitForLoad(picker, R.id.progressBar);
        // the code in the item field, the supplier in the account field: both must reach the search
        ((EditText) picker.findViewById(R.id.edt_Item)).setText("_" + item.get(0));
        ((EditText) picker.findViewById(R.id.edt_Account)).setText(item.get(2));
        picker.findViewById(R.id.butSearch).performClick();
        waitForLoad(picker, R.id.progressBar);
        ListView items = picker.findViewById(R.id.listview);
        // Only the chosen item matches both the code and the supplier, so the picker lists a
        // single code.
        assertEquals(Arrays.asList(item.get(0)), column(items, R.id.lblCode));
        // Clicking the row's name picks the item and fills its name into the search dialog.
        row(items, 0).findViewById(R.id.lblName).performClick();

        Dialog pop = latestDialog();
        assertEquals(item.get(1), ((EditText) pop.findViewById(R.id.edt_ItemName)).getText().toString());
        pop.findViewById(R.id.btn_Search).performClick();
        waitForLoad(screen, R.id.progressBar);
        // Lines are matched by item name, which is why the item was chosen with a name no other
        // item's name contains.
        List<List<String>> lines = salesLines("it.ItemName = ?", item.get(1));
        assertEquals(String.valueOf(lines.size()), text(screen, R.id.edt_Count));
        assertEquals(Collections.nCopies(lines.size(), item.get(1)), column((ListView) screen.findViewById(R.id.listview), R.id.lblItemName));
    }

    @Test
    public void anAccountPickedInAccountsPopFiltersTheLines() throws Exception {
        InvoicesItemActivity screen = openTile(R.id.lin_invoices_items, InvoicesItemActivity.class, R.id.progressBar);
        screen.findViewById(R.id.fab).performClick();
        latestDialog().findViewById(R.id.edt_AccountName).requestFocus();
        Dialog picker = latestDialog();
        waitForLoad(picker, R.id.progressBar);
        ((EditText) picker.findViewById(R.id.edt_Name)).setText("Al Noor");
        picker.findViewById(R.id.butSearch).performClick();
        waitForLoad(picker, R.id.progressBar);
        ListView accounts = picker.findViewById(R.id.listview);
        assertEquals(1, accounts.getAdapter().getCount());
        row(accounts, 0).findViewById(R.id.AccountName).performClick();

        latestDialog().findViewById(R.id.btn_Search).performClick();
        waitForLoad(screen, R.id.progressBar);
        List<List<String>> lines = salesLines("i.AccountOrderNo = ?", 1005);
        // A non-empty result keeps the count and column checks from passing on an empty list.
        assertTrue(lines.size() > 0);
        assertEquals(String.valueOf(lines.size()), text(screen, R.id.edt_Count));
        assertEquals(Collections.nCopies(lines.size(), "Al Noor Pharmacy"), column((ListView) screen.findViewById(R.id.listview), R.id.lblacc1));
        // Columns 3 to 5 (value, quantity, bonus) are summed with BigDecimal and given scale 3, so
        // the labels must show three decimals, e.g. 12.5 as "12.500"; setScale without a rounding
        // mode throws if a sum has more than three decimals.
        BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (List<String> line : lines)
            for (int k = 0; k < 3; k++)
                sums[k] = sums[k].add(new BigDecimal(line.get(3 + k)));
        assertEquals(Arrays.asList(sums[0].setScale(3).toPlainString(), sums[1].setScale(3).toPlainString(), sums[2].setScale(3).toPlainString()),
                Arrays.asList(text(screen, R.id.lblTotal), text(screen, R.id.lblQty), text(screen, R.id.edt_Bonus)));
    }

    @Test
    public void theExportHoldsEveryPagesRowsAlsoAfterScrolling() throws Exception {
        InvoicesItemActivity screen = openTile(R.id.lin_invoices_items, InvoicesItemActivity.class, R.id.progressBar);
        ListView list = screen.findViewById(R.id.listview);
        // Before scrolling, exactly 250 rows are loaded.
        assertEquals(250, list.getAdapter().getCount());
        scrollToEnd(list);
        waitForLoad(screen, R.id.progressBar);
        List<List<String>> lines = salesLines("1 = ?", 1);
        assertEquals(lines.size(), ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());

        screen.findViewById(R.id.btn_excel).performClick();
        waitFor("the export", () -> "Successfully exported to excel".equals(ShadowToast.getTextOfLatestToast()));
        // The file goes to the public Downloads folder, named Sales_ followed by both dates in
        // LocalDate's yyyy-MM-dd form.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Sales_" + FROM + "_" + TO + ".xls");
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        // One header row plus a row per line; from row 1 on, column 2 holds the code and column 3
        // the item name.
        assertEquals(lines.size() + 1, sheet.getRows());
        for (int r = 0; r < lines.size(); r++) {
            assertEquals(lines.get(r).get(0), sheet.getCell(2, r + 1).getContents());
            assertEquals(lines.get(r).get(1), sheet.getCell(3, r + 1).getContents());
        }
    }

    @Test
    public void afterAnExportTheListStillLoadsItsNextPage() throws Exception {
        InvoicesItemActivity screen = openTile(R.id.lin_invoices_items, InvoicesItemActivity.class, R.id.progressBar);
        // The export runs before any scroll, so the next-page load below follows it.
        screen.findViewById(R.id.btn_excel).performClick();
        waitFor("the export", () -> "Successfully exported to excel".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(250, list.getAdapter().getCount());
        scrollToEnd(list);
        waitForLoad(screen, R.id.progressBar);
        assertEquals(salesLines("1 = ?", 1).size(), ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void aFetchOrExportThatFailsSaysSoAndClaimsNoExport() throws Exception {
        InvoicesItemActivity screen = openTile(R.id.lin_invoices_items, InvoicesItemActivity.class, R.id.progressBar);
        String failed = screen.getString(R.string.msgServiceisnotavailable);
        // Inside stubDown both the next-page fetch and the export should fail; toasts are reset
        // before each so each check sees only its own toast.
        stubDown(() -> {
            ShadowToast.reset();
            scrollToEnd(screen.findViewById(R.id.listview));
            waitFor("the failed page", () -> ShadowToast.showedToast(failed));
            ShadowToast.reset();
            screen.findViewById(R.id.btn_excel).performClick();
            // The export's end is detected through its progress bar, since no success toast should
            // appear.
            waitForLoad(screen, R.id.progressBar);
        });
        assertTrue(ShadowToast.showedToast(failed));
        // The attempted export must not claim success.
        assertFalse(ShadowToast.showedToast("Successfully exported to excel"));
    }

    @Test
    public void invoicesPopSearchesWithoutBranchesAndShowsTheSearchedChoicesWhenReopened() throws Exception {
        // With no branches for company 1, the search must still run.
        rows("DELETE FROM branch WHERE CustomerId = 1");
        InvoicesActivity screen = openTile(R.id.lin_sale, InvoicesActivity.class, R.id.progressBar);
        screen.findViewById(R.id.fab).performClick();
        Dialog pop = latestDialog();
        ((Spinner) pop.findViewById(R.id.spinType)).setSelection(1);
        pop.findViewById(R.id.btn_Search).performClick();
        waitForLoad(screen, R.id.progressBar);
        assertEquals(screen.getString(R.string.sales), text(screen, R.id.lblType));

        screen.findViewById(R.id.fab).performClick();
        pop = latestDialog();
        // Reopening the dialog keeps the type chosen for the last search, while the user spinner
        // stays at its first entry.
        assertEquals(1, ((Spinner) pop.findViewById(R.id.spinType)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) pop.findViewById(R.id.spinnerUserName)).getSelectedItemPosition());
    }

    @Test
    public void invoicesPopShowsTheSearchedBranchWhenReopened() throws Exception {
        InvoicesActivity screen = openTile(R.id.lin_sale, InvoicesActivity.class, R.id.progressBar);
        screen.findViewById(R.id.fab).performClick();
        Dialog pop = latestDialog();
        ((Spinner) pop.findViewById(R.id.spinnerBranch)).setSelection(2);
        pop.findViewById(R.id.btn_Search).performClick();
        waitForLoad(screen, R.id.progressBar);
        screen.findViewById(R.id.fab).performClick();
        // The reopened dialog must show the name of branch order 2, the branch picked at spinner
        // position 2.
        assertEquals(TestSupport.one("SELECT BranchName FROM branch WHERE CustomerId = 1 AND SmartSysBranchOrder = 2"), ((Spinner) latestDialog().findViewById(R.id.spinnerBranch)).getSelectedItem());
    }
}
