/*
 * Robolectric tests for the cheques screen with its ChequesPop filter, the cash balance screen and
 * the profit screen, all run against company 1 of a fresh stub. Each test opens a screen through
 * openTile, which waits for its progress bar, then recomputes the expected figures from the stub's
 * tables with SQL through texts() and compares them with the shown text. Amounts are brought to
 * BigDecimals of scale 3 by dec, so the database sums and the screen's text are formatted the same
 * way. setUp resets both the stub and the shared cheque search model, because ChequesPop filters
 * would otherwise carry over from one test to the next.
 */
package com.evvino;

import static com.evvino.TestSupport.column;
import static com.evvino.TestSupport.day;
import static com.evvino.TestSupport.firstColumn;
import static com.evvino.TestSupport.latestDialog;
import static com.evvino.TestSupport.openTile;
import static com.evvino.TestSupport.prefs;
import static com.evvino.TestSupport.row;
import static com.evvino.TestSupport.text;
import static com.evvino.TestSupport.texts;
import static com.evvino.TestSupport.waitFor;
import static com.evvino.TestSupport.waitForLoad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvino.Model.ChequesModel;
import com.evvino.data.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Issue 7: cheques with ChequesPop, the cash balance and the profit, against the stub's data of company 1. */
@RunWith(RobolectricTestRunner.class)
public class ChequesCashProfitTest {

    /**
     * All expected date ranges are built from this single value, so the SQL and the screens work
     * from the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Before
    public void setUp() {
        TestSupport.freshStub();
        // The cheques screen takes its filters from this shared static model; a fresh one restores
        // the default search.
        Constant.objChequesModelSearch = new ChequesModel();
    }

    private static BigDecimal dec(String s) {
        // texts yields "null" for a SUM over no rows, and that becomes 0.000. A value with more
        // than three decimals would make setScale(3) throw ArithmeticException, since no rounding
        // mode is given.
        return s.equals("null") ? BigDecimal.ZERO.setScale(3) : new BigDecimal(s).setScale(3);
    }

    private static void select(Spinner spinner, String entry) {
        // Every position is checked and the last match wins; if nothing matches, the assertion
        // fails on whatever item is still selected.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(entry))
                spinner.setSelection(i);
        assertEquals(entry, spinner.getSelectedItem().toString());
    }

    /** Clicks Search on the cash or profit screen and waits until its answer is shown. */
    private static void search(Activity screen) {
        View search = screen.findViewById(R.id.butSearch);
        search.performClick();
        // The wait relies on the Search button being hidden while a request runs and shown again
        // once the answer is displayed.
        waitFor("the figures", () -> search.getVisibility() == View.VISIBLE);
    }

    /**
     * The parameters are the type, the start and end dates, and the state twice; a state of -1
     * turns off the state filter. The account is matched by company 1 and the cheque's
     * AccountOrderNo.
     */
    private static final String CHEQUES = "SELECT ch.ChequeNo, ch.Amount, ch.DueDate, st.StateName, b.BankName, a.EngAccountName FROM cheque ch"
            + " JOIN cheque_state st ON st.StateId = ch.StateId JOIN bank b ON b.BankId = ch.BankId"
            + " JOIN account a ON a.CompanyId = 1 AND a.OrderNo = ch.AccountOrderNo"
            + " WHERE ch.CompanyId = 1 AND ch.TypeId = ? AND ch.DueDate BETWEEN ? AND ? AND (? = -1 OR ch.StateId = ?) ORDER BY ch.DueDate, ch.Id";

    private static void assertCheques(ChequesActivity screen, List<List<String>> cheques) {
        // The total is summed at scale 3, so amounts of 10.5 and 2 give "12.500", which is the
        // form lblTotal is expected to show.
        BigDecimal total = BigDecimal.ZERO.setScale(3);
        for (List<String> c : cheques)
            total = total.add(dec(c.get(1)));
        assertEquals(String.valueOf(cheques.size()), text(screen, R.id.edt_Count));
        assertEquals(total.toPlainString(), text(screen, R.id.lblTotal));
        ListView list = screen.findViewById(R.id.listview);
        // The cheque numbers of all rows are compared in order, but the other columns are checked
        // only for the first row.
        assertEquals(firstColumn(cheques), column(list, R.id.lblNo));
        View row = row(list, 0);
        // The SQL date yyyy-mm-dd is shown as yyyy/mm/dd, so dashes are replaced by slashes before
        // comparing.
        assertEquals(Arrays.asList(cheques.get(0).get(1), cheques.get(0).get(2).replace('-', '/'), cheques.get(0).get(3), cheques.get(0).get(4),
                cheques.get(0).get(5)), Arrays.asList(text(row, R.id.lblAmount), text(row, R.id.lblDate), text(row, R.id.lblStatus),
                text(row, R.id.lblBank), text(row, R.id.lblClient)));
    }

