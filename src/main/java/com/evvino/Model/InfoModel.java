/*
 * Plain holder of named text values, all starting as empty strings, with no behaviour of its own.
 */
package com.evvino.Model;

/**
 * Fields are public and mutable, and there is no constructor that takes values, so callers fill
 * them one by one.
 */
public class InfoModel {

    /**
     * Static, so one value is shared by every instance for the whole process; it keeps this dashed
     * pattern until something assigns it.
     */
    public static String LastUpdate="--/--/---- --:--:-- -";
    public String Invoices = "";
    public String Details = "";
    public String Purchases = "";
    public String Sales = "";
    public String Diff_SalesInvoicesCount = "";
    public String Diff_SalesDInvoicesCount = "";
    public String ReturnPurchase = "";
    public String Returnsales = "";
    public String Dispose = "";
    public String Init = "";
    public String Input = "";
    public String Output = "";

    public String D_Purchases = "";
    public String D_Sales = "";
    public String D_ReturnPurchase = "";
    public String D_Returnsales = "";
    public String D_Dispose = "";
    public String D_Init = "";
    public String D_Input = "";
    public String D_Output = "";


    public String Items = "";
    public String ItemQty = "";
    public String ItemCode = "";


    public String JournalHeader = "";
    public String JournalDetails = "";
    public String P_Cheques = "";
    public String R_Cheques = "";
    public String Transmony = "";

    public String Users = "";
    public String Receipt = "";
    public String Payment = "";

    public String Accounts = "";
    public String AccountStatementTrans = "";
    public String Descreptions = "";
    public String DRequest = "";

    public String Generics = "";
    public String Info = "";


    public String Inventory = "";



};
