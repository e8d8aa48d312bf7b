/*
 * Holds one row of an item listing, with stock, cost, sale price, profit and up to three expiry
 * and quantity pairs, all as public fields. The full constructor copies its arguments onto
 * same-named fields. The empty one leaves everything at its defaults for callers to fill field by
 * field.
 */
package com.evvino.Model;

import java.io.Serializable;

/**
 * Serializable, so instances can be passed whole through Java serialization; every field is a
 * String or an int.
 */
public class ItemModel implements Serializable {
    /**
     * Neither constructor sets this field, so it stays null unless assigned directly.
     */
    public String  ItemCount;

    public int RowNumber = 0;
    public String OrderNo;
    public String QtyStock;
    public String TotalAvg;
    public String TotalCost;
    public String TotalSale;
    public String ItemName;
    public String SalePrice;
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
    public String AccName1 = "";
    public String AccName2 = "";
    /**
     * The three Exp/QTY pairs start as "", so an item with fewer entries reads empty text rather
     * than null.
     */
    public String Exp1 = "";
    public String Exp2 = "";
    public String Exp3 = "";
    public String QTY1 = "";
    public String QTY2 = "";
    public String QTY3 = "";

    public ItemModel() {

    }

    /**
     * SalePrice comes after OrderLevel here, not after ItemName as in the field list, so callers
     * passing values by position must follow this parameter order.
     */
    public ItemModel(int RowNumber, String OrderNo, String QtyStock, String TotalAvg,
                     String TotalCost, String TotalSale, String ItemName,
                     String CostPrice, String Tax, String AvgCost, String Sochet, String OrderLevel,
                     String SalePrice, String ItemActive, String SalePrice2, String Notes,
                     String Code, String Profit, String AccName1, String AccName2,
                     String Exp1, String Exp2, String Exp3, String QTY1, String QTY2, String QTY3) {
        super();
        this.Exp1 = Exp1;
        this.Exp2 = Exp2;
        this.Exp3 = Exp3;
        this.QTY1 = QTY1;
        this.QTY2 = QTY2;
        this.QTY3 = QTY3;
        this.RowNumber = RowNumber;
        this.OrderNo = OrderNo;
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
        this.AccName1 = AccName1;
        this.AccName2 = AccName2;
    }
}