    @Test
    public void receivedChequesShowTheStubsRowsThenPaidOnesAfterSwitchingTheType() throws Exception {
        // The default range runs from yesterday to 365 days after that, and type 1 is the received
        // cheques.
        LocalDate from = TODAY.minusDays(1);
        LocalDate to = from.plusDays(365);
        ChequesActivity screen = openTile(R.id.lin_cheque, ChequesActivity.class, R.id.progressBar);
        assertCheques(screen, texts(CHEQUES, 1, from, to, -1, -1));

        screen.findViewById(R.id.fab).performClick();
        Dialog pop = latestDialog();
        ((Spinner) pop.findViewById(R.id.spinType)).setSelection(1);
        pop.findViewById(R.id.btn_Search).performClick();
        waitForLoad(screen, R.id.progressBar);
        assertCheques(screen, texts(CHEQUES, 2, from, to, -1, -1));
    }

    @Test
    public void aStatusPickedInChequesPopShowsOnlyTheChequesInThatState() throws Exception {
        ChequesActivity screen = openTile(R.id.lin_cheque, ChequesActivity.class, R.id.progressBar);
        screen.findViewById(R.id.fab).performClick();
        Dialog pop = latestDialog();
        ((EditText) pop.findViewById(R.id.edt_datefrom)).setText("2000/01/01");
        // "Collected" is state 1, so the expected query passes 1 for both state parameters.
        select((Spinner) pop.findViewById(R.id.spinStatusReceipt), "Collected");
        pop.findViewById(R.id.btn_Search).performClick();
        waitForLoad(screen, R.id.progressBar);
        List<List<String>> collected = texts(CHEQUES, 1, LocalDate.of(2000, 1, 1), TODAY.plusDays(364), 1, 1);
        assertCheques(screen, collected);
        assertEquals(Collections.nCopies(collected.size(), "Collected"), column((ListView) screen.findViewById(R.id.listview), R.id.lblStatus));
    }

    /**
     * These keys are both the cash figures and the names of their views, which shownCash looks up
     * by name; their order only affects how a failing comparison prints.
     */
    private static final String[] CASH = {"Init", "P_Card", "P_Credit", "P_Cash", "RP_Card", "RP_Credit", "RP_Cash", "S_Card", "S_Credit",
            "S_Cash", "DisS_Card", "DisS_Credit", "DisS_Cash", "RS_Card", "RS_Credit", "RS_Cash", "Pay_Card", "Pay_Credit", "Pay_Cash",
            "Rec_Card", "Rec_Credit", "Rec_Cash", "CashOut", "CashIn", "Total_Card", "Total_Credit", "Total_Cash"};

    /** The cash figures of company 1 that its invoices and cash movements add up to; user -1: all users. */
    private static Map<String, String> expectedCash(LocalDate from, LocalDate to, int user) throws Exception {
        Map<String, BigDecimal> v = new HashMap<>();
        String[] type = {"", "P_", "S_", "RP_", "RS_"};
        String[] mode = {"", "Cash", "Credit", "Card"};
        for (List<String> r : texts("SELECT TypeId, PayMode, SUM(NetTotal), SUM(Discount) FROM inv WHERE CompanyId = 1"
                + " AND InvDate BETWEEN ? AND ? AND (? = -1 OR UserOrderNo = ?) GROUP BY TypeId, PayMode", from, to, user, user)) {
            // TypeId 1 to 4 selects P_, S_, RP_ or RS_, and PayMode 1 to 3 selects Cash, Credit or
            // Card. For example, TypeId 2 with PayMode 1 goes to S_Cash.
            v.put(type[Integer.parseInt(r.get(0))] + mode[Integer.parseInt(r.get(1))], dec(r.get(2)));
            // Sales, TypeId 2, also give their summed discount under DisS_ with the same payment
            // mode.
            if (r.get(0).equals("2"))
                v.put("DisS_" + mode[Integer.parseInt(r.get(1))], dec(r.get(3)));
        }
        for (List<String> r : texts("SELECT Kind, PayMode, SUM(Amount) FROM cash_move WHERE CompanyId = 1 AND MoveDate BETWEEN ? AND ?"
                + " AND (? = -1 OR UserOrderNo = ?) GROUP BY Kind, PayMode", from, to, user, user)) {
            // REC and PAY are kept per payment mode, IN and OUT become the two cash-only figures,
            // and any other kind, INIT included, gets no key and is skipped.
            String key = r.get(0).equals("REC") ? "Rec_" + mode[Integer.parseInt(r.get(1))] : r.get(0).equals("PAY") ? "Pay_" + mode[Integer.parseInt(r.get(1))]
                    : r.get(0).equals("IN") ? "CashIn" : r.get(0).equals("OUT") ? "CashOut" : null;
            if (key != null)
                v.put(key, dec(r.get(2)));
        }
        // The opening balance is only the INIT movements dated exactly on the start day, not those
        // in the whole range.
        v.put("Init", dec(texts("SELECT SUM(Amount) FROM cash_move WHERE CompanyId = 1 AND Kind = 'INIT' AND MoveDate = ?"
                + " AND (? = -1 OR UserOrderNo = ?)", from, user, user).get(0).get(0)));
        for (String m : new String[]{"Card", "Credit", "Cash"}) {
            // Each mode's total is sales minus sale returns minus purchases plus purchase returns
            // plus receipts minus payments.
            BigDecimal t = get(v, "S_" + m).subtract(get(v, "RS_" + m)).subtract(get(v, "P_" + m)).add(get(v, "RP_" + m))
                    .add(get(v, "Rec_" + m)).subtract(get(v, "Pay_" + m));
            // Cash also adds Init and CashIn and subtracts CashOut. For example, S_Cash 100,
            // RS_Cash 10, P_Cash 30, Init 50, CashIn 5 and CashOut 20 give 95.
            v.put("Total_" + m, m.equals("Cash") ? t.add(get(v, "Init")).add(get(v, "CashIn")).subtract(get(v, "CashOut")) : t);
        }
        Map<String, String> shown = new LinkedHashMap<>();
        for (String k : CASH)
            shown.put(k, get(v, k).toPlainString().replace(".000", ""));
        return shown;
    }

