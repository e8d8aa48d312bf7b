/*
 * Robolectric tests for the order flow: creating, saving, posting, listing, opening, editing and
 * deleting orders. Each step is checked against the stub's dbo.tblOrders and dbo.tblOrdersDetails
 * rows, read through records. login gives Main2Activity; newOrder and orderList go through store
 * 1's row on stores page 4. pick and addLine drive the item picker dialog and the line editor,
 * save waits for the success toast, and open taps a list row and waits for the order to load.
 * Orders are identified by their Id_CustId_SalesmanId key, taken from Constant.getSelectedOrderId
 * after a save or looked up by numeric Id with keyOf. freshStub runs before each test, so seeded
 * orders such as 1001, 1004 and 1005 start unchanged.
 */
package com.evvino;

import static com.evvino.TestSupport.day;
import static com.evvino.TestSupport.login;
import static com.evvino.TestSupport.pickDate;
import static com.evvino.TestSupport.records;
import static com.evvino.TestSupport.row;
import static com.evvino.TestSupport.rows;
import static com.evvino.TestSupport.startNext;
import static com.evvino.TestSupport.stubDown;
import static com.evvino.TestSupport.storePage;
import static com.evvino.TestSupport.storeRow;
import static com.evvino.TestSupport.stubDown;
import static com.evvino.TestSupport.text;
import static com.evvino.TestSupport.waitFor;
import static com.evvino.TestSupport.waitForLoad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evvino.Model.AccountModel;
import com.evvino.Model.OrderModel;
import com.evvino.data.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/** Issue 9: creating, saving, posting, opening, editing and deleting orders, and the orders list. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /** The picker (StoreItemsPop) lists the agent's items, company 0, by name. */
    private static final String PICKER_ITEMS = "SELECT ItemId, ItemName, Code, SalePrice, Tax FROM item"
            + " WHERE CompanyId = 0 ORDER BY ItemName, ItemId";

    @Before
    public void setUp() {
        // Resets the stub before every test, so one test's saves, deletes and Actionstate updates
        // cannot leak into another test.
        TestSupport.freshStub();
    }

    private static void type(OrderActivity order, int id, String value) {
        ((EditText) order.findViewById(id)).setText(value);
    }

    private static double number(Object value) {
        // Money and quantity columns come back as BigDecimal here; the cast throws
        // ClassCastException if a column has another type.
        return ((BigDecimal) value).doubleValue();
    }

    /** Opens a new order for store 1 through the new-order icon of its row on the stores page. */
    private static OrderActivity newOrder(Main2Activity main) {
        // The bt_share icon on store 1's row starts the order screen, and startNext returns that
        // activity started from main.
        storeRow(storePage(main, 4), 1).findViewById(R.id.bt_share).performClick();
        return startNext(main, OrderActivity.class);
    }

    /** The add button opens the line editor and the item picker; a tap on the row's name picks that item. */
    private static void pick(OrderActivity order, int row) {
        // With no item picked, butAddItem opens the picker; once a quantity is typed, the same
        // button commits the line, as addLine does.
        order.findViewById(R.id.butAddItem).performClick();
        waitFor("the item picker", TestSupport::popLoaded);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Tapping the name picks the item. Idling the main looper then runs the queued work, so
        // the editor fields are filled before the caller reads them or types into them.
        row(list, row).findViewById(R.id.lblName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addLine(OrderActivity order, int row, String quantity) {
        pick(order, row);
        type(order, R.id.txtQuantity, quantity);
        // This second click on butAddItem commits the line with the quantity just typed.
        order.findViewById(R.id.butAddItem).performClick();
    }

    private static void save(OrderActivity order) {
        // Clearing toasts first means that a success toast from an earlier save cannot end this
        // wait early.
        ShadowToast.reset();
        order.findViewById(R.id.butSave).performClick();
        waitFor("the save", () -> order.getString(R.string.Saved_Successfully).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the orders list through the orders icon of store 1 on the stores page. */
    private static OrderListActivity orderList(Main2Activity main) {
        storeRow(storePage(main, 4), 1).findViewById(R.id.bt_comment).performClick();
        OrderListActivity list = startNext(main, OrderListActivity.class);
        // The search button becoming visible again is what marks the end of the list's load.
        waitFor("the orders", () -> list.findViewById(R.id.butSearch).getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Rows are found by key, not by position, so the checks do not depend on the list's sort
     * order.
     */
    private static View orderRow(OrderListActivity list, String key) {
        ListView rows = (ListView) list.findViewById(R.id.listview);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((OrderModel) rows.getAdapter().getItem(i)).Id_CustId_SalesmanId.equals(key))
                return row(rows, i);
        }
        // Fails the test with the missing key named when no row carries it.
        throw new AssertionError("no row for order " + key);
    }

    /** Taps the order's row in the list and waits for the order screen to load it. */
    private static OrderActivity open(OrderListActivity list, String key) {
        // A tap on the customer name opens the order screen for that row.
        orderRow(list, key).findViewById(R.id.txtCustomerName).performClick();
        OrderActivity order = startNext(list, OrderActivity.class);
        // The order counts as loaded once progressSync is GONE; before that, its fields and lines
        // may still be empty.
        waitFor("the order", () -> order.findViewById(R.id.progressSync).getVisibility() == View.GONE);
        return order;
    }

    private static String keyOf(int id) {
        // Turns a numeric order Id, such as 1001, into its key; get(0) throws if the stub has no
        // order with that Id.
        return (String) records("SELECT Id_CustId_SalesmanId FROM dbo.tblOrders WHERE Id = ?", id).get(0).get("Id_CustId_SalesmanId");
    }

    /** The orders list's default dates: a month back, and today (yyyy/MM/dd). */
    private static String[] lastMonth() {
        // minusMonths clamps to the end of a shorter month, so from the last day of a 31-day month
        // the start is the last day of the month before.
        return new String[]{day(LocalDate.now().minusMonths(1)), day(LocalDate.now())};
    }

    private static List<Map<String, Object>> lines(String key) {
        // _ROWID_ order returns the lines in the order they were stored.
        return records("SELECT * FROM dbo.tblOrdersDetails WHERE Id_CustId_SalesmanId = ? ORDER BY _ROWID_", key);
    }

    @Test
    public void aNewOrderWithTwoPickedItemsIsSavedPostedListedAndOpened() {
        Main2Activity main = login();
        OrderActivity order = newOrder(main);
        Map<String, Object> store = records("SELECT StoreName FROM store WHERE StoreId = 1").get(0);
        // A new order defaults to today, store 1, customer 1 and user 1.
        assertEquals(day(LocalDate.now()), text(order, R.id.txtDate));
        assertEquals(store.get("StoreName"), text(order, R.id.txtStoreName));
        assertEquals(records("SELECT CustomerName FROM customer WHERE CustomerId = 1").get(0).get("CustomerName"),
                text(order, R.id.txtCustomerName));
        assertEquals(records("SELECT UserName FROM app_user WHERE UserId = 1").get(0).get("UserName"), text(order, R.id.txtSalesName));

        // Read before adding the lines, so items.get(i) matches picker row i for rows 0 and 1.
        List<Map<String, Object>> items = records(PICKER_ITEMS);
        addLine(order, 0, "3");
        addLine(order, 1, "2");
        // butCount shows how many lines the order has.
        assertEquals("2", text(order, R.id.butCount));
        type(order, R.id.txtNote, "Deliver today");
        save(order);

        // After a save, the selected order id is the new order's key in the stub.
        String key = Constant.getSelectedOrderId();
        Map<String, Object> saved = records("SELECT * FROM dbo.tblOrders WHERE Id_CustId_SalesmanId = ?", key).get(0);
        // -1 marks a saved order that is not yet posted; the Id shown on screen must be the stored
        // Id.
        assertEquals(-1, saved.get("Actionstate"));
        assertEquals(Integer.parseInt(text(order, R.id.txtId)), saved.get("Id"));
        assertEquals(1, saved.get("StoreId"));
        assertEquals("Deliver today", saved.get("Note"));
        List<Map<String, Object>> lines = lines(key);
        assertEquals(2, lines.size());
        double sum = 0;
        for (int i = 0; i < 2; i++) {
            double price = number(items.get(i).get("SalePrice"));
            double tax = number(items.get(i).get("Tax"));
            double quantity = i == 0 ? 3 : 2;
            assertEquals(items.get(i).get("ItemId"), lines.get(i).get("ItemId"));
            assertEquals(quantity, number(lines.get(i).get("Quantity")), 0.0005);
            // A line total is the price plus its tax percentage, times the quantity, rounded to
            // two decimals. For example, price 10, tax 16 and quantity 3 give (1.6+10)*3 = 34.8.
            assertEquals(Math.round((price * tax / 100 + price) * quantity * 100) / 100.0, number(lines.get(i).get("RecordTotal")), 0.0005);
            sum += number(lines.get(i).get("RecordTotal"));
        }
        // Both Amount and Total must equal the sum of the stored line totals.
        assertEquals(sum, number(saved.get("Amount")), 0.0005);
        assertEquals(sum, number(saved.get("Total")), 0.0005);

        order.findViewById(R.id.butPost).performClick();
        // Posting ends in a dialog that holds btn_Ok, so the wait polls until such a dialog
        // exists.
        waitFor("the order message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_Ok) != null);
        // A successful post sets Actionstate from -1 to 0.
        assertEquals(0, records("SELECT Actionstate FROM dbo.tblOrders WHERE Id_CustId_SalesmanId = ?", key).get(0).get("Actionstate"));
        Dialog message = ShadowDialog.getLatestDialog();
        // The message dialog sums up the order: store name, number of lines and amount.
        assertEquals(store.get("StoreName"), text(message.getWindow().getDecorView(), R.id.edt_store));
        assertEquals("2", text(message.getWindow().getDecorView(), R.id.edt_CountItems));
        assertEquals(sum, Double.parseDouble(text(message.getWindow().getDecorView(), R.id.edt_Amount)), 0.0005);
        message.findViewById(R.id.btn_Ok).performClick();
        // OK returns to Main2Activity, which is used to reach the orders list.
        Main2Activity back = startNext(order, Main2Activity.class);

        OrderListActivity list = orderList(back);
        // A posted order (Actionstate 0) shows the Actionstate0 indicator in its row.
        assertEquals(View.VISIBLE, orderRow(list, key).findViewById(R.id.Actionstate0).getVisibility());
        OrderActivity opened = open(list, key);
        assertEquals("Deliver today", text(opened, R.id.txtNote));
        assertEquals(store.get("StoreName"), text(opened, R.id.txtStoreName));
        ListView shown = (ListView) opened.findViewById(R.id.listView25);
        assertEquals(2, shown.getAdapter().getCount());
        // The second shown line is the second picked item, so lines keep the order in which they
        // were added.
        assertEquals(items.get(1).get("ItemName"), text(row(shown, 1), R.id.txtName));
    }

    @Test
    public void thePickedItemFillsTheLineEditorAndTheLineChecksShowTheirMessages() {
        OrderActivity order = newOrder(login());
        // Item at picker row 0, the first by name and then by ItemId, as PICKER_ITEMS sorts them.
        Map<String, Object> item = records(PICKER_ITEMS).get(0);
        pick(order, 0);
        assertEquals(String.valueOf(item.get("ItemId")), text(order, R.id.txtItemId));
        assertEquals(item.get("ItemName"), text(order, R.id.txtItemNameA));
        assertEquals(item.get("Code"), text(order, R.id.txtItemCode));
        assertEquals(number(item.get("SalePrice")), Double.parseDouble(text(order, R.id.txtPrice)), 0.0005);
        assertEquals(number(item.get("Tax")), Double.parseDouble(text(order, R.id.txtTax)), 0.0005);

        // Adding without a quantity shows Please_enter_quantity, and the line count stays 0.
        order.findViewById(R.id.butAddItem).performClick();
        assertEquals(order.getString(R.string.Please_enter_quantity), ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(order, R.id.butCount));
        type(order, R.id.txtQuantity, "1");
        // A price half a unit below the sale price is refused. The toast only has to start with
        // Less_price, since more text may follow.
        type(order, R.id.txtPrice, String.valueOf(number(item.get("SalePrice")) - 0.5));
        order.findViewById(R.id.butAddItem).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(order.getString(R.string.Less_price)));
        assertEquals("0", text(order, R.id.butCount));

        // Restoring the sale price makes the same line valid, so the count goes to 1.
        type(order, R.id.txtPrice, String.valueOf(number(item.get("SalePrice"))));
        order.findViewById(R.id.butAddItem).performClick();
        assertEquals("1", text(order, R.id.butCount));
        // Picking the same item again is refused with item_already_added, and the count stays 1.
        addLine(order, 0, "1");
        assertEquals(order.getString(R.string.item_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(order, R.id.butCount));
    }

    @Test
    public void aCashPaymentAboveTheTotalIsRefusedAndNothingIsSent() {
        OrderActivity order = newOrder(login());
        addLine(order, 0, "1");
        double total = Double.parseDouble(text(order, R.id.txtTotalAll));
        // A cash payment one unit above the order total must be refused when saving.
        type(order, R.id.txtCashpayment, String.valueOf(total + 1));
        ShadowToast.reset();
        order.findViewById(R.id.butSave).performClick();
        assertEquals(order.getString(R.string.Cashpaymentgreaterthatotal), ShadowToast.getTextOfLatestToast());
        // The save button stays enabled, and no order with the selected key exists in the stub, so
        // the refusal happens before anything is sent.
        assertTrue(order.findViewById(R.id.butSave).isEnabled());
        assertEquals(0, records("SELECT * FROM dbo.tblOrders WHERE Id_CustId_SalesmanId = ?", Constant.getSelectedOrderId()).size());
    }

    @Test
    public void theOrdersListShowsTheSalesmansOrdersOfTheLastMonthWithTheirState() {
        // Dates are stored as yyyy/MM/dd strings, so a string BETWEEN matches calendar order. Rows
        // are matched by key below, so the ORDER BY does not affect the result.
        List<Map<String, Object>> expected = records("SELECT o.*, s.StoreName FROM dbo.tblOrders o JOIN store s ON s.StoreId = o.StoreId"
                + " WHERE SalesmanId = 1 AND [Date] BETWEEN ? AND ? ORDER BY StatusDate DESC", (Object[]) lastMonth());
        OrderListActivity list = orderList(login());

        assertEquals(String.valueOf(expected.size()), text(list, R.id.edt_Count));
        double total = 0;
        for (Map<String, Object> o : expected) {
            total += number(o.get("Total"));
            View row = orderRow(list, (String) o.get("Id_CustId_SalesmanId"));
            // These labels have a prefix before " : ", so only the endings are compared.
            assertTrue(text(row, R.id.txtNo).endsWith(" : " + o.get("Id")));
            assertEquals(o.get("Date"), text(row, R.id.txtdate));
            assertEquals(o.get("CustName"), text(row, R.id.txtCustomerName));
            assertTrue(text(row, R.id.txtStore).endsWith(" : " + o.get("StoreName")));
            // The total is compared in Java's double form, so for example 12.50 is expected as
            // "12.5".
            assertTrue(text(row, R.id.txtTotal).endsWith(" : " + number(o.get("Total"))));
            int state = (Integer) o.get("Actionstate");
            // Actionstate 0 maps to Actionstate0, positive values to Actionstate1 and negative
            // values to ActionstateSave.
            int shown = state == 0 ? R.id.Actionstate0 : state > 0 ? R.id.Actionstate1 : R.id.ActionstateSave;
            assertEquals(View.VISIBLE, row.findViewById(shown).getVisibility());
        }
        // txtBalance must hold the sum of the totals of all listed orders.
        assertEquals(total, Double.parseDouble(text(list, R.id.txtBalance)), 0.0005);
    }

    @Test
    public void theAccountPickedInAccountsPopNarrowsTheOrdersList() {
        OrderListActivity list = orderList(login());
        // Clicking the account field opens the accounts pop, and the test waits for it to load.
        list.findViewById(R.id.edt_Account).performClick();
        waitFor("the accounts", TestSupport::popLoaded);
        ListView accounts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The model is read before its row is tapped; its OrderNo string is the customer id that
        // the orders' CustId must equal.
        AccountModel account = (AccountModel) accounts.getAdapter().getItem(1);
        row(accounts, 1).findViewById(R.id.AccountName).performClick();
        waitFor("the orders", () -> list.findViewById(R.id.butSearch).getVisibility() == View.VISIBLE);

        List<Map<String, Object>> expected = records("SELECT Id_CustId_SalesmanId FROM dbo.tblOrders"
                + " WHERE SalesmanId = 1 AND CustId = ? AND [Date] BETWEEN ? AND ?",
                Integer.parseInt(account.OrderNo), lastMonth()[0], lastMonth()[1]);
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // Stops the test from passing without checking anything when the picked account has no
        // orders.
        assertTrue(expected.size() > 0);
        assertEquals(expected.size(), rows.getAdapter().getCount());
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            assertEquals(Integer.parseInt(account.OrderNo), ((OrderModel) rows.getAdapter().getItem(i)).CustId);
    }

    @Test
    public void aLockedOrderOpensReadOnlyAndASavedOneCanBeEditedAndSavedAgain() {
        OrderListActivity list = orderList(login());
        // Order 1001 opens with Save hidden and the Actionstate1 indicator shown.
        OrderActivity locked = open(list, keyOf(1001));
        assertEquals(View.INVISIBLE, locked.findViewById(R.id.butSave).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.Actionstate1).getVisibility());

        // order 1004 has no cash payment, so it stays valid with a line less
        String key = keyOf(1004);
        // The lines before editing, in stored order, to compare with the screen and with the lines
        // after saving.
        List<Map<String, Object>> before = lines(key);
        OrderActivity order = open(list, key);
        ListView shown = (ListView) order.findViewById(R.id.listView25);
        assertEquals(before.size(), shown.getAdapter().getCount());
        assertEquals(before.get(0).get("ItemName"), text(row(shown, 0), R.id.txtName));

        // edit the first line's quantity, remove the (then) first line, save
        row(shown, 0).findViewById(R.id.butEdit).performClick();
        assertEquals(String.valueOf(before.get(0).get("ItemId")), text(order, R.id.txtItemId));
        // The stored offer has the form n+b. The plus is escaped because split takes a regex, and
        // the button shows it as n:b.
        String[] offer = ((String) before.get(0).get("Offer1")).split("\\+");
        assertEquals(offer[0] + ":" + offer[1], text(order, R.id.butOffer1));
        type(order, R.id.txtQuantity, "7");
        // the offer n+b gives b free for every n ordered
        int bonus = 7 / Integer.parseInt(offer[0]) * Integer.parseInt(offer[1]);
        assertEquals(bonus, Double.parseDouble(text(order, R.id.txtBonus)), 0.0005);
        order.findViewById(R.id.butAddItem).performClick();
        // After saving, the edited item is expected last and the order has one line fewer, so this
        // removal drops a different line than the edited one.
        row(shown, 0).findViewById(R.id.butRemove).performClick();
        save(order);

        List<Map<String, Object>> after = lines(key);
        assertEquals(before.size() - 1, after.size());
        Map<String, Object> edited = after.get(after.size() - 1);
        assertEquals(before.get(0).get("ItemId"), edited.get("ItemId"));
        assertEquals(7, number(edited.get("Quantity")), 0.0005);
        assertEquals(bonus, number(edited.get("Bonus")), 0.0005);
        // Saving again sets the order's Actionstate back to -1.
        assertEquals(-1, records("SELECT Actionstate FROM dbo.tblOrders WHERE Id_CustId_SalesmanId = ?", key).get(0).get("Actionstate"));
    }

    @Test
    public void deletingAnOrderRemovesItFromTheStubAndClosesTheScreen() {
        String key = keyOf(1005);
        OrderActivity order = open(orderList(login()), key);
        order.findViewById(R.id.butDelete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete asks for confirmation, and the positive button confirms it.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the screen to finish, then checks that both the header and its lines are gone
        // from the stub.
        waitFor("the delete", order::isFinishing);
        assertEquals(0, records("SELECT * FROM dbo.tblOrders WHERE Id_CustId_SalesmanId = ?", key).size());
        assertEquals(0, lines(key).size());
    }

    @Test
    public void aPickedDateIsSavedYearFirstAndANoteWithAnApostropheIsSaved() {
        OrderActivity order = newOrder(login());
        addLine(order, 0, "1");
        LocalDate date = LocalDate.now().minusDays(3);
        // The date is set through the picker, and the field then shows it in day's format.
        pickDate(order.findViewById(R.id.txtDate), date);
        assertEquals(day(date), text(order, R.id.txtDate));
        type(order, R.id.txtNote, "Leave it at Ahmad's shop");
        save(order);
        Map<String, Object> saved = records("SELECT * FROM dbo.tblOrders WHERE Id_CustId_SalesmanId = ?", Constant.getSelectedOrderId()).get(0);
        // The stored Date equals day's year-first string for the picked date.
        assertEquals(day(date), saved.get("Date"));
        assertEquals("Leave it at Ahmad's shop", saved.get("Note"));
    }

    @Test
    public void aSaveOrDeleteThatFailsSaysSoAndLeavesTheOrderUsable() {
        String key = keyOf(1005);
        OrderActivity order = open(orderList(login()), key);
        String failed = order.getString(R.string.msgServiceisnotavailable);
        // With the stub down, both the save and the delete fail. Toasts are cleared before each
        // step, so the second wait cannot be met by the first message.
        stubDown(() -> {
            ShadowToast.reset();
            order.findViewById(R.id.butSave).performClick();
            waitFor("the failed save", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            order.findViewById(R.id.butDelete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the failed delete", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        });
        // After both failures, the screen must still be open, with its buttons enabled, progress
        // hidden and the order still stored.
        assertFalse(order.isFinishing());
        for (int id : new int[]{R.id.butSave, R.id.butPost, R.id.butAddItem, R.id.butDelete})
            assertTrue(order.findViewById(id).isEnabled());
        assertEquals(View.GONE, order.findViewById(R.id.progressSync).getVisibility());
        assertEquals(1, records("SELECT * FROM dbo.tblOrders WHERE Id_CustId_SalesmanId = ?", key).size());
    }

    @Test
    public void theAccountsPopClosedDuringALoadLeavesTheOrdersListUsable() {
        OrderListActivity list = orderList(login());
        // Starts a search, then opens the accounts pop and cancels it while the load may still be
        // running.
        list.findViewById(R.id.butSearch).performClick();
        list.findViewById(R.id.edt_Account).performClick();
        TestSupport.latestDialog().cancel();
        // Even after the cancel, the list must finish: the search button visible again and the
        // progress bar gone.
        waitFor("the search button", () -> list.findViewById(R.id.butSearch).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
        list.findViewById(R.id.butSearch).performClick();
        waitFor("the orders", () -> list.findViewById(R.id.butSearch).getVisibility() == View.VISIBLE);
        // The COUNT value's type is not fixed, so it is compared through String.valueOf and
        // Number.intValue.
        Object count = records("SELECT COUNT(*) AS N FROM dbo.tblOrders WHERE SalesmanId = 1 AND [Date] BETWEEN ? AND ?",
                (Object[]) lastMonth()).get(0).get("N");
        assertEquals(String.valueOf(count), text(list, R.id.edt_Count));
        assertEquals(((Number) count).intValue(), ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void aPostThatTheServiceRefusesShowsNoOrderMessage() {
        String key = keyOf(1004);
        OrderActivity order = open(orderList(login()), key);
        // the office locks the order while it is open
        TestSupport.rows("UPDATE dbo.tblOrders SET Actionstate = 1 WHERE Id_CustId_SalesmanId = ?", key);
        ShadowToast.reset();
        order.findViewById(R.id.butPost).performClick();
        // Waits for any toast, then checks that it is the posted_is_not_available message.
        waitFor("the post", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(order.getString(R.string.posted_is_not_available), ShadowToast.getTextOfLatestToast());
        // The success dialog with btn_Ok must not appear; the latest dialog is either absent or a
        // different one.
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.btn_Ok) == null);
        assertFalse(order.isFinishing());
    }

    /* Issue 21 */

    @Test
    public void thePickersBranchAndAmpersandSearchReachTheServiceAndAFailureShowsTheMessage() {
        // Renames item 1 so that the picker's search text contains an ampersand.
        rows("UPDATE item SET ItemName = 'Vitamin C & Zinc Tab' WHERE CompanyId = 0 AND ItemId = 1");
        OrderActivity order = newOrder(login());
        order.findViewById(R.id.butAddItem).performClick();
        waitFor("the item picker", TestSupport::popLoaded);
        Dialog pop = ShadowDialog.getLatestDialog();
        // Inserted after the picker loaded, so only the search made after choosing branch 1 can
        // show this stock.
        rows("INSERT INTO stock VALUES (0, 1, ?, 'T1', CURRENT_DATE, 7)", Integer.valueOf(Constant.ListBranches.get(1).BranchId));
        ((Spinner) pop.findViewById(R.id.spinnerBranch)).setSelection(1);
        ((EditText) pop.findViewById(R.id.edt_Item)).setText("Vitamin C & Zinc");
        pop.findViewById(R.id.butSearch).performClick();
        // The progress bar is looked up in the dialog, not in the activity.
        waitForLoad(pop, R.id.progressBar);
        ListView list = (ListView) pop.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Vitamin C & Zinc Tab", text(row(list, 0), R.id.lblName));
        // The stock label shows the chosen branch's 7 units with three decimals.
        assertEquals(order.getString(R.string.strStock) + " 7.000", text(row(list, 0), R.id.lblQtyStock));

        String message = order.getString(R.string.msgServiceisnotavailable);
        // The same picker search, run with the stub down, must end with the service message as a
        // toast.
        stubDown(() -> {
            pop.findViewById(R.id.butSearch).performClick();
            waitFor("the message", () -> message.equals(ShadowToast.getTextOfLatestToast()));
        });
    }
}
