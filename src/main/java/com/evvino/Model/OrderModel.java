/*
 * Holds one order header with customer, salesman, store, amounts and payment flags, and turns it
 * into SQL Server insert text. FilltoPost reads this object's fields and a list of
 * OrderDetailModel lines. It writes one tblOrders insert into StrInsert1 and one tblOrdersDetails
 * insert per line into StrInsert2, then passes all ten StrInsert fields through
 * Constant.RemoveArabicNumbers. Callers fill the header fields first and read the StrInsert fields
 * afterwards. The two full constructors set different subsets, so any field left unset goes out
 * with its default.
 */
package com.evvino.Model;

import com.evvino.data.Constant;

import java.util.ArrayList;

public class OrderModel {

    /**
     * Defaults are 0 and "", so values that no constructor or caller sets go into the insert as 0
     * or empty text.
     */
    public double AllTotal = 0;
    public int RowsCount = 0;
    public int Id = 0;
    /**
     * The first full constructor stores this field, but FilltoPost writes its own Actionstate
     * argument, not this field.
     */
    public int Actionstate = 0;
    public int RowNumber = 0;
    public int CustId = 0;
    public String CustName = "";
    public String CustCode = "";
    public String Code = "";
    public String OrderLocation = "";
    public String Note = "";
    public String Date = "";
    public String Status = "";
    public String Salesman = "";
    public double Amount = 0;
    public double Tax = 0;
    public double Total = 0;
    public double Bonus = 0;
    public double Rest = 0;
    public int StoreId = 0;
    public double CashPayment = 0;
    public int SalesmanId = 0;
    public String SalesmanCode = "";
    public String StatusDate = "";
    public String StoreName = "";
    public String StoreNameA = "";
    /**
     * Written into the order insert and repeated in every detail insert built from this order.
     */
    public String Id_CustId_SalesmanId = "";
    /**
     * The StrInsert fields hold generated SQL text; FilltoPost resets all ten and fills only
     * StrInsert1 and StrInsert2.
     */
    public String StrInsert1 = "";
    public String StrInsert2 = "";
    public String StrInsert3 = "";
    public String StrInsert4 = "";
    public String StrInsert5 = "";
    public String StrInsert6 = "";
    public String StrInsert7 = "";
    public String StrInsert8 = "";
    public String StrInsert9 = "";
    public String StrInsert10 = "";

    public int IsReserve = 0;
    public int IsCash = 0;
    public double InvoiceDiscount = 0;

    public int WithTax = 0;
    public int PayMode = 0;
    public int InvWholesale = 0;
    public String InventoryName = "";
    public int InventoryId = 0;

    public OrderModel() {

    }

    /**
     * Sets the listing fields RowsCount, AllTotal, CashPayment, Rest, StoreId, StoreName and
     * IsCash. Code, OrderLocation, the StrInsert fields, InvWholesale and the inventory fields
     * keep their defaults.
     */
    public OrderModel(int Id, int Actionstate, int RowNumber, int CustId, String CustName,
                      String CustCode, String Note, String Date, String Status, String Salesman,
                      double Amount,double Tax,double Total,double Bonus,
                      int SalesmanId, String SalesmanCode, String StatusDate,
                      String Id_CustId_SalesmanId, int IsReserve, double InvoiceDiscount,
                      int WithTax, int PayMode, int RowsCount,
                      double AllTotal, double CashPayment, double Rest, int StoreId,
                      String StoreName, String StoreNameA, int IsCash) {
        super();
        this.IsCash = IsCash;
        this.RowsCount = RowsCount;
        this.Actionstate = Actionstate;
        this.StoreName = StoreName;
        this.StoreNameA = StoreNameA;
        this.AllTotal = AllTotal;
        this.CashPayment = CashPayment;
        this.Rest = Rest;
        this.Id = Id;
        this.RowNumber = RowNumber;
        this.CustId = CustId;
        this.CustName = CustName;
        this.CustCode = CustCode;
        this.Note = Note;
        this.Date = Date;
        this.Status = Status;
        this.Salesman = Salesman;
        this.Amount = Amount;
        this.Tax = Tax;
        this.Total = Total;
        this.Bonus = Bonus;
        this.SalesmanId = SalesmanId;
        this.SalesmanCode = SalesmanCode;
        this.StatusDate = StatusDate;
        this.IsReserve = IsReserve;
        this.InvoiceDiscount = InvoiceDiscount;
        this.Id_CustId_SalesmanId = Id_CustId_SalesmanId;
        this.WithTax = WithTax;
        this.PayMode = PayMode;
        this.StoreId = StoreId;
    }

