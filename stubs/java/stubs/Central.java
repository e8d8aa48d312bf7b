/*
 * Part of the stand-in (stub) for the app's web services (see StubServer); not the real service.
 * This class stands in for the central service under Web_URL (http://127.0.0.1:8089/Web/):
 * AppLogin, GetCustomerBranches, GetStores, GetStoreItems, GetAdvertise, GetNews, GetOrders,
 * GetOrderById, SaveOrder and DeleteOrder.
 */
package stubs;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.StubServer.Req;
import stubs.StubServer.Where;

final class Central {

    private Central() {
    }

    static String call(String method, Req r) throws SQLException {
        switch (method.toLowerCase(Locale.ROOT)) {
            case "applogin":
                return appLogin(r);
            case "getcustomerbranches":
                return customerBranches(r);
            case "getstores":
                return stores(r);
            case "getstoreitems":
                return storeItems(r);
            case "getadvertise":
                return news(r, "advert");
            case "getnews":
                return news(r, "news");
            case "getorders":
                return orders(r);
            case "getorderbyid":
                return orderById(r);
            case "saveorder":
                return saveOrder(r);
            case "deleteorder":
                return deleteOrder(r);
            default:
                return null;
        }
    }

    /* One row per company the user may see, with the number of adverts that GetAdvertise lists; [] for a wrong
       name or password. */
    private static String appLogin(Req r) throws SQLException {
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT u.UserId, u.Name, u.UserName, u.CustomerAccountId, c.CustomerId, c.CustomerName, c.CustomerNameA,"
                        + " uc.UserFullName, uc.UserFullNameA, c.CountryName, c.CountryNameA, c.CityName, c.CityNameA,"
                        + " c.Address1, c.Address2, c.Tel1, c.Tel2, c.Fax, c.Email, c.Website, c.ContactName, c.ContactPhone,"
                        + " c.EndDateMobileContract, ? || 'Company/' || c.CustomerId || '/' AS APIDomain, c.DBconn, c.LogoName,"
                        + " u.UsePharmacyFunctions, u.UseStoreFunctions, (SELECT LEAST(COUNT(*), 79) FROM advert) AS NewAdvertiseCount"
                        + " FROM app_user u JOIN user_customer uc ON uc.UserId = u.UserId"
                        + " JOIN customer c ON c.CustomerId = uc.CustomerId"
                        + " WHERE UPPER(u.UserName) = UPPER(?) AND u.Password = ? ORDER BY c.CustomerId",
                StubServer.BASE, r.p("UserName"), r.p("Password"));
        return StubServer.json(rows, "UsePharmacyFunctions UseStoreFunctions NewAdvertiseCount", "");
    }

    /* All branches of all the companies of the user; a quote in a name is sent escaped. */
    private static String customerBranches(Req r) throws SQLException {
        Integer userId = StubServer.toInt(r.p("UserId"));
        if (userId == null)
            return "[]";
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT b.BranchId, b.BranchNameA, b.BranchName, b.Address, b.Tel1, b.ContactName, b.SmartSysBranchOrder,"
                        + " b.CustomerId, b.IsNotBranch FROM branch b JOIN user_customer uc ON uc.CustomerId = b.CustomerId"
                        + " WHERE uc.UserId = ? ORDER BY b.CustomerId, b.SmartSysBranchOrder", userId);
        return withQuotes(rows, "IsNotBranch");
    }

    /* A page of 80 stores whose name holds the body's Name; Id other than -1 picks one store. */
    private static String stores(Req r) throws SQLException {
        Where w = new Where().like(r.p("Name"), "s.StoreName", "s.StoreNameA");
        if (!StubServer.all(r.p("Id")))
            w.and("s.StoreId = ?", r.i("Id", 0));
        w.args.add(r.offset(80));
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT ROW_NUMBER() OVER (ORDER BY s.StoreId) AS RowNumber, COUNT(*) OVER () AS RowsCount, s.StoreId,"
                        + " s.StoreName, s.StoreNameA, s.Address1, s.Address2, s.Tel1, s.Tel2, s.Fax, s.Email, s.Website,"
                        + " s.ContactName, s.ContactPhone, s.Logo, s.CanMakeOrder, s.CanViewItems,"
                        + " (SELECT COUNT(*) FROM store_item si WHERE si.StoreId = s.StoreId) AS StoreItemsCount"
                        + " FROM store s" + w.sql + " ORDER BY s.StoreId OFFSET ? ROWS FETCH NEXT 80 ROWS ONLY", w.args);
        return StubServer.json(rows, "StoreId CanMakeOrder CanViewItems StoreItemsCount", "");
    }

    /* A page of 250 items of one store. */
    private static String storeItems(Req r) throws SQLException {
        Where w = new Where().and("si.StoreId = ?", r.i("StoreId", -1))
                .like(r.p("AccountName"), "si.SupplierName", "si.SupplierNameE")
                .code(r.p("AccountCode"), "si.SupplierCode")
                .like(r.p("ItemName"), "si.ItemName")
                .code(r.p("Code"), "si.Code");
        if (!StubServer.all(r.p("BranchId")))
            w.and("(si.BranchId = 0 OR si.BranchId = ?)", r.i("BranchId", 0));
        if (r.p("IsStock").equals("1"))
            w.and("si.QtyStock > 0");
        else if (r.p("IsStock").equals("0"))
            w.and("si.QtyStock <= 0");
        if (r.p("IsCashDisc").equals("1"))
            w.and("si.CASHDISC > 0");
        w.args.add(r.offset(250));
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT ROW_NUMBER() OVER (ORDER BY si.ItemName, si.ItemId) AS RowNumber, si.StoreId, si.ItemId AS OrderNo,"
                        + " si.QtyStock, si.QtyStock * si.AvgCost AS TotalAvg, si.QtyStock * si.CostPrice AS TotalCost,"
                        + " si.QtyStock * si.SalePrice AS TotalSale, si.ItemName, si.CostPrice, si.Tax, si.AvgCost, si.Sochet,"
                        + " si.OrderLevel, si.SalePrice, si.ItemActive, si.SalePrice2, si.Notes, si.Code,"
                        + " si.SalePrice - si.CostPrice AS Profit, si.SupplierName AS AccountName,"
                        + " si.SupplierNameE AS EngAccountName, si.Exp1, si.Exp2, si.Bonus1, si.Bonus2, si.ItemId, si.CASHDISC,"
                        + " si.ImageName, COUNT(*) OVER () AS ItemCount FROM store_item si" + w.sql
                        + " ORDER BY si.ItemName, si.ItemId OFFSET ? ROWS FETCH NEXT 250 ROWS ONLY", w.args);
        return StubServer.json(rows, "RowNumber", "SalePrice");
    }

    /* A page of 80 news or adverts (MaxLastRowNumber: the page, from 0); Id other than -1 picks one. A quote in a
       text is sent escaped, as JSON writes it. */
    private static String news(Req r, String table) throws SQLException {
        Where w = new Where();
        if (!StubServer.all(r.p("Id")))
            w.and("Id = ?", r.i("Id", 0));
        w.args.add(r.offset(80));
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT Id, Name, NameA, Description, DescriptionA, Img1, published_Date, Sort, COUNT(*) OVER () AS ItemCount"
                        + " FROM " + table + w.sql + " ORDER BY Sort, Id OFFSET ? ROWS FETCH NEXT 80 ROWS ONLY", w.args);
        return withQuotes(rows, "");
    }

    /* The rows as StubServer.json writes them, but with a quote in a text kept and escaped, as JSON writes it. */
    private static String withQuotes(List<Map<String, Object>> rows, String ints) {
        for (Map<String, Object> row : rows)
            row.replaceAll((k, v) -> v instanceof String ? ((String) v).replace("\"", "\uE000") : v);
        return StubServer.json(rows, ints, "").replace("\uE000", "\\\"");
    }

    /* The order's Date text as yyyyMMdd: the app writes yyyy/MM/dd; an order saved by an older app may hold dd/MM/yyyy. */
    private static final String ORDER_DAY = "CASE WHEN o.[Date] LIKE '____/__/__' THEN REPLACE(o.[Date], '/', '')"
            + " WHEN o.[Date] LIKE '__/__/____' THEN SUBSTRING(o.[Date], 7, 4) || SUBSTRING(o.[Date], 4, 2) || SUBSTRING(o.[Date], 1, 2)"
            + " ELSE '' END";

    /* A page of 250 orders of the salesman; CustomerId 0 means all customers. */
    private static String orders(Req r) throws SQLException {
        Where w = new Where().and(ORDER_DAY + " BETWEEN ? AND ?",
                r.from().toString().replace("-", ""), r.to().toString().replace("-", ""));
        if (r.i("CustomerId", 0) > 0)
            w.and("o.CustId = ?", r.i("CustomerId", 0));
        if (r.i("SalesmanId", 0) > 0)
            w.and("o.SalesmanId = ?", r.i("SalesmanId", 0));
        w.args.add(r.offset(250));
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT o.Id, o.Actionstate, ROW_NUMBER() OVER (ORDER BY o.StatusDate DESC, o.Id DESC) AS RowNumber, o.CustId,"
                        + " o.CustName, o.CustCode, o.Note, o.[Date], o.Status, o.Salesman, o.Amount, o.Tax, o.Total, o.Bonus,"
                        + " o.SalesmanId, o.SalesmanCode, o.StatusDate, o.Id_CustId_SalesmanId, o.IsReserve, o.InvoiceDiscount,"
                        + " o.WithTax, o.PayMode, COUNT(*) OVER () AS RowsCount, SUM(o.Total) OVER () AS AllTotal, o.CashPayment,"
                        + " o.Rest, o.StoreId, COALESCE(s.StoreName, '') AS StoreName, COALESCE(s.StoreNameA, '') AS StoreNameA,"
                        + " o.iscash FROM dbo.tblOrders o LEFT JOIN store s ON s.StoreId = o.StoreId" + w.sql
                        + " ORDER BY o.StatusDate DESC, o.Id DESC OFFSET ? ROWS FETCH NEXT 250 ROWS ONLY", w.args);
        return StubServer.json(rows, "Id Actionstate RowNumber CustId SalesmanId IsReserve WithTax PayMode RowsCount StoreId iscash",
                "Amount Tax Total Bonus InvoiceDiscount AllTotal CashPayment Rest");
    }

    /* One row per order line, with the order header repeated on every row. */
    private static String orderById(Req r) throws SQLException {
        List<Map<String, Object>> rows = StubServer.rows(r.c,
                "SELECT o.Id, o.Actionstate, o.CustId, o.SalesmanId, o.IsReserve, o.WithTax, o.PayMode, o.StoreId, o.iscash,"
                        + " o.Amount, o.Tax, o.Total, o.Bonus, o.InvoiceDiscount, o.CashPayment, o.Rest, o.CustName, o.CustCode,"
                        + " o.Note, o.[Date], o.Status, o.Salesman, o.SalesmanCode, o.StatusDate, o.Id_CustId_SalesmanId,"
                        + " COALESCE(s.StoreName, '') AS StoreName, COALESCE(s.StoreNameA, '') AS StoreNameA, d.ItemId,"
                        + " d.ItemName, d.ItemCode, d.Quantity AS DQuantity, d.Price AS DPrice, d.Tax AS DTax,"
                        + " d.Bonus AS DBonus, d.Discount AS DDiscount, d.RecordTotal, d.Offer1 AS Bonus1, d.Offer2 AS Bonus2,"
                        + " d.Offer3 AS Bonus3 FROM dbo.tblOrders o"
                        + " JOIN dbo.tblOrdersDetails d ON d.Id_CustId_SalesmanId = o.Id_CustId_SalesmanId"
                        + " LEFT JOIN store s ON s.StoreId = o.StoreId WHERE o.Id_CustId_SalesmanId = ? ORDER BY d._ROWID_",
                r.p("Id_CustId_SalesmanId"));
        return StubServer.json(rows, "Id Actionstate CustId SalesmanId IsReserve WithTax PayMode StoreId iscash ItemId",
                "Amount Tax Total Bonus InvoiceDiscount CashPayment Rest DQuantity DPrice DTax DBonus DDiscount RecordTotal");
    }

    /* Runs the app's own INSERT statements (sqlstr1..sqlstr10) in place of the order saved before
       under the same Id_CustId_SalesmanId. Only plain INSERTs into the two order tables are run. An order
       the office has locked (Actionstate 1) is not replaced. */
    private static String saveOrder(Req r) throws SQLException {
        String key = r.p("Id_CustId_SalesmanId");
        List<String> statements = new ArrayList<>();
        for (int i = 1; i <= 10; i++)
            statements.addAll(splitInserts(r.p("sqlstr" + i)));
        boolean ok = !key.isEmpty() && !statements.isEmpty();
        for (String s : statements) {
            // the statement without its quoted texts: one INSERT into an order table, nothing more
            String bare = s.replaceAll("'[^']*'", "''").replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
            if (!bare.startsWith("insert into [dbo].[tblorders] ") && !bare.startsWith("insert into [dbo].[tblordersdetails] ")
                    || bare.contains(";") || bare.contains("--") || bare.contains("/*") || bare.contains("select"))
                ok = false;
        }
        Object locked = StubServer.one(r.c, "SELECT COUNT(*) FROM dbo.tblOrders WHERE Id_CustId_SalesmanId = ? AND Actionstate = 1", key);
        if (!ok || ((Number) locked).intValue() > 0)
            return "[{\"PostedStatus\":\"Faild\"}]";
        Connection c = r.c;
        c.setAutoCommit(false);
        try (Statement st = c.createStatement()) {
            StubServer.update(c, "DELETE FROM dbo.tblOrdersDetails WHERE Id_CustId_SalesmanId = ?", key);
            StubServer.update(c, "DELETE FROM dbo.tblOrders WHERE Id_CustId_SalesmanId = ?", key);
            for (String s : statements)
                st.executeUpdate(s);
            Object saved = StubServer.one(c, "SELECT Actionstate FROM dbo.tblOrders WHERE Id_CustId_SalesmanId = ?", key);
            if (saved == null) {
                c.rollback();
                return "[{\"PostedStatus\":\"Faild\"}]";
            }
            c.commit();
            return ((Number) saved).intValue() == 0 ? "[{\"PostedStatus\":\"Posted\"}]" : "[{\"PostedStatus\":\"Saved\"}]";
        } catch (SQLException e) {
            c.rollback();
            System.err.println("SaveOrder: " + e.getMessage());
            return "[{\"PostedStatus\":\"Faild\"}]";
        } finally {
            c.setAutoCommit(true);
        }
    }

    /* The app sends its INSERT statements one after another with no ";" between them. */
    static List<String> splitInserts(String sql) {
        List<String> out = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (ch == '\'') {
                quoted = !quoted;
            } else if (!quoted && i > start && sql.regionMatches(true, i, "INSERT", 0, 6)
                    && !Character.isLetterOrDigit(sql.charAt(i - 1)) && sql.charAt(i - 1) != '_') {
                if (!sql.substring(start, i).trim().isEmpty())
                    out.add(sql.substring(start, i).trim());
                start = i;
            }
        }
        if (!sql.substring(start).trim().isEmpty())
            out.add(sql.substring(start).trim());
        return out;
    }

    /* Deletes the order and its lines, unless the office has locked it (Actionstate 1). */
    private static String deleteOrder(Req r) throws SQLException {
        String key = r.p("Id_CustId_SalesmanId");
        Object locked = StubServer.one(r.c, "SELECT COUNT(*) FROM dbo.tblOrders WHERE Id_CustId_SalesmanId = ? AND Actionstate = 1", key);
        if (((Number) locked).intValue() > 0)
            return "[{\"Deleted\":\"0\"}]";
        int n = StubServer.update(r.c, "DELETE FROM dbo.tblOrders WHERE Id_CustId_SalesmanId = ?", key);
        StubServer.update(r.c, "DELETE FROM dbo.tblOrdersDetails WHERE Id_CustId_SalesmanId = ?", key);
        return "[{\"Deleted\":\"" + (n > 0 ? 1 : 0) + "\"}]";
    }
}
