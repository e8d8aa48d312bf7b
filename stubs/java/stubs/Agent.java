/*
 * Part of the stand-in (stub) for the app's web services (see StubServer); not the real service.
 * This class stands in for the agent service under WebAgentApp_URL (http://127.0.0.1:8089/Agent/):
 * GetInfo, GetAppAccountStatement, AppAgent_GetItems, AppAgent_GetCustomersInfo,
 * GetTransactionsByType, AppAgent_GetTransactionsByItem and AppChangePassword. The agent's own
 * books are company 0 of the stub's data; the logged-in user is account CustomerAccountId there.
 * GetInfo and GetTransactionsByType carry a DBconn and answer for that company instead.
 */
package stubs;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.StubServer.Req;
import stubs.StubServer.Where;

/**
 * Dispatches each agent request on its lower-cased method name to one handler, and returns null
 * for an unknown name. The list handlers read filters from Req into a Where, whose arguments must
 * stay in the same order as its placeholders, and prepend any arguments needed by subqueries
 * earlier in the SQL. They run the query on the stub's database and return a 250-row page of JSON
 * from the request's offset.
 */
final class Agent {

    /* the agent's books */
    static final int AGENT = 0;

    private Agent() {
    }

    static String call(String method, Req r) throws SQLException {
        switch (method.toLowerCase(Locale.ROOT)) {
            case "getinfo": {
                Integer company = Company.companyOf(r);
                return company == null ? "[]" : Company.info(r.c, company);
            }
            case "getappaccountstatement":
                return statement(r);
            case "appagent_getitems":
                return items(r);
            case "appagent_getcustomersinfo":
                return customers(r);
            case "gettransactionsbytype":
                return transactionsByType(r);
            case "appagent_gettransactionsbyitem":
                return transactionsByItem(r);
            case "appchangepassword":
                return changePassword(r);
            default:
                return null;
        }
    }

    private static boolean knownAccount(Req r, String param) throws SQLException {
        return StubServer.one(r.c, "SELECT 1 FROM account WHERE CompanyId = ? AND OrderNo = ?", AGENT, r.i(param, -1)) != null;
    }