    private static BigDecimal get(Map<String, BigDecimal> v, String key) {
        return v.containsKey(key) ? v.get(key) : BigDecimal.ZERO.setScale(3);
    }

    private static Map<String, String> shownCash(Activity screen) {
        Map<String, String> shown = new LinkedHashMap<>();
        for (String k : CASH)
            shown.put(k, text(screen, screen.getResources().getIdentifier(k, "id", screen.getPackageName())));
        return shown;
    }

    private static CashBalanceActivity cashBalanceOfLastWeek() {
        CashBalanceActivity screen = openTile(R.id.lin_Cash, CashBalanceActivity.class, R.id.progressBar);
        ((EditText) screen.findViewById(R.id.edt_datefrom)).setText(day(TODAY.minusDays(6)));
        return screen;
    }

    @Test
    public void theCashBalanceOfARangeShowsWhatTheMovementsAddUpToForAllUsersAndForOne() throws Exception {
        CashBalanceActivity screen = cashBalanceOfLastWeek();
        search(screen);
        assertEquals(expectedCash(TODAY.minusDays(6), TODAY, -1), shownCash(screen));

        // "Ahmad" is user 3. The assertNotEquals that follows shows the user filter really changed
        // the figures, not just left them as they were.
        select((Spinner) screen.findViewById(R.id.spinnerUserName), "Ahmad");
        search(screen);
        assertEquals(expectedCash(TODAY.minusDays(6), TODAY, 3), shownCash(screen));
        assertNotEquals(expectedCash(TODAY.minusDays(6), TODAY, -1), shownCash(screen));
    }

    @Test
    public void inArabicAUserPickedByHisArabicNameIsSentAsThatUser() throws Exception {
        // The language preference is set before the screen opens, so the user spinner lists Arabic
        // names; the chosen name must still be sent as user 3.
        prefs().edit().putString("switchLang", "ar").commit();
        CashBalanceActivity screen = cashBalanceOfLastWeek();
        select((Spinner) screen.findViewById(R.id.spinnerUserName), "أحمد");
        search(screen);
        assertEquals(expectedCash(TODAY.minusDays(6), TODAY, 3), shownCash(screen));
    }

    private static final String[] PROFIT = {"TotalSaleWithoutTax", "CostSale", "TotalReturnSale", "CostReturnSale", "TotalDispose",
            "TotalExpenses", "Profit", "ProfitPercent"};

