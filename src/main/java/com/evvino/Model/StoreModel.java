/*
 * Holds one store's contact details, capability flags, item count and connection settings. It also
 * provides text-shortening helpers for the store name in both languages. The constructor fills the
 * listing and contact fields. The location, contract, connection, sort and list-date fields keep
 * their defaults unless callers assign them.
 */
package com.evvino.Model;

import java.io.Serializable;

public class StoreModel implements Serializable {

    public String RowNumber = "";
    public int StoreId = 0;
    /**
     * CanMakeOrder and CanViewItems are ints set through the constructor, not booleans.
     */
    public int CanMakeOrder = 0;
    public int CanViewItems = 0;
    public int StoreItemsCount = 0;
    public String StoreName = "";
    public String StoreNameA = "";
    public String CountryName = "";
    public String CountryNameA = "";
    public String CityName = "";
    public String CityNameA = "";
    public String Address1 = "";
    public String Address2 = "";
    public String Tel1 = "";
    public String Tel2 = "";
    public String Fax = "";
    public String Email = "";
    public String Website = "";
    public String ContactName = "";
    public String ContactPhone = "";
    /**
     * Placeholder text that stays until a real contract end date is assigned.
     */
    public String EndDateMobileContract = "--/--/----";
    public String APIDomain = "";
    public String DBconn = "";
    public String RowsCount = "";
    public String Logo = "";
    public String Sort = "";

    public String ListDate = "2019/06/30";

    public StoreModel() {

    }

    public StoreModel(String RowNumber, String RowsCount, int StoreId,
                      String StoreName, String StoreNameA,
                      String Address1, String Address2,
                      String Tel1, String Tel2, String Fax, String Email,
                      String Website, String ContactName,
                      String ContactPhone, String Logo,
                      int CanMakeOrder,
                      int CanViewItems,
                      int StoreItemsCount) {
        super();
        this.RowNumber = RowNumber;
        this.RowsCount = RowsCount;
        this.StoreId = StoreId;
        this.StoreName = StoreName;
        this.StoreNameA = StoreNameA;
        this.Address1 = Address1;
        this.Address2 = Address2;
        this.Tel1 = Tel1;
        this.Tel2 = Tel2;
        this.Fax = Fax;
        this.Email = Email;
        this.Website = Website;
        this.ContactName = ContactName;
        this.ContactPhone = ContactPhone;
        this.Logo = Logo;
        this.CanMakeOrder = CanMakeOrder;
        this.CanViewItems = CanViewItems;
        this.StoreItemsCount = StoreItemsCount;
    }

    /**
     * Names longer than 35 characters are cut to their first 34 and given a "  ..." suffix, so a
     * 40-character name becomes 39 characters; a name of exactly 35 is returned unchanged.
     */
    public String getShortName(){
        String name = StoreName;

        if (name.length() > 35)
            name = StoreName.substring(0,34) + "  ...";

        return name;
    }

    /**
     * Applies the same rule to StoreNameA and reads the field as it is, so it needs a non-null
     * name, which the "" default provides.
     */
    public String getShortNameA(){
        String name = StoreNameA;

        if (name.length() > 35)
            name = StoreNameA.substring(0,34) + "  ...";

        return name;
    }

}