    /**
     * Sets the StrInsert fields, InvWholesale and the inventory fields. StoreId, IsCash,
     * CashPayment and Rest stay 0, and FilltoPost writes them as 0 unless they are assigned
     * afterwards.
     */
    public OrderModel(int Id, int CustId, String CustName, String CustCode,
                      String Code, String OrderLocation, String Note, String Date,
                      String Status, String Salesman,
                      double Amount, double Tax, double Total, double Bonus,
                      int SalesmanId, String SalesmanCode, String StatusDate,
                      String StrInsert1,
                      String Id_CustId_SalesmanId,
                      String StrInsert2, String StrInsert3, String StrInsert4, String StrInsert5,
                      String StrInsert6, String StrInsert7, String StrInsert8, String StrInsert9,
                      String StrInsert10,
                      int IsReserve, double InvoiceDiscount,
                      int WithTax, int PayMode, int InvWholesale,
                      String InventoryName, int InventoryId) {
        super();
        this.Id = Id;
        this.CustId = CustId;
        this.CustName = CustName;
        this.CustCode = CustCode;
        this.Code = Code;
        this.OrderLocation = OrderLocation;
        this.Note = Note;
        this.Date = Date;
        this.Status = Status;
        this.Salesman = Salesman;
        this.Amount = Amount;
        this.Tax = Tax;
        this.Total = Total;
        this.Bonus = Bonus;
        this.SalesmanId = SalesmanId;
        this.SalesmanCode = SalesmanCode;
        this.StatusDate = StatusDate;
        this.StrInsert1 = StrInsert1;
        this.StrInsert2 = StrInsert2;
        this.StrInsert3 = StrInsert3;
        this.StrInsert4 = StrInsert4;
        this.StrInsert5 = StrInsert5;
        this.StrInsert6 = StrInsert6;
        this.StrInsert7 = StrInsert7;
        this.StrInsert8 = StrInsert8;
        this.StrInsert9 = StrInsert9;
        this.StrInsert10 = StrInsert10;
        this.IsReserve = IsReserve;
        this.InvoiceDiscount = InvoiceDiscount;
        this.Id_CustId_SalesmanId = Id_CustId_SalesmanId;
        this.WithTax = WithTax;
        this.PayMode = PayMode;
        this.InvWholesale = InvWholesale;
        this.InventoryName = InventoryName;
        this.InventoryId = InventoryId;
    }

