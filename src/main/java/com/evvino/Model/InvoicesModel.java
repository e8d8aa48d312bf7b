/*
 * Carries one row of an invoice listing, optionally with one item line, plus the selection values
 * for such a listing. All data sits in public text fields that callers read and write directly,
 * with numbers, dates and names already formatted as strings. The no-argument constructor only
 * sets a rolling date window in SelectedDateFrom and SelectedDateTo. The two full constructors
 * fill header fields, or header and item-line fields, straight from their arguments.
 */
package com.evvino.Model;

import com.evvino.data.Constant;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class InvoicesModel {

    // Order Data
    public String AllTotal, TotalDiscount, TotalNet, TotalTax, TotalNetTotal;

    /**
     * RowNumber is the only numeric field here; every other value is kept as text.
     */
    public int RowNumber;
    public String RowsCount;
    public String No;
    public String Serial;
    public String AccountName;
    public String AccountNameA;
    public String Date;
    public String Time;
    public String Total;
    public String Net;
    public String Discount;
    public String NetTotal;
    public String NetTAX;
    public String UserName;
    public String UserNameA;
    public String Branch;
    public String BranchA;
    public String PayMode;
    public String PayModeA;

    // Order Detail
    public String TotalLineTotal;
    /**
     * Item-line fields start as "", so a header-only row from the first full constructor reads
     * them as empty text rather than null. TotalLineTotal above has no initializer and stays null
     * there.
     */
    public String ItemName = "";
    public String AccName1 = "";
    public String AccName2 = "";
    public String Code = "";
    public String OrderLevel = "";
    public String ExpirtDate = "";
    public String BatchNo = "";
    public String Qty = "";
    public String Bonus = "";
    public String LineTotal = "";
    public String SalePrice = "";
    public String TotalBonus = "";

    public String TotalQty = "";

    /**
     * Selection defaults are "1" for the type and "-1" for pay type, branch and user, and they
     * stay unless a caller assigns others.
     */
    public String SelectedTypeId = "1";
    public String SelectedPayTypeId = "-1";
    public String SelectedBranchId = "-1";
    public String SelectedUserId = "-1";
    /**
     * The no-argument constructor replaces this fixed range, while objects built by either full
     * constructor keep it.
     */
    public String SelectedDateFrom = "2000/01/01";
    public String SelectedDateTo = "2030/01/01";
    public String SelectedItemName = "";
    public String SelectedItemCode = "";
    public String SelectedTypeName = "";
    public String SelectedAgent = "";
    public String SelectedAccountName = "";

    public InvoicesModel() {

        // Default range: the last 250 days up to today
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

        // SelectedDateTo is formatted before cal.add moves the calendar back; swapping the two
        // steps would give both ends the earlier day. Both ends use the yyyy/MM/dd pattern and
        // pass through Constant.RemoveArabicNumbers.
        SelectedDateTo = Constant.RemoveArabicNumbers( format.format( cal.getTime() ) );
        // Calendar.add with a negative day count rolls the month and year as needed, so going back
        // 250 days can cross into the previous year.
        cal.add(Calendar.DATE, - 250 );
        SelectedDateFrom = Constant.RemoveArabicNumbers( format.format( cal.getTime() ) );

    }

    /**
     * Builds a header-only row: the twenty-four arguments map one to one onto fields of the same
     * names, and the item-line fields keep their "" defaults.
     */
    public InvoicesModel(int RowNumber, String RowsCount, String No, String Serial,
                         String AccountName, String AccountNameA, String Date, String Time,
                         String Total, String Net, String Discount, String NetTotal, String NetTAX,
                         String UserName, String UserNameA, String Branch, String BranchA,
                         String PayMode, String PayModeA,
                         String AllTotal, String TotalDiscount, String TotalNet, String TotalTax, String TotalNetTotal) {
        super();
        this.AllTotal = AllTotal;
        this.TotalDiscount = TotalDiscount;
        this.TotalNet = TotalNet;
        this.TotalTax = TotalTax;
        this.TotalNetTotal = TotalNetTotal;
        this.RowNumber = RowNumber;
        this.RowsCount = RowsCount;
        this.No = No;
        this.Serial = Serial;
        this.AccountName = AccountName;
        this.AccountNameA = AccountNameA;
        this.Date = Date;
        this.Time = Time;
        this.Total = Total;
        this.Net = Net;
        this.Discount = Discount;
        this.NetTotal = NetTotal;
        this.NetTAX = NetTAX;
        this.UserName = UserName;
        this.UserNameA = UserNameA;
        this.Branch = Branch;
        this.BranchA = BranchA;
        this.PayMode = PayMode;
        this.PayModeA = PayModeA;
    }

    /**
     * Builds a row carrying an item line. It takes no Net argument, so Net stays null while every
     * header, total and item field is set. The parameter order differs from the field order, since
     * the totals come before the item fields and TotalQty and TotalBonus come last, so positional
     * callers must follow this list.
     */
    public InvoicesModel(int RowNumber, String RowsCount, String No, String Serial,
                         String AccountName, String AccountNameA, String Date, String Time,
                         String Total, String Discount, String NetTotal, String NetTAX,
                         String UserName, String UserNameA, String Branch, String BranchA,
                         String PayMode, String PayModeA,
                         String AllTotal, String TotalDiscount, String TotalNet, String TotalTax,
                         String TotalNetTotal, String TotalLineTotal,
                         String ItemName, String Code, String OrderLevel, String ExpirtDate,
                         String BatchNo, String Qty, String Bonus, String LineTotal,
                         String SalePrice, String AccName1, String AccName2,
                         String TotalQty, String TotalBonus
    ) {
        super();
        this.TotalBonus = TotalBonus;
        this.TotalQty = TotalQty;
        this.TotalLineTotal = TotalLineTotal;
        this.ItemName = ItemName;
        this.AccName1 = AccName1;
        this.AccName2 = AccName2;
        this.Code = Code;
        this.OrderLevel = OrderLevel;
        this.ExpirtDate = ExpirtDate;
        this.BatchNo = BatchNo;
        this.Qty = Qty;
        this.Bonus = Bonus;
        this.LineTotal = LineTotal;
        this.SalePrice = SalePrice;
        this.AllTotal = AllTotal;
        this.TotalDiscount = TotalDiscount;
        this.TotalNet = TotalNet;
        this.TotalTax = TotalTax;
        this.TotalNetTotal = TotalNetTotal;
        this.RowNumber = RowNumber;
        this.RowsCount = RowsCount;
        this.No = No;
        this.Serial = Serial;
        this.AccountName = AccountName;
        this.AccountNameA = AccountNameA;
        this.Date = Date;
        this.Time = Time;
        this.Total = Total;
        this.Discount = Discount;
        this.NetTotal = NetTotal;
        this.NetTAX = NetTAX;
        this.UserName = UserName;
        this.UserNameA = UserNameA;
        this.Branch = Branch;
        this.BranchA = BranchA;
        this.PayMode = PayMode;
        this.PayModeA = PayModeA;
    }

}