    /* The account's transactions in the date range in date order, with the running balance; an
       opening-balance line first when the balance before the range is not zero. Type -1: all.
       Page MaxLastRowNumber of 250 lines. */
    private static String statement(Req r) throws SQLException {
        int company = r.i("CompanyId", AGENT);
        int account = r.i("CustomerId", -1);
        Object init = StubServer.one(r.c, "SELECT InitDebit - InitCredit FROM account WHERE CompanyId = ? AND OrderNo = ?",
                company, account);
        if (init == null)
            return "[]";
        Where w = new Where().and("t.CompanyId = ?", company).and("t.AccountOrderNo = ?", account);
        if (r.i("Type", -1) > 0)
            w.and("t.TypeId = ?", r.i("Type", -1));
        BigDecimal opening = StubServer.dec(init).add(StubServer.dec(StubServer.one(r.c,
                "SELECT SUM(t.Debit - t.Credit) FROM acc_trans t" + w.sql + " AND t.TransDate < ?",
                append(w.args, r.from()))));
        w.and("t.TransDate BETWEEN ? AND ?", r.from(), r.to());
        w.args.add(0, opening);
        w.args.add(1, opening);
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT t.TransDate AS Date, t.Debit, t.Credit,"
                        + " ? + SUM(t.Debit - t.Credit) OVER (ORDER BY t.TransDate, t.Id ROWS UNBOUNDED PRECEDING) AS Balance,"
                        + " t.No, t.Ref_No, tt.TypeName AS Type, ? + SUM(t.Debit - t.Credit) OVER () AS EndBalance, t.Id,"
                        + " COUNT(*) OVER () AS ItemCount FROM acc_trans t JOIN trans_type tt ON tt.TypeId = t.TypeId"
                        + w.sql + " ORDER BY t.TransDate, t.Id", w.args);
        if (opening.signum() != 0) {
            Map<String, Object> first = new LinkedHashMap<>();
            first.put("Date", r.from().getYear() > 1900 ? r.from() : "");
            first.put("Debit", opening.signum() > 0 ? opening : BigDecimal.ZERO);
            first.put("Credit", opening.signum() < 0 ? opening.negate() : BigDecimal.ZERO);
            first.put("Balance", opening);
            first.put("No", "");
            first.put("Ref_No", "");
            first.put("Type", "Opening balance");
            first.put("EndBalance", rows.isEmpty() ? opening : rows.get(0).get("EndBalance"));
            first.put("Id", "0");
            first.put("ItemCount", 0);
            rows.add(0, first);
            for (Map<String, Object> row : rows)
                row.put("ItemCount", rows.size());
        }
        int from = Math.min(rows.size(), r.offset(250));
        return StubServer.json(rows.subList(from, Math.min(rows.size(), from + 250)), "", "");
    }

    private static Object[] append(List<Object> args, Object more) {
        Object[] a = args.toArray(new Object[args.size() + 1]);
        a[args.size()] = more;
        return a;
    }

    /* A page of 250 of the agent's items with stock and the first three expiry dates. */
    private static String items(Req r) throws SQLException {
        if (!knownAccount(r, "CustomerAccountId"))
            return "[]";
        Where w = new Where().and("i.CompanyId = ?", AGENT)
                .like(r.p("AccountName"), "s1.AccountName", "s1.EngAccountName", "s2.AccountName", "s2.EngAccountName")
                .code(r.p("AccountCode"), "s1.AccountCode", "s2.AccountCode")
                .like(r.p("ItemName"), "i.ItemName")
                .code(r.p("Code"), "i.Code");
        // the stock of one branch when BranchId names one (a BranchId, as GetRequest takes it)
        String stock = "stock WHERE CompanyId = ?";
        List<Object> stockArgs = new ArrayList<>(List.of(AGENT));
        if (!StubServer.all(r.p("BranchId"))) {
            stock += " AND BranchId = ?";
            stockArgs.add(r.i("BranchId", 0));
        }
        w.args.addAll(0, stockArgs); // the expiry dates' stock
        w.args.addAll(0, stockArgs); // the quantities' stock
        w.args.add(r.offset(250));
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT ROW_NUMBER() OVER (ORDER BY i.ItemName, i.ItemId) AS RowNumber, i.ItemId AS OrderNo,"
                        + " COALESCE(q.Qty, 0) AS QTY, COALESCE(q.Qty, 0) * i.AvgCost AS TotalAvg,"
                        + " COALESCE(q.Qty, 0) * i.CostPrice AS TotalCost, COALESCE(q.Qty, 0) * i.SalePrice AS TotalSale,"
                        + " i.ItemName, i.CostPrice, i.Tax, i.AvgCost, i.Sochet, i.OrderLevel, i.SalePrice, i.ItemActive,"
                        + " i.SalePrice2, i.Notes, i.Code, i.SalePrice - i.CostPrice AS Profit, COALESCE(s1.AccountName, '') AS AccName1,"
                        + " COALESCE(s2.AccountName, '') AS AccName2, e.Exp1, e.Exp2, e.Exp3, e.QTY1, e.QTY2, e.QTY3,"
                        + " COUNT(*) OVER () AS ItemCount FROM item i"
                        + " LEFT JOIN (SELECT ItemId, SUM(Qty) AS Qty FROM " + stock + " GROUP BY ItemId) q ON q.ItemId = i.ItemId"
                        + " LEFT JOIN (SELECT ItemId, MAX(CASE WHEN n = 1 THEN ExpDate END) AS Exp1, MAX(CASE WHEN n = 2 THEN ExpDate END) AS Exp2,"
                        + " MAX(CASE WHEN n = 3 THEN ExpDate END) AS Exp3, MAX(CASE WHEN n = 1 THEN Qty END) AS QTY1,"
                        + " MAX(CASE WHEN n = 2 THEN Qty END) AS QTY2, MAX(CASE WHEN n = 3 THEN Qty END) AS QTY3"
                        + " FROM (SELECT ItemId, ExpDate, SUM(Qty) AS Qty, ROW_NUMBER() OVER (PARTITION BY ItemId ORDER BY ExpDate) AS n"
                        + " FROM " + stock + " GROUP BY ItemId, ExpDate) b GROUP BY ItemId) e ON e.ItemId = i.ItemId"
                        + " LEFT JOIN account s1 ON s1.CompanyId = i.CompanyId AND s1.OrderNo = i.Supplier1"
                        + " LEFT JOIN account s2 ON s2.CompanyId = i.CompanyId AND s2.OrderNo = i.Supplier2"
                        + w.sql + " ORDER BY i.ItemName, i.ItemId OFFSET ? ROWS FETCH NEXT 250 ROWS ONLY", w.args);
        return StubServer.json(rows, "RowNumber", "");
    }

    /* A page of 250 of the agent's customers whose name holds CustomerName, filtered like GetAccounts by
       AccountCode, MainAccountname and AccountType (0: all). */
    private static String customers(Req r) throws SQLException {
        Where w = new Where().and("a.CompanyId = ?", AGENT).and("a.AccountType = 1").and("a.AccountLevel = 2")
                .like(r.p("CustomerName"), "a.AccountName", "a.EngAccountName")
                .code(StubServer.arabicDigits(r.p("AccountCode")), "a.AccountCode")
                .like(r.p("MainAccountname"), "p.AccountName", "p.EngAccountName");
        if (r.i("AccountType", 0) > 0)
            w.and("a.AccountType = ?", r.i("AccountType", 0));
        w.args.add(r.offset(250));
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT ROW_NUMBER() OVER (ORDER BY a.OrderNo) AS RowNumber, a.OrderNo, a.AccountName, a.EngAccountName,"
                        + " COUNT(*) OVER () AS RowsCount FROM account a"
                        + " LEFT JOIN account p ON p.CompanyId = a.CompanyId AND p.OrderNo = a.ParentOrderNo" + w.sql
                        + " ORDER BY a.OrderNo OFFSET ? ROWS FETCH NEXT 250 ROWS ONLY",
                w.args);
        return StubServer.json(rows, "RowNumber", "");
    }

    private static final String INVOICE_JOINS = " LEFT JOIN account a ON a.CompanyId = i.CompanyId AND a.OrderNo = i.AccountOrderNo"
            + " LEFT JOIN co_user u ON u.CompanyId = i.CompanyId AND u.OrderNo = i.UserOrderNo"
            + " LEFT JOIN branch b ON b.BranchId = i.BranchId LEFT JOIN pay_mode p ON p.PayMode = i.PayMode";

    private static final String INVOICE_COLS = " a.EngAccountName AS AccountName, a.AccountName AS AccountNameA,"
            + " i.InvDate AS Date, i.InvTime AS Time, i.Total, i.Discount, i.NetTotal, i.Tax AS NetTax, u.UserName,"
            + " u.UserNameA, COALESCE(b.BranchName, '') AS Branch, COALESCE(b.BranchNameA, '') AS BranchA,"
            + " p.PayModeName AS PayMode, p.PayModeNameA AS PayModeA";

    /* A page of 250 invoices of the DBconn's company. TypeId 1 purchases, 2 sales, 3 return purchases,
       4 return sales; BranchId is a SmartSysBranchOrder; PayTypeId 1 cash, 2 credit, 3 card; UserId a
       user's OrderNo; -1 (and 0) mean all. Report totals on every row. */
    private static String transactionsByType(Req r) throws SQLException {
        Integer company = Company.companyOf(r);
        if (company == null)
            return "[]";
        Where w = new Where().and("i.CompanyId = ?", company).and("i.InvDate BETWEEN ? AND ?", r.from(), r.to());
        if (r.i("TypeId", -1) > 0)
            w.and("i.TypeId = ?", r.i("TypeId", -1));
        if (!StubServer.all(r.p("BranchId")))
            w.and("b.SmartSysBranchOrder = ?", r.i("BranchId", 0));
        if (r.i("PayTypeId", -1) > 0)
            w.and("i.PayMode = ?", r.i("PayTypeId", -1));
        if (!StubServer.all(r.p("UserId")))
            w.and("i.UserOrderNo = ?", r.i("UserId", 0));
        w.args.add(r.offset(250));
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT ROW_NUMBER() OVER (ORDER BY i.InvDate DESC, i.InvTime DESC, i.Id DESC) AS RowNumber,"
                        + " COUNT(*) OVER () AS RowsCount, i.Serial, i.Id AS Autono," + INVOICE_COLS + ", i.Net,"
                        + " SUM(i.Total) OVER () AS AllTotal, SUM(i.Discount) OVER () AS TotalDiscount, SUM(i.Net) OVER () AS TotalNet,"
                        + " SUM(i.Tax) OVER () AS TotalTax, SUM(i.NetTotal) OVER () AS TotalNetTotal FROM inv i" + INVOICE_JOINS
                        + w.sql + " ORDER BY i.InvDate DESC, i.InvTime DESC, i.Id DESC OFFSET ? ROWS FETCH NEXT 250 ROWS ONLY", w.args);
        return StubServer.json(rows, "RowNumber", "");
    }

    /* A page of 250 invoice lines of the agent's books, with a 1-based RowNumber over all pages and
       the report totals (invoice totals counted once per invoice) on every row. */
    private static String transactionsByItem(Req r) throws SQLException {
        if (!knownAccount(r, "Agent"))
            return "[]";
        Where w = new Where().and("i.CompanyId = ?", AGENT).and("i.InvDate BETWEEN ? AND ?", r.from(), r.to())
                .like(r.p("ItemName"), "it.ItemName")
                .code(r.p("Code"), "it.Code")
                .like(r.p("AccountName"), "a.AccountName", "a.EngAccountName");
        if (r.i("TypeId", -1) > 0)
            w.and("i.TypeId = ?", r.i("TypeId", -1));
        w.args.add(r.offset(250));
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT x.*, SUM(CASE WHEN x.x_first = 1 THEN x.Total ELSE 0 END) OVER () AS AllTotal,"
                        + " SUM(CASE WHEN x.x_first = 1 THEN x.Discount ELSE 0 END) OVER () AS TotalDiscount,"
                        + " SUM(CASE WHEN x.x_first = 1 THEN x.x_Net ELSE 0 END) OVER () AS TotalNet,"
                        + " SUM(CASE WHEN x.x_first = 1 THEN x.NetTax ELSE 0 END) OVER () AS TotalTax,"
                        + " SUM(CASE WHEN x.x_first = 1 THEN x.NetTotal ELSE 0 END) OVER () AS TotalNetTotal,"
                        + " SUM(x.LineTotal) OVER () AS TotalLineTotal, SUM(x.Qty) OVER () AS TotalQty,"
                        + " SUM(x.Bonus) OVER () AS TotalBonus FROM ("
                        + "SELECT ROW_NUMBER() OVER (ORDER BY i.InvDate, i.Id, l.LineNo) AS RowNumber, COUNT(*) OVER () AS RowsCount,"
                        + " i.Id AS NO, i.Serial," + INVOICE_COLS + ", it.ItemName, it.Code, it.OrderLevel, l.ExpDate AS ExpirtDate,"
                        + " l.BatchNo, l.Qty, l.Bonus, l.Qty * l.Price - l.Discount AS LineTotal, l.Price AS SalePrice,"
                        + " COALESCE(s1.AccountName, '') AS AccName1, COALESCE(s2.AccountName, '') AS AccName2, i.Net AS x_Net,"
                        + " ROW_NUMBER() OVER (PARTITION BY i.Id ORDER BY l.LineNo) AS x_first"
                        + " FROM invoice_line l JOIN inv i ON i.CompanyId = l.CompanyId AND i.Id = l.InvoiceId"
                        + " JOIN item it ON it.CompanyId = l.CompanyId AND it.ItemId = l.ItemId"
                        + " LEFT JOIN account s1 ON s1.CompanyId = it.CompanyId AND s1.OrderNo = it.Supplier1"
                        + " LEFT JOIN account s2 ON s2.CompanyId = it.CompanyId AND s2.OrderNo = it.Supplier2"
                        + INVOICE_JOINS + w.sql + ") x ORDER BY x.RowNumber OFFSET ? ROWS FETCH NEXT 250 ROWS ONLY", w.args);
        return StubServer.json(rows, "RowNumber", "");
    }

    /* Stores the new password when the current one is right. More than 10 characters means success
       to the app, 10 or fewer failure. */
    private static String changePassword(Req r) throws SQLException {
        if (r.p("NewPassword").isEmpty())
            return "0";
        int n = StubServer.update(r.c, "UPDATE app_user SET Password = ? WHERE UPPER(UserName) = UPPER(?) AND Password = ?",
                r.p("NewPassword"), r.p("UserName"), r.p("Password"));
        return n > 0 ? "[{\"Result\":\"Changed\"}]" : "0";
    }
}