    /** The profit figures of company 1 in the range; branch -1: all branches, else a SmartSysBranchOrder. */
    private static List<String> expectedProfit(LocalDate from, LocalDate to, int branch) throws Exception {
        // A branch of -1 skips the filter; otherwise only branches of customer 1 with that
        // SmartSysBranchOrder count. Both queries bind from, to, branch, branch in that order.
        String inBranch = " AND (? = -1 OR BranchId IN (SELECT BranchId FROM branch WHERE CustomerId = 1 AND SmartSysBranchOrder = ?))";
        // TypeId 2 rows are sales and TypeId 4 rows are sale returns; Net and Cost are summed
        // separately for each.
        List<String> s = texts("SELECT SUM(CASE WHEN TypeId = 2 THEN Net END), SUM(CASE WHEN TypeId = 2 THEN Cost END),"
                + " SUM(CASE WHEN TypeId = 4 THEN Net END), SUM(CASE WHEN TypeId = 4 THEN Cost END) FROM inv"
                + " WHERE CompanyId = 1 AND InvDate BETWEEN ? AND ?" + inBranch, from, to, branch, branch).get(0);
        List<String> m = texts("SELECT SUM(CASE WHEN Kind = 'DISPOSE' THEN Amount END), SUM(CASE WHEN Kind = 'EXP' THEN Amount END)"
                + " FROM cash_move WHERE CompanyId = 1 AND MoveDate BETWEEN ? AND ?" + inBranch, from, to, branch, branch).get(0);
        List<String> out = new ArrayList<>();
        for (String x : Arrays.asList(s.get(0), s.get(1), s.get(2), s.get(3), m.get(0), m.get(1)))
            out.add(dec(x).toPlainString());
        // Profit is sales minus their cost, minus returns, plus the cost of returns, minus
        // disposals and expenses.
        BigDecimal profit = dec(s.get(0)).subtract(dec(s.get(1))).subtract(dec(s.get(2))).add(dec(s.get(3))).subtract(dec(m.get(0)))
                .subtract(dec(m.get(1)));
        out.add(profit.toPlainString());
        // The percentage is profit times 100 over sales, rounded half up to two places; 25.000 on
        // 200.000 gives "12.50". Zero sales in a range would make divide throw, so the tested
        // ranges need sales.
        out.add(profit.multiply(BigDecimal.valueOf(100)).divide(dec(s.get(0)), 2, RoundingMode.HALF_UP).toPlainString());
        return out;
    }

    private static List<String> shownProfit(Activity screen) {
        List<String> shown = new ArrayList<>();
        for (String k : PROFIT)
            shown.add(text(screen, screen.getResources().getIdentifier(k, "id", screen.getPackageName())));
        return shown;
    }

    @Test
    public void profitForTwoRangesShowsEachRangesOwnResult() throws Exception {
        ProfitActivity screen = openTile(R.id.lin_profit, ProfitActivity.class, R.id.progressBar);
        // Opening the profit screen searches today alone, which is the range expected here.
        assertEquals(expectedProfit(TODAY, TODAY, -1), shownProfit(screen));

        // A concurrent set is used because the listener may run on whichever thread writes the
        // Profit text.
        Set<Thread> writers = ConcurrentHashMap.newKeySet();
        ((TextView) screen.findViewById(R.id.Profit)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                writers.add(Thread.currentThread());
            }
        });
        ((EditText) screen.findViewById(R.id.edt_datefrom)).setText(day(TODAY.minusDays(30)));
        // "Sweifieh Branch" is the branch with SmartSysBranchOrder 2, as the expected call passes.
        select((Spinner) screen.findViewById(R.id.spinnerBranch), "Sweifieh Branch");
        search(screen);
        assertEquals(expectedProfit(TODAY.minusDays(30), TODAY, 2), shownProfit(screen));
        assertNotEquals(expectedProfit(TODAY, TODAY, -1), shownProfit(screen));
        // Android lets only the main thread touch the views (Robolectric does not enforce it)
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), writers);
    }

    @Test
    public void whenTheServiceIsDownTheChequesAndTheProfitTellSo() throws Exception {
        ChequesActivity cheques = openTile(R.id.lin_cheque, ChequesActivity.class, R.id.progressBar);
        // stubDown runs the block while the stub is unavailable; Search() is called directly on
        // the screen instead of through the popup.
        TestSupport.stubDown(() -> {
            cheques.Search();
            waitForLoad(cheques, R.id.progressBar);
        });
        // The toast may be posted after the load ends, so it is waited for before being read.
        waitFor("the cheques' message", () -> ShadowToast.getLatestToast() != null);
        assertEquals(cheques.getString(R.string.msgServiceisnotavailable), ShadowToast.getTextOfLatestToast());
        // The toasts are reset so the profit check cannot read the cheques' message.
        ShadowToast.reset();
        ProfitActivity profit = openTile(R.id.lin_profit, ProfitActivity.class, R.id.progressBar);
        TestSupport.stubDown(() -> search(profit));
        waitFor("the profit's message", () -> ShadowToast.getLatestToast() != null);
        assertEquals(profit.getString(R.string.msgServiceisnotavailable), ShadowToast.getTextOfLatestToast());
    }
}
