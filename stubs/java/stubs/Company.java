/*
 * Part of the stand-in (stub) for the app's web services (see StubServer); not the real service.
 * This class stands in for the per-company web services, one per customer company, at the
 * APIDomain of the login answer (http://127.0.0.1:8089/Company/<CustomerId>/): GetUsers, GetInfo,
 * GetDashBoardData, GetAccounts, GetProfit, GetCashBalance, GetCheques and GetRequest. The path
 * picks the company; a DBconn sent along must be that company's.
 */
package stubs;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.StubServer.Req;
import stubs.StubServer.Where;

final class Company {

    private Company() {
    }

    static String call(String method, Req r) throws SQLException {
        Object dbconn = StubServer.one(r.c, "SELECT DBconn FROM customer WHERE CustomerId = ?", r.company);
        if (dbconn == null || (!r.dbconn().isEmpty() && !r.dbconn().equals(dbconn)))
            return "[]";
        switch (method.toLowerCase(Locale.ROOT)) {
            case "getusers":
                return users(r);
            case "getinfo":
                return info(r.c, r.company);
            case "getdashboarddata":
                return dashboard(r);
            case "getaccounts":
                return accounts(r);
            case "getprofit":
                return profit(r);
            case "getcashbalance":
                return cashBalance(r);
            case "getcheques":
                return cheques(r);
            case "getrequest":
                return request(r);
            default:
                return null;
        }
    }

    /* The company of a DBconn, or null. */
    static Integer companyOf(Req r) throws SQLException {
        Object id = StubServer.one(r.c, "SELECT CustomerId FROM customer WHERE DBconn = ?", r.dbconn());
        return id == null ? null : ((Number) id).intValue();
    }

    private static String users(Req r) throws SQLException {
        return StubServer.json(StubServer.rows(r.c,
                "SELECT Id, OrderNo, UserName, UserNameA, Code FROM co_user WHERE CompanyId = ? ORDER BY OrderNo",
                r.company), "", "");
    }

    /* The last update time and the record counts of the company's tables. */
    static String info(Connection c, int company) throws SQLException {
        String inv = "(SELECT COUNT(*) FROM invoice WHERE CompanyId = c.CustomerId AND TypeId = %d)";
        String lines = "(SELECT COUNT(*) FROM invoice_line l JOIN invoice i ON i.CompanyId = l.CompanyId"
                + " AND i.Id = l.InvoiceId WHERE l.CompanyId = c.CustomerId AND i.TypeId = %d)";
        String moves = "(SELECT COUNT(*) FROM cash_move WHERE CompanyId = c.CustomerId AND Kind = '%s')";
        String sql = "SELECT c.LastUpdate,"
                + " (SELECT COUNT(*) FROM invoice WHERE CompanyId = c.CustomerId) AS Invoices,"
                + " (SELECT COUNT(*) FROM invoice_line WHERE CompanyId = c.CustomerId) AS Details,"
                + String.format(inv, 1) + " AS Purchases, " + String.format(inv, 2) + " AS Sales, "
                + String.format(inv, 3) + " AS ReturnPurchase, " + String.format(inv, 4) + " AS Returnsales, "
                + String.format(moves, "DISPOSE") + " AS Dispose, " + String.format(moves, "INIT") + " AS Init, "
                + String.format(moves, "IN") + " AS Input, " + String.format(moves, "OUT") + " AS Output, "
                + String.format(lines, 1) + " AS D_Purchases, " + String.format(lines, 2) + " AS D_Sales, "
                + String.format(lines, 3) + " AS D_ReturnPurchase, " + String.format(lines, 4) + " AS D_Returnsales, "
                + String.format(moves, "DISPOSE") + " AS D_Dispose, " + String.format(moves, "INIT") + " AS D_Init, "
                + String.format(moves, "IN") + " AS D_Input, " + String.format(moves, "OUT") + " AS D_Output,"
                + " (SELECT COUNT(*) FROM item WHERE CompanyId = c.CustomerId) AS Items,"
                + " (SELECT COUNT(*) FROM stock WHERE CompanyId = c.CustomerId) AS ItemQty,"
                + " (SELECT COUNT(DISTINCT Code) FROM item WHERE CompanyId = c.CustomerId) AS ItemCode,"
                + " (SELECT COUNT(DISTINCT No) FROM acc_trans WHERE CompanyId = c.CustomerId) AS JournalHeader,"
                + " (SELECT COUNT(*) FROM acc_trans WHERE CompanyId = c.CustomerId) AS JournalDetails,"
                + " (SELECT COUNT(*) FROM cheque WHERE CompanyId = c.CustomerId AND TypeId = 2) AS P_Cheques,"
                + " (SELECT COUNT(*) FROM cheque WHERE CompanyId = c.CustomerId AND TypeId = 1) AS R_Cheques,"
                + " (SELECT COUNT(*) FROM cash_move WHERE CompanyId = c.CustomerId) AS Transmony,"
                + " (SELECT COUNT(*) FROM co_user WHERE CompanyId = c.CustomerId) AS Users, "
                + String.format(moves, "REC") + " AS Receipt, " + String.format(moves, "PAY") + " AS Payment,"
                + " (SELECT COUNT(*) FROM account WHERE CompanyId = c.CustomerId) AS Accounts,"
                + " (SELECT COUNT(*) FROM acc_trans WHERE CompanyId = c.CustomerId) AS AccountStatementTrans,"
                + " (SELECT COUNT(*) FROM trans_type) AS Descreptions,"
                + " (SELECT COUNT(*) FROM item it WHERE it.CompanyId = c.CustomerId AND it.OrderLevel >= (SELECT"
                + " COALESCE(SUM(s.Qty), 0) FROM stock s WHERE s.CompanyId = it.CompanyId AND s.ItemId = it.ItemId)) AS DRequest,"
                + " (SELECT COUNT(*) FROM base_name) AS Generics, 1 AS Info,"
                + " (SELECT COUNT(*) FROM branch WHERE CustomerId = c.CustomerId) AS Inventory,"
                + " 0 AS Diff_SalesDInvoicesCount, 0 AS Diff_SalesInvoicesCount"
                + " FROM customer c WHERE c.CustomerId = ?";
        return StubServer.json(StubServer.rows(c, sql, company), "", "");
    }

