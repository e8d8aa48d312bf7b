/*
 * Holds one item as offered by a store, with stock, costs, prices, bonuses, offers, cash discount
 * and image name. The full constructor copies its arguments onto fields and mirrors the two bonus
 * values into Offer1 and Offer2. Several numeric fields are left for callers to set directly.
 */
package com.evvino.Model;

import java.io.Serializable;

public class StoreItemModel implements Serializable {

    public String  ItemCount;
    public int RowNumber = 0;
    /**
     * Neither constructor sets Quantity, SalePrice3, Discount or Wholesale, so they stay 0.0 until
     * assigned.
     */
    public double Quantity, SalePrice3, Discount, Wholesale;
    public String Exp1, Exp2, Bonus1, Bonus2;
    public String OrderNo;
    public String StoreId;
    public String QtyStock;
    public String TotalAvg;
    public String TotalCost;
    public String TotalSale;
    public String ItemName;
    /**
     * SalePrice is a double while SalePrice2 and CostPrice are text, so only SalePrice can be used
     * in arithmetic without parsing.
     */
    public double SalePrice;
    public String CostPrice;
    public String Tax;
    public String AvgCost;
    public String Sochet;
    public String OrderLevel;
    public String ItemActive;
    public String SalePrice2;
    public String Notes;
    public String Code;
    public String Profit;
    public String AccountName;
    public String EngAccountName;
    /**
     * The constructor fills only Offer1 and Offer2; Offer3 to Offer7 keep "".
     */
    public String Offer1 = "";
    public String Offer2 = "";
    public String Offer3 = "";
    public String Offer4 = "";
    public String Offer5 = "";
    public String Offer6 = "";
    public String Offer7 = "";
    public String ItemId = "";
    public String CASHDISC;
    public String ImageName;

    public StoreItemModel() {

    }

    /**
     * Bonus1 and Bonus2 are stored twice, in their own fields and in Offer1 and Offer2, so code
     * reading either name sees the same values. cashDisc goes to CASHDISC and image to ImageName,
     * and ItemCount is never set here.
     */
    public StoreItemModel(int RowNumber, String StoreId, String OrderNo, String QtyStock,
                          String TotalAvg, String TotalCost,String TotalSale,
                          String ItemName, String CostPrice, String Tax,
                          String AvgCost, String Sochet, String OrderLevel, double SalePrice,
                          String ItemActive, String SalePrice2, String Notes,
                          String Code, String Profit, String AccountName, String EngAccountName,
                          String Exp1, String Exp2, String Bonus1, String Bonus2, String ItemId,
                          String cashDisc, String image) {
        super();
        this.RowNumber = RowNumber;
        this.Exp1 = Exp1;
        this.Exp2 = Exp2;
        this.Bonus1 = Bonus1;
        this.Bonus2 = Bonus2;
        this.Offer1 = Bonus1;
        this.Offer2 = Bonus2;
        this.AccountName = AccountName;
        this.EngAccountName = EngAccountName;
        this.OrderNo = OrderNo;
        this.StoreId = StoreId;
        this.QtyStock = QtyStock;
        this.TotalAvg = TotalAvg;
        this.TotalCost = TotalCost;
        this.TotalSale = TotalSale;
        this.ItemName = ItemName;
        this.SalePrice = SalePrice;
        this.CostPrice = CostPrice;
        this.Tax = Tax;
        this.AvgCost = AvgCost;
        this.Sochet = Sochet;
        this.OrderLevel = OrderLevel;
        this.ItemActive = ItemActive;
        this.SalePrice2 = SalePrice2;
        this.Notes = Notes;
        this.Code = Code;
        this.Profit = Profit;
        this.ItemId = ItemId;
        this.CASHDISC = cashDisc;
        this.ImageName = image;
    }
}
