/*
 * Holds one row of an item request listing: name, code, available stock and order number as text,
 * plus a row number.
 */
package com.evvino.Model;

import java.io.Serializable;

public class RequestModel implements Serializable {
    public String  ItemCount;
    public int RowNumber = 0;
    public String OrderNo;
    public String ItemName;
    public String AvailableStock;
    public String Code;

    public RequestModel() {

    }

    /**
     * Sets all six fields; ItemCount is the last argument even though it is declared first.
     */
    public RequestModel(int RowNumber, String OrderNo, String ItemName, String AvailableStock, String Code,
                        String ItemCount) {
        this.RowNumber = RowNumber;
        this.OrderNo = OrderNo;
        this.ItemName = ItemName;
        this.AvailableStock = AvailableStock;
        this.Code = Code;
        this.ItemCount = ItemCount;
    }
}
