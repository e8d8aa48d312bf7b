/*
 * Holds one line of an order: item, quantity, prices, tax, bonus, discount, line total and up to
 * seven offer strings. Three overloaded constructors fill different subsets of these fields.
 * OrderModel.FilltoPost turns each line into one tblOrdersDetails insert. It uses only Id,
 * OrdersId, ItemId, the item name and code, the numeric amounts and Offer1 to Offer3.
 */
package com.evvino.Model;

public class OrderDetailModel {

    public int Id;
    public int OrdersId;
    public int ItemId;
    public String ItemName;
    public String ItemCode;
    public double Quantity;
    /**
     * Only the last constructor sets OrginalPrice; the others leave it at 0.0.
     */
    public double OrginalPrice;
    public double Price;
    public double Tax;
    public double Bonus;
    public double Discount;
    public double RecordTotal;
    /**
     * Offers start as "", so a line built with the empty constructor yields empty quoted values in
     * the detail insert.
     */
    public String Offer1 = "";
    public String Offer2 = "";
    public String Offer3 = "";
    public String Offer4 = "";
    public String Offer5 = "";
    public String Offer6 = "";
    public String Offer7 = "";

    /**
     * Only the first full constructor sets WithTax, PayMode and InvWholesale, and the detail
     * insert does not write them.
     */
    public int WithTax;
    public int PayMode;
    public int InvWholesale;


    public OrderDetailModel(){

    }

    /**
     * Sets the tax, pay-mode and wholesale flags and the first three offers; Offer4 to Offer7 keep
     * "" and OrginalPrice stays 0.0.
     */
    public OrderDetailModel(int Id, int OrdersId, int ItemId, String ItemName, String ItemCode,
                            double Quantity, double Price, double Tax, double Bonus, double Discount,
                            double RecordTotal,  int WithTax, int PayMode, int InvWholesale,
                            String Offer1, String Offer2, String Offer3){
        super();
        this.Id = Id;
        this.OrdersId = OrdersId;
        this.ItemId = ItemId;
        this.ItemName = ItemName;
        this.ItemCode = ItemCode;
        this.Quantity = Quantity;
        this.Price = Price;
        this.Tax = Tax;
        this.Bonus = Bonus;
        this.Discount = Discount;
        this.RecordTotal = RecordTotal;
        this.WithTax = WithTax;
        this.PayMode = PayMode;
        this.InvWholesale = InvWholesale;
        this.Offer1 = Offer1;
        this.Offer2 = Offer2;
        this.Offer3 = Offer3;
    }

    /**
     * This constructor is package-private, so only code in com.evvino.Model can call it. It fills
     * all seven offers but leaves the three int flags at 0.
     */
    OrderDetailModel(int Id, int OrdersId, int ItemId, String ItemName, String ItemCode,
                     double Quantity, double Price, double Tax, double Bonus, double Discount,
                     double RecordTotal,
                     String Offer1, String Offer2, String Offer3,
                     String Offer4, String Offer5, String Offer6, String Offer7){
        super();
        this.Id = Id;
        this.OrdersId = OrdersId;
        this.ItemId = ItemId;
        this.ItemName = ItemName;
        this.ItemCode = ItemCode;
        this.Quantity = Quantity;
        this.Price = Price;
        this.Tax = Tax;
        this.Bonus = Bonus;
        this.Discount = Discount;
        this.RecordTotal = RecordTotal;
        this.Offer1 = Offer1;
        this.Offer2 = Offer2;
        this.Offer3 = Offer3;
        this.Offer4 = Offer4;
        this.Offer5 = Offer5;
        this.Offer6 = Offer6;
        this.Offer7 = Offer7;
    }

    /**
     * Fills the same fields as the package-private overload, plus OrginalPrice as the last
     * argument, and it is public.
     */
    public OrderDetailModel(int Id, int OrdersId, int ItemId, String ItemName, String ItemCode,
                            double Quantity, double Price, double Tax, double Bonus, double Discount,
                            double RecordTotal,
                            String Offer1, String Offer2, String Offer3,
                            String Offer4, String Offer5, String Offer6, String Offer7, double OrginalPrice
    ){
        super();
        this.Id = Id;
        this.OrdersId = OrdersId;
        this.ItemId = ItemId;
        this.ItemName = ItemName;
        this.ItemCode = ItemCode;
        this.Quantity = Quantity;
        this.Price = Price;
        this.Tax = Tax;
        this.Bonus = Bonus;
        this.Discount = Discount;
        this.RecordTotal = RecordTotal;
        this.Offer1 = Offer1;
        this.Offer2 = Offer2;
        this.Offer3 = Offer3;
        this.Offer4 = Offer4;
        this.Offer5 = Offer5;
        this.Offer6 = Offer6;
        this.Offer7 = Offer7;
        this.OrginalPrice = OrginalPrice;
    }
}