    // Doubles single quotes so free text stays inside its SQL string literal
    private static String escapeSql(String value){
        // A null argument returns null, which string concatenation then writes as the text null
        // inside the quotes. Otherwise each quote is doubled, so it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the insert text from the current field values but does not run it; the Actionstate
     * argument, not the field, goes into the Actionstate column.
     */
    public void FilltoPost(ArrayList<OrderDetailModel> ArrOrderDetail, int Actionstate){

        // All ten strings are cleared first because StrInsert2 is built with +=, so a second call
        // would otherwise append to the previous call's detail inserts.
        StrInsert1 = "";    StrInsert2 = "";    StrInsert3 = "";
        StrInsert4 = "";    StrInsert5 = "";    StrInsert6 = "";
        StrInsert7 = "";    StrInsert8 = "";    StrInsert9 = "";
        StrInsert10 = "";

        // The column list names thirty-two columns, and VALUES must match it position by position.
        // CustId, SalesmanId, Tax, Total and Bonus are written inside quotes, while Id, StoreId,
        // Amount, the flags and the trailing amounts are not. CustName has its quotes removed
        // rather than doubled, so it's is stored as its. The no column always gets 0, and
        // InvoiceDiscount fills both InvDiscount and InvoiceDiscount. Doubles appear in
        // Double.toString form, such as 12.5 or 3.0.
        StrInsert1 = " INSERT INTO [dbo].[tblOrders] "
                + " ([Id],[StoreId],[Id_CustId_SalesmanId],[CustId],[CustName],[CustCode],[Code],[OrderLocation],[Note],"
                + "[Date],[Status],[Salesman],[SalesmanId],[SalesmanCode],[Amount],[Tax],[Total],[Bonus],[StatusDate],"
                + "[no],[Actionstate],[IsReserve],[InvDiscount],[WithTax],[InvWholesale],[InvoiceDiscount],[iscash],[PayMode],"
                + "[InventoryName],[InventoryId],[CashPayment],[Rest]) "
                + "VALUES(" + this.Id + ","
                + this.StoreId + ","
                + "'" + escapeSql(this.Id_CustId_SalesmanId) + "',"
                + "'" + this.CustId + "',"
                + "N'" + this.CustName.replace("'", "") + "',"
                + "'" + escapeSql(this.CustCode) + "',"
                + "'" + escapeSql(this.Code) + "',"
                + "'" + escapeSql(this.OrderLocation) + "',"
                + "N'" + escapeSql(this.Note) + "',"
                + "'" + escapeSql(this.Date) + "',"
                + "'" + escapeSql(this.Status) + "',"
                + "N'" + escapeSql(this.Salesman) + "',"
                + "'" + this.SalesmanId + "',"
                + "'" + escapeSql(this.SalesmanCode) + "',"
                + "" + this.Amount + ","
                + "'" + this.Tax + "',"
                + "'" + this.Total + "',"
                + "'" + this.Bonus + "',"
                + "'" + escapeSql(this.StatusDate) + "',"
                + "" + "0" + ","
                + "" + Actionstate + ","
                + "" + this.IsReserve + ","
                + this.InvoiceDiscount
                + ", " + this.WithTax
                + ", " + this.InvWholesale
                + ", " + this.InvoiceDiscount
                + ", " + this.IsCash
                + ", " + this.PayMode
                + ", N'" + escapeSql(this.InventoryName) + "'"
                + ", " + this.InventoryId
                + ", " + this.CashPayment
                + ", " + this.Rest
                + " )";

        // With an empty list StrInsert2 stays empty, so only the header insert is produced.
        if( ArrOrderDetail.size() > 0 ){
            // Detail inserts carry no column list, so the sixteen values must follow the table's
            // own column order. StoreId and Id_CustId_SalesmanId come from this order, and every
            // other value comes from the line, appended in list order.
            for( OrderDetailModel s:ArrOrderDetail)
            {
                StrInsert2 += "INSERT INTO  [dbo].[tblOrdersDetails] VALUES("
                        + s.Id   +","
                        + this.StoreId   +","
                        + "'" + escapeSql(this.Id_CustId_SalesmanId) + "'" +","
                        + "" + s.OrdersId   +","
                        + "" + s.ItemId   +","
                        + "N'" + escapeSql(s.ItemName)  + "',"
                        + "'" + escapeSql(s.ItemCode)  + "',"
                        + "" + s.Quantity   +","
                        + "" + s.Price   +","
                        + "" + s.Tax   +","
                        + "" + s.Bonus   +","
                        + "" + s.Discount   +","
                        + "" + s.RecordTotal   +","
                        + "'" + escapeSql(s.Offer1) +"',"
                        + "'" + escapeSql(s.Offer2) +"',"
                        + "'" + escapeSql(s.Offer3) +"'"
                        + ")";
            }
        }

        // Each string passes through Constant.RemoveArabicNumbers only once it is complete, so the
        // whole SQL text, names and notes included, goes through it; StrInsert3 to StrInsert10 are
        // still empty at this point.
        StrInsert1 = Constant.RemoveArabicNumbers(StrInsert1);
        StrInsert2 = Constant.RemoveArabicNumbers(StrInsert2);
        StrInsert3 = Constant.RemoveArabicNumbers(StrInsert3);
        StrInsert4 = Constant.RemoveArabicNumbers(StrInsert4);
        StrInsert5 = Constant.RemoveArabicNumbers(StrInsert5);
        StrInsert6 = Constant.RemoveArabicNumbers(StrInsert6);
        StrInsert7 = Constant.RemoveArabicNumbers(StrInsert7);
        StrInsert8 = Constant.RemoveArabicNumbers(StrInsert8);
        StrInsert9 = Constant.RemoveArabicNumbers(StrInsert9);
        StrInsert10 = Constant.RemoveArabicNumbers(StrInsert10);
    }
}
