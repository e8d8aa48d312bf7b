/*
 * Robolectric tests that drive the items and requests screens against a fresh stub and check what
 * they show against SQL run on that same stub. Each test opens a screen through its tile, fills
 * the search fields, clicks search and waits on the progress bar. It then compares list rows, the
 * count field, toasts or the exported workbook with rows read back through rows and one. ITEMS and
 * ORDER are shared so that each expectation adds only its WHERE condition, and its row order
 * matches the list's. Some tests change the stub with INSERT or UPDATE before searching, and
 * stubDown wraps the clicks that must fail.
 */
package com.evvino;

import static com.evvino.TestSupport.amount;
import static com.evvino.TestSupport.column;
import static com.evvino.TestSupport.day;
import static com.evvino.TestSupport.one;
import static com.evvino.TestSupport.openTile;
import static com.evvino.TestSupport.row;
import static com.evvino.TestSupport.rows;
import static com.evvino.TestSupport.scrollToEnd;
import static com.evvino.TestSupport.stubDown;
import static com.evvino.TestSupport.text;
import static com.evvino.TestSupport.waitFor;
import static com.evvino.TestSupport.waitForLoad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evvino.data.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

/** Issue 5: the items (stock) list with its searches and Excel export, and the items to re-order per branch. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    /** The agent's items (company 0 of the stub) with the columns: code, name, cost, average cost, sale price, tax,
     *  first and second supplier, stock, ItemId. */
    private static final String ITEMS = "SELECT i.Code, i.ItemName, i.CostPrice, i.AvgCost, i.SalePrice, i.Tax,"
            + " COALESCE(s1.AccountName, ''), COALESCE(s2.AccountName, ''),"
            + " (SELECT COALESCE(SUM(s.Qty), 0) FROM stock s WHERE s.CompanyId = 0 AND s.ItemId = i.ItemId), i.ItemId FROM item i"
            + " LEFT JOIN account s1 ON s1.CompanyId = 0 AND s1.OrderNo = i.Supplier1"
            + " LEFT JOIN account s2 ON s2.CompanyId = 0 AND s2.OrderNo = i.Supplier2 WHERE i.CompanyId = 0 AND ";

    /**
     * Ties on the name are broken by ItemId, so items with equal names still come back in a fixed
     * order that the index-by-index comparisons with list rows can rely on.
     */
    private static final String ORDER = " ORDER BY i.ItemName, i.ItemId";

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the seeded data and not from rows that
        // an earlier test inserted or updated, such as the stock INSERT or the ItemName UPDATE
        // below.
        TestSupport.freshStub();
    }

    private static ItemsActivity openItems() {
        // The progress bar id is passed along with the tile so that openTile can wait for the
        // screen's first load before returning the activity.
        return openTile(R.id.lin_Items, ItemsActivity.class, R.id.progressBar);
    }

    /**
     * Sets both fields before every click, so an empty account string clears an account filter
     * left by an earlier search on the same activity.
     */
    private static void search(Activity activity, String item, String account) {
        ((EditText) activity.findViewById(R.id.edt_Item)).setText(item);
        ((EditText) activity.findViewById(R.id.edt_Account)).setText(account);
        activity.findViewById(R.id.butSearch).performClick();
        // Without this wait, the assertions could read the list before the new results are in
        // place.
        waitForLoad(activity, R.id.progressBar);
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    /** The item's stock per expiry date, earliest first: {date, quantity}. */
    private static List<String[]> expiries(Object itemId) throws Exception {
        List<String[]> out = new ArrayList<>();
        // Sums each expiry date's quantities, so two batches with the same date give one entry;
        // ORDER BY makes index 0 the earliest date. Each value is formatted with day and amount,
        // so it compares equal to the strings on screen.
        for (Object[] e : rows("SELECT ExpDate, SUM(Qty) FROM stock WHERE CompanyId = 0 AND ItemId = ? GROUP BY ExpDate ORDER BY ExpDate", itemId))
            out.add(new String[]{day(((java.sql.Date) e[0]).toLocalDate()), amount(e[1])});
        return out;
    }

    @Test
    public void itemsFilteredByANameShowJustTheMatchingItemsWithTheirFiguresAndCount() throws Exception {
        ItemsActivity activity = openItems();
        // Every branch of the selected customer must appear in the spinner; only containment is
        // checked, so entries beyond those branches do not fail the test.
        Spinner branches = (Spinner) activity.findViewById(R.id.spinnerBranch);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < branches.getAdapter().getCount(); i++)
            shown.add(branches.getAdapter().getItem(i).toString());
        // The customer's CustomerId is parsed to an Integer before it is bound as the query
        // parameter.
        for (Object[] b : rows("SELECT BranchName FROM branch WHERE CustomerId = ?", Integer.valueOf(Constant.GetSelectedCustomer().CustomerId)))
            assertTrue(shown.contains(b[0]));

        search(activity, "Cough Syrup", "");
        // Upper-casing both the name and the pattern makes this LIKE match regardless of case.
        List<Object[]> expected = rows(ITEMS + "UPPER(i.ItemName) LIKE '%COUGH SYRUP%'" + ORDER);
        ListView list = list(activity);
        assertEquals(expected.size(), list.getAdapter().getCount());
        // The count field shows the number of matched rows as plain text.
        assertEquals(String.valueOf(expected.size()), text(activity, R.id.edt_Count));
        for (int i = 0; i < expected.size(); i++) {
            View row = row(list, i);
            assertEquals(expected.get(i)[0], text(row, R.id.lblCode));
            assertEquals(expected.get(i)[1], text(row, R.id.lblName));
        }
        // Only the first match is checked field by field. Its columns follow ITEMS: 2 cost, 3
        // average cost, 4 sale price, 5 tax, 6 and 7 supplier names, 8 stock, 9 ItemId.
        Object[] e = expected.get(0);
        View row = row(list, 0);
        assertEquals(e[6], text(row, R.id.lblacc1));
        assertEquals(e[7], text(row, R.id.lblacc2));
        assertEquals(activity.getString(R.string.strCostPrice) + " : " + amount(e[2]), text(row, R.id.lblCostPrice));
        assertEquals(activity.getString(R.string.lblAvgCost) + " : " + amount(e[3]), text(row, R.id.lblAvgCost));
        assertEquals(activity.getString(R.string.strSalePrice) + " : " + amount(e[4]), text(row, R.id.lblSalePrice));
        // Profit is sale price minus cost price: a sale price of 5 and a cost of 3.5 give 1.5,
        // which is then formatted with amount.
        assertEquals(activity.getString(R.string.strProfit) + " : " + amount(((BigDecimal) e[4]).subtract((BigDecimal) e[2])),
                text(row, R.id.lblProfit));
        assertEquals(activity.getString(R.string.strTax) + " : " + amount(e[5]), text(row, R.id.lblTax));
        // The stock label is joined with a single space, not the " : " used by the price labels.
        assertEquals(activity.getString(R.string.strStock) + " " + amount(e[8]), text(row, R.id.lblQtyStock));
        // The first matching item needs at least two distinct expiry dates in the stub; otherwise
        // get(1) throws.
        List<String[]> exp = expiries(e[9]);
        assertEquals(exp.get(0)[0] + " : " + exp.get(0)[1], text(row, R.id.lblExp1));
        assertEquals(exp.get(1)[0] + " : " + exp.get(1)[1], text(row, R.id.lblExp2));
    }

    @Test
    public void aLeadingUnderscoreSearchesTheItemAndTheAccountByCode() throws Exception {
        ItemsActivity activity = openItems();
        // A leading underscore turns the item text into a code-prefix search, so "_A0012" yields
        // exactly the one item with that code.
        search(activity, "_A0012", "");
        ListView list = list(activity);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("A0012", text(row(list, 0), R.id.lblCode));

        search(activity, "_A001", "_20002");
        // Both underscore searches are prefix matches on codes, and the account code may match
        // either the first or the second supplier. The size check makes sure the combined filter
        // is tested on more than one row.
        List<Object[]> expected = rows(ITEMS + "i.Code LIKE 'A001%' AND (s1.AccountCode LIKE '20002%' OR s2.AccountCode LIKE '20002%')" + ORDER);
        assertTrue(expected.size() > 1);
        assertEquals(expected.size(), list.getAdapter().getCount());
        for (int i = 0; i < expected.size(); i++)
            assertEquals(expected.get(i)[0], text(row(list, i), R.id.lblCode));
        assertEquals(String.valueOf(expected.size()), text(activity, R.id.edt_Count));
    }

    private static File itemsFile() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Items.xls");
        // Removes any file left by an earlier run, so the checks below only see what this test
        // writes. The result of delete is ignored, so a missing file is not a problem.
        file.delete();
        return file;
    }

    @Test
    public void theExportWritesEveryLoadedRowToItemsXlsInDownloads() throws Exception {
        ItemsActivity activity = openItems();
        // Scrolling to the end and then waiting again lets the list load beyond its first batch,
        // so its count can match every item of the agent.
        scrollToEnd(list(activity));
        waitForLoad(activity, R.id.progressBar);
        // "1 = 1" fills the WHERE slot that ITEMS ends with, which gives the unfiltered list.
        List<Object[]> expected = rows(ITEMS + "1 = 1" + ORDER);
        assertEquals(expected.size(), list(activity).getAdapter().getCount());

        File file = itemsFile();
        activity.findViewById(R.id.btn_excel).performClick();
        Workbook book = Workbook.getWorkbook(file);
        Sheet sheet = book.getSheet(0);
        // Row 0 is the header and each item adds one row. The header in column 8 reads "Stock 3",
        // the last of three expiry date and quantity pairs in columns 3 to 8.
        assertEquals(expected.size() + 1, sheet.getRows());
        assertEquals("Stock 3", sheet.getCell(8, 0).getContents());
        for (int i = 0; i < expected.size(); i++) {
            // Column 0 numbers the data rows from 1, column 1 holds the name and column 2 the
            // total stock.
            assertEquals(String.valueOf(i + 1), sheet.getCell(0, i + 1).getContents());
            assertEquals(expected.get(i)[1], sheet.getCell(1, i + 1).getContents());
            assertEquals(amount(expected.get(i)[8]), sheet.getCell(2, i + 1).getContents());
        }
        List<String[]> exp = expiries(expected.get(0)[9]);
        // Expiry k goes to column 3+2k for its date and 4+2k for its quantity: k=0 gives columns 3
        // and 4, k=2 gives 7 and 8. The first item therefore needs at least three expiry dates.
        for (int k = 0; k < 3; k++) {
            assertEquals(exp.get(k)[0], sheet.getCell(3 + 2 * k, 1).getContents());
            assertEquals(exp.get(k)[1], sheet.getCell(4 + 2 * k, 1).getContents());
        }
        book.close();
    }

    @Test
    public void exportingAnEmptyItemsListShowsTheMessageAndWritesNothing() {
        ItemsActivity activity = openItems();
        // A name that matches nothing leaves the list empty before the export is tried.
        search(activity, "no such item", "");
        assertEquals(0, list(activity).getAdapter().getCount());

        File file = itemsFile();
        activity.findViewById(R.id.btn_excel).performClick();
        assertEquals(activity.getString(R.string.msgNoData), ShadowToast.getTextOfLatestToast());
        // itemsFile deleted the file first, so its absence shows that the empty export wrote
        // nothing.
        assertFalse(file.exists());
    }

    @Test
    public void requestsForABranchListThatBranchsItemsAtOrBelowTheirOrderLevel() throws Exception {
        RequestActivity activity = openTile(R.id.lin_request, RequestActivity.class, R.id.progressBar);
        int company = Integer.valueOf(Constant.GetSelectedCustomer().CustomerId);
        // Looks up the branch id by its name within the selected customer's branches.
        Object branch = one("SELECT BranchId FROM branch WHERE CustomerId = ? AND BranchName = ?", company, "Sweifieh Branch");
        int position = 0;
        // Finds the spinner position whose ListBranches entry has that id; the comparison is done
        // on strings. If the branch is absent, the loop runs past the end and get throws.
        while (!Constant.ListBranches.get(position).BranchId.equals(branch.toString()))
            position++;
        ((Spinner) activity.findViewById(R.id.spinnerBranch)).setSelection(position);
        activity.findViewById(R.id.butSearch).performClick();
        waitForLoad(activity, R.id.progressBar);

        // An item is listed when its summed stock in that branch is at most its OrderLevel. With
        // LEFT JOIN and COALESCE, items without stock rows there count as 0. The company is bound
        // twice, once for stock and once for items.
        List<Object[]> expected = rows("SELECT i.Code, i.ItemName, COALESCE(q.Qty, 0) FROM item i LEFT JOIN (SELECT ItemId, SUM(Qty) AS Qty"
                + " FROM stock WHERE CompanyId = ? AND BranchId = ? GROUP BY ItemId) q ON q.ItemId = i.ItemId"
                + " WHERE i.CompanyId = ? AND COALESCE(q.Qty, 0) <= i.OrderLevel" + ORDER, company, branch, company);
        ListView list = list(activity);
        assertEquals(expected.size(), list.getAdapter().getCount());
        assertEquals(String.valueOf(expected.size()), text(activity, R.id.edt_Count));
        for (int i = 0; i < expected.size(); i++) {
            View row = row(list, i);
            assertEquals(expected.get(i)[0], text(row, R.id.lblCode));
            assertEquals(expected.get(i)[1], text(row, R.id.lblName));
            assertEquals(amount(expected.get(i)[2]), text(row, R.id.lblStock));
        }
    }

    /* Issue 21 */

    @Test
    public void aBranchPickedForTheItemsShowsThatBranchsStock() {
        ItemsActivity activity = openItems();
        // Adds a stock row with quantity 7 for the branch at index 1 of ListBranches. It is
        // inserted after the screen opened, so only the search made after selecting that branch
        // can show it.
        rows("INSERT INTO stock VALUES (0, 1, ?, 'T1', CURRENT_DATE, 7)", Integer.valueOf(Constant.ListBranches.get(1).BranchId));
        ((Spinner) activity.findViewById(R.id.spinnerBranch)).setSelection(1);
        search(activity, "_A0001", "");
        assertEquals(1, list(activity).getAdapter().getCount());
        // The label must show the selected branch's 7 units with three decimals, not the item's
        // stock across all branches.
        assertEquals(activity.getString(R.string.strStock) + " 7.000", text(row(list(activity), 0), R.id.lblQtyStock));
    }

    @Test
    public void searchTextsWithAnAmpersandReachTheServiceWhole() {
        // If the search text were cut at the ampersand, it would match other items too, and the
        // single-element list comparison below would fail.
        rows("UPDATE item SET ItemName = 'Vitamin C & Zinc Tab' WHERE ItemId = 12");
        ItemsActivity items = openItems();
        search(items, "Vitamin C & Zinc", "");
        assertEquals(Arrays.asList("Vitamin C & Zinc Tab"), column(list(items), R.id.lblName));

        // The requests screen gets the same search helper, which also clears its account field.
        RequestActivity requests = openTile(R.id.lin_request, RequestActivity.class, R.id.progressBar);
        search(requests, "Vitamin C & Zinc", "");
        assertEquals(Arrays.asList("Vitamin C & Zinc Tab"), column(list(requests), R.id.lblName));
    }

    @Test
    public void aFailedItemsOrRequestsSearchShowsTheServiceMessage() {
        ItemsActivity items = openItems();
        RequestActivity requests = openTile(R.id.lin_request, RequestActivity.class, R.id.progressBar);
        String message = items.getString(R.string.msgServiceisnotavailable);
        for (Activity screen : new Activity[]{items, requests}) {
            // Clearing toasts for each screen stops the previous screen's message from satisfying
            // this screen's wait.
            ShadowToast.reset();
            // The click runs with the stub down, and waitFor polls until the service message
            // appears as the latest toast.
            stubDown(() -> {
                screen.findViewById(R.id.butSearch).performClick();
                waitFor("the message", () -> message.equals(ShadowToast.getTextOfLatestToast()));
            });
        }
    }
}