    /* Branch condition on a SmartSysBranchOrder ("", "0", "-1": all branches). */
    private static void branchOrder(Where w, Req r, String branchIdCol) {
        if (!StubServer.all(r.p("BranchId")))
            w.and(branchIdCol + " IN (SELECT BranchId FROM branch WHERE CustomerId = ? AND SmartSysBranchOrder = ?)",
                    r.company, r.i("BranchId", 0));
    }

    /* The day's figures: sales less returns by pay mode, opening cash, users, clients, and the
       next five due dates of pending received cheques. One row. */
    private static String dashboard(Req r) throws SQLException {
        LocalDate from = r.date("FromDate", LocalDate.now());
        LocalDate to = r.date("ToDate", from);
        Where w = new Where().and("i.CompanyId = ?", r.company).and("i.InvDate BETWEEN ? AND ?", from, to);
        branchOrder(w, r, "i.BranchId");
        if (!StubServer.all(r.p("UserId")))
            w.and("i.UserOrderNo = ?", r.i("UserId", 0));
        Map<String, Object> row = new LinkedHashMap<>(StubServer.rows(r.c,
                "SELECT SUM(CASE WHEN i.PayMode = 3 THEN i.NetTotal * CASE i.TypeId WHEN 2 THEN 1 WHEN 4 THEN -1 ELSE 0 END END) AS Total_Card,"
                        + " SUM(CASE WHEN i.PayMode = 2 THEN i.NetTotal * CASE i.TypeId WHEN 2 THEN 1 WHEN 4 THEN -1 ELSE 0 END END) AS Total_Credit,"
                        + " SUM(CASE WHEN i.PayMode = 1 THEN i.NetTotal * CASE i.TypeId WHEN 2 THEN 1 WHEN 4 THEN -1 ELSE 0 END END) AS Total_Cash,"
                        + " COUNT(DISTINCT CASE WHEN i.TypeId = 2 THEN i.AccountOrderNo END) AS x_Clients FROM inv i" + w.sql,
                w.args).get(0));
        Where m = new Where().and("m.CompanyId = ?", r.company).and("m.Kind = 'INIT'").and("m.MoveDate BETWEEN ? AND ?", from, to);
        branchOrder(m, r, "m.BranchId");
        if (!StubServer.all(r.p("UserId")))
            m.and("m.UserOrderNo = ?", r.i("UserId", 0));
        row.put("Init", StubServer.one(r.c, "SELECT COALESCE(SUM(m.Amount), 0) FROM cash_move m" + m.sql, m.args.toArray()));
        row.put("UsersCount", StubServer.one(r.c, "SELECT COUNT(*) FROM co_user WHERE CompanyId = ?", r.company));
        List<Map<String, Object>> due = StubServer.rows(r.c,
                "SELECT DueDate, SUM(Amount) AS Amount FROM cheque WHERE CompanyId = ? AND TypeId = 1 AND StateId = 0"
                        + " AND DueDate >= ? GROUP BY DueDate ORDER BY DueDate FETCH FIRST 5 ROWS ONLY", r.company, from);
        for (int k = 0; k < 5; k++) {
            LocalDate d = k < due.size() ? ((java.sql.Date) due.get(k).get("DueDate")).toLocalDate() : null;
            row.put("ChequeAmount" + (k + 1), k < due.size() ? due.get(k).get("Amount") : BigDecimal.ZERO);
            row.put("ChequeDT" + (k + 1), d == null ? "" : String.format("%02d/%02d", d.getDayOfMonth(), d.getMonthValue()));
            row.put("ChequeDate" + (k + 1), d == null ? "" : d);
        }
        row.put("LastUpdate", StubServer.one(r.c, "SELECT LastUpdate FROM customer WHERE CustomerId = ?", r.company));
        row.put("ClientCount", row.remove("x_Clients"));
        return StubServer.json(List.of(row), "Init UsersCount ClientCount",
                "Total_Card Total_Credit Total_Cash ChequeAmount1 ChequeAmount2 ChequeAmount3 ChequeAmount4 ChequeAmount5");
    }

    /* A page of 250 accounts with their balances. AccountType 0 = all, 1 customers, 2 suppliers,
       3 expenses, 4 cash and banks. */
    private static String accounts(Req r) throws SQLException {
        Where w = new Where().and("a.CompanyId = ?", r.company)
                .like(r.p("AccountName"), "a.AccountName", "a.EngAccountName")
                .code(StubServer.arabicDigits(r.p("AccountCode")), "a.AccountCode")
                .like(r.p("MainAccountname"), "p.AccountName", "p.EngAccountName");
        if (r.i("AccountType", 0) > 0)
            w.and("a.AccountType = ?", r.i("AccountType", 0));
        w.args.add(0, r.company);
        w.args.add(r.offset(250));
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT ROW_NUMBER() OVER (ORDER BY a.AccountCode, a.OrderNo) AS RowNumber, a.OrderNo, a.AccountName,"
                        + " a.EngAccountName AS EngAccountname, a.ParentOrderNo AS PartentOrders, a.AccountLevel, a.AccountCode,"
                        + " a.Disc, a.AccountType, a.AccountNo, a.Phone1,"
                        + " a.InitDebit - a.InitCredit + COALESCE(t.Bal, 0) AS Balance, COUNT(*) OVER () AS RowsCount,"
                        + " CASE WHEN a.InitDebit = 0 THEN '0' ELSE CAST(a.InitDebit AS VARCHAR) END AS InitDebit,"
                        + " CASE WHEN a.InitCredit = 0 THEN '0' ELSE CAST(a.InitCredit AS VARCHAR) END AS InitCredit"
                        + " FROM account a LEFT JOIN account p ON p.CompanyId = a.CompanyId AND p.OrderNo = a.ParentOrderNo"
                        + " LEFT JOIN (SELECT AccountOrderNo, SUM(Debit - Credit) AS Bal FROM acc_trans WHERE CompanyId = ?"
                        + " GROUP BY AccountOrderNo) t ON t.AccountOrderNo = a.OrderNo" + w.sql
                        + " ORDER BY a.AccountCode, a.OrderNo OFFSET ? ROWS FETCH NEXT 250 ROWS ONLY", w.args);
        return StubServer.json(rows, "RowNumber", "");
    }

    /* Sales without tax less their cost, less returns, disposals and expenses. One row. */
    private static String profit(Req r) throws SQLException {
        Where w = new Where().and("i.CompanyId = ?", r.company).and("i.InvDate BETWEEN ? AND ?", r.from(), r.to());
        branchOrder(w, r, "i.BranchId");
        Map<String, Object> s = StubServer.rows(r.c,
                "SELECT SUM(CASE WHEN i.TypeId = 2 THEN i.Net END) AS Sale, SUM(CASE WHEN i.TypeId = 2 THEN i.Cost END) AS Cost,"
                        + " SUM(CASE WHEN i.TypeId = 4 THEN i.Net END) AS RSale, SUM(CASE WHEN i.TypeId = 4 THEN i.Cost END) AS RCost"
                        + " FROM inv i" + w.sql, w.args).get(0);
        Where m = new Where().and("m.CompanyId = ?", r.company).and("m.MoveDate BETWEEN ? AND ?", r.from(), r.to());
        branchOrder(m, r, "m.BranchId");
        Map<String, Object> k = StubServer.rows(r.c,
                "SELECT SUM(CASE WHEN m.Kind = 'DISPOSE' THEN m.Amount END) AS Dispose,"
                        + " SUM(CASE WHEN m.Kind = 'EXP' THEN m.Amount END) AS Expenses FROM cash_move m" + m.sql, m.args).get(0);
        BigDecimal sale = StubServer.dec(s.get("Sale"));
        BigDecimal profit = sale.subtract(StubServer.dec(s.get("Cost"))).subtract(StubServer.dec(s.get("RSale")))
                .add(StubServer.dec(s.get("RCost"))).subtract(StubServer.dec(k.get("Dispose")))
                .subtract(StubServer.dec(k.get("Expenses")));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("TotalSaleWithoutTax", sale);
        row.put("CostSale", StubServer.dec(s.get("Cost")));
        row.put("TotalReturnSale", StubServer.dec(s.get("RSale")));
        row.put("CostReturnSale", StubServer.dec(s.get("RCost")));
        row.put("TotalDispose", StubServer.dec(k.get("Dispose")));
        row.put("TotalExpenses", StubServer.dec(k.get("Expenses")));
        row.put("Profit", profit);
        row.put("ProfitPercent", sale.signum() == 0 ? "0"
                : profit.multiply(BigDecimal.valueOf(100)).divide(sale, 2, java.math.RoundingMode.HALF_UP).toPlainString());
        return StubServer.json(List.of(row), "", "");
    }

    /* Invoice totals (net, after discount, with tax) and cash movements by pay mode, the opening cash
       of the first day, and the resulting totals. UserId is the user's OrderNo (-1: all). One row. */
    private static String cashBalance(Req r) throws SQLException {
        LocalDate from = r.date("FromDate", LocalDate.now());
        LocalDate to = r.date("ToDate", from);
        Where w = new Where().and("i.CompanyId = ?", r.company).and("i.InvDate BETWEEN ? AND ?", from, to);
        Where m = new Where().and("m.CompanyId = ?", r.company).and("m.MoveDate BETWEEN ? AND ?", from, to);
        if (!StubServer.all(r.p("UserId"))) {
            w.and("i.UserOrderNo = ?", r.i("UserId", 0));
            m.and("m.UserOrderNo = ?", r.i("UserId", 0));
        }
        Map<String, BigDecimal> v = new HashMap<>();
        String[] modes = {"", "Cash", "Credit", "Card"};
        String[] inv = {"", "P_", "S_", "RP_", "RS_"};
        for (Map<String, Object> x : StubServer.rows(r.c, "SELECT i.TypeId, i.PayMode, SUM(i.NetTotal) AS NetTotal,"
                + " SUM(i.Discount) AS Discount FROM inv i" + w.sql + " GROUP BY i.TypeId, i.PayMode", w.args)) {
            String mode = modes[((Number) x.get("PayMode")).intValue()];
            int type = ((Number) x.get("TypeId")).intValue();
            v.put(inv[type] + mode, StubServer.dec(x.get("NetTotal")));
            if (type == 2)
                v.put("DisS_" + mode, StubServer.dec(x.get("Discount")));
        }
        for (Map<String, Object> x : StubServer.rows(r.c, "SELECT m.Kind, m.PayMode, SUM(m.Amount) AS Amount FROM cash_move m"
                + m.sql + " GROUP BY m.Kind, m.PayMode", m.args)) {
            String kind = (String) x.get("Kind");
            String mode = modes[((Number) x.get("PayMode")).intValue()];
            if (kind.equals("PAY") || kind.equals("REC"))
                v.put((kind.equals("PAY") ? "Pay_" : "Rec_") + mode, StubServer.dec(x.get("Amount")));
            else if (kind.equals("IN") || kind.equals("OUT"))
                v.put(kind.equals("IN") ? "CashIn" : "CashOut", StubServer.dec(x.get("Amount")));
        }
        Where first = new Where().and("m.CompanyId = ?", r.company).and("m.Kind = 'INIT'").and("m.MoveDate = ?", from);
        if (!StubServer.all(r.p("UserId")))
            first.and("m.UserOrderNo = ?", r.i("UserId", 0));
        BigDecimal init = StubServer.dec(StubServer.one(r.c, "SELECT SUM(m.Amount) FROM cash_move m" + first.sql, first.args.toArray()));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("Init", init);
        for (String p : new String[]{"P_", "RP_", "S_", "DisS_", "RS_", "Pay_", "Rec_"})
            for (String mode : new String[]{"Card", "Credit", "Cash"})
                row.put(p + mode, StubServer.dec(v.get(p + mode)));
        row.put("CashOut", StubServer.dec(v.get("CashOut")));
        row.put("CashIn", StubServer.dec(v.get("CashIn")));
        for (String mode : new String[]{"Card", "Credit", "Cash"}) {
            BigDecimal t = StubServer.dec(v.get("S_" + mode)).subtract(StubServer.dec(v.get("RS_" + mode)))
                    .subtract(StubServer.dec(v.get("P_" + mode))).add(StubServer.dec(v.get("RP_" + mode)))
                    .add(StubServer.dec(v.get("Rec_" + mode))).subtract(StubServer.dec(v.get("Pay_" + mode)));
            if (mode.equals("Cash"))
                t = t.add(init).add(StubServer.dec(v.get("CashIn"))).subtract(StubServer.dec(v.get("CashOut")));
            row.put("Total_" + mode, t);
        }
        return StubServer.json(List.of(row), "", "");
    }

    /* A page of 250 cheques due in the date range. TypeId 1 received, 2 paid; StateId -1 all,
       0 pending, 1 collected, 2 returned. */
    private static String cheques(Req r) throws SQLException {
        Where w = new Where().and("ch.CompanyId = ?", r.company).and("ch.DueDate BETWEEN ? AND ?", r.from(), r.to())
                .and("ch.TypeId = ?", r.i("TypeId", 1));
        if (r.i("StateId", -1) >= 0)
            w.and("ch.StateId = ?", r.i("StateId", -1));
        w.args.add(r.offset(250));
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT ROW_NUMBER() OVER (ORDER BY ch.DueDate, ch.Id) AS RowNumber, COUNT(*) OVER () AS RowsCount,"
                        + " SUM(ch.Amount) OVER () AS AllTotal, ch.DueDate AS Date, a.AccountName AS CustomerNameA,"
                        + " a.EngAccountName AS CustomerName, b.BankNameA, b.BankName, st.StateName, st.StateNameA,"
                        + " ch.Id AS OrderNo, ch.ChequeNo, ch.Amount FROM cheque ch"
                        + " LEFT JOIN account a ON a.CompanyId = ch.CompanyId AND a.OrderNo = ch.AccountOrderNo"
                        + " LEFT JOIN bank b ON b.BankId = ch.BankId LEFT JOIN cheque_state st ON st.StateId = ch.StateId"
                        + w.sql + " ORDER BY ch.DueDate, ch.Id OFFSET ? ROWS FETCH NEXT 250 ROWS ONLY", w.args);
        return StubServer.json(rows, "RowNumber", "");
    }

    /* A page of 250 items whose stock in the branch (all branches: in all together) is at or below
       their order level. BranchId is the branch's BranchId. */
    private static String request(Req r) throws SQLException {
        String stock = "SELECT ItemId, SUM(Qty) AS Qty FROM stock WHERE CompanyId = ?";
        Where w = new Where();
        w.args.add(r.company);
        if (!StubServer.all(r.p("BranchId"))) {
            if (StubServer.one(r.c, "SELECT 1 FROM branch WHERE BranchId = ? AND CustomerId = ?", r.i("BranchId", 0), r.company) == null)
                return "[]";
            stock += " AND BranchId = ?";
            w.args.add(r.i("BranchId", 0));
        }
        w.and("i.CompanyId = ?", r.company).and("COALESCE(q.Qty, 0) <= i.OrderLevel")
                .like(r.p("AccountName"), "s1.AccountName", "s1.EngAccountName", "s2.AccountName", "s2.EngAccountName")
                .code(r.p("AccountCode"), "s1.AccountCode", "s2.AccountCode")
                .like(r.p("ItemName"), "i.ItemName")
                .code(r.p("Code"), "i.Code");
        w.args.add(r.offset(250));
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT ROW_NUMBER() OVER (ORDER BY i.ItemName, i.ItemId) AS RowNumber, i.ItemId AS OrderNo, i.ItemName,"
                        + " COALESCE(q.Qty, 0) AS AvailableStock, i.Code, COUNT(*) OVER () AS ItemCount FROM item i"
                        + " LEFT JOIN (" + stock + " GROUP BY ItemId) q ON q.ItemId = i.ItemId"
                        + " LEFT JOIN account s1 ON s1.CompanyId = i.CompanyId AND s1.OrderNo = i.Supplier1"
                        + " LEFT JOIN account s2 ON s2.CompanyId = i.CompanyId AND s2.OrderNo = i.Supplier2"
                        + w.sql + " ORDER BY i.ItemName, i.ItemId OFFSET ? ROWS FETCH NEXT 250 ROWS ONLY", w.args);
        return StubServer.json(rows, "RowNumber", "");
    }
}
