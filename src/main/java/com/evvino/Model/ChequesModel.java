/*
 * Holds one cheque row as strings, together with Selected* values that come only from field
 * defaults and the no-argument constructor.
 */
package com.evvino.Model;

import com.evvino.data.Constant;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChequesModel {

    public int RowNumber; 
    public String RowsCount ;
    public String Date; 
    public String AllTotal; 
    public String CustomerNameA; 
    public String CustomerName; 
    public String BankNameA; 
    public String BankName; 
    public String StateName; 
    public String StateNameA; 
    public String OrderNo ;
    public String ChequeNo; 
    public String Amount; 
    public String UserOrders;
    public String BankOrders;
    public String ChequeDate;
    public String ChequeState;
    public String CustomerOrders;
    public String VoucherOrders;
    public String Orders;

	public String SelectedTypeId="1";
	public String SelectedStateId="-1";
	public String SelectedDateFrom="2000/01/01";
	public String SelectedDateTo="2020/01/01";
	public String SelectedStateName="";


	/**
	 * Builds a yyyy/MM/dd range: the start is yesterday, and each date is passed through
	 * Constant.RemoveArabicNumbers before it is stored.
	 */
	public ChequesModel()
	{
		Calendar now = Calendar.getInstance();
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

		now.add(Calendar.DAY_OF_MONTH, -1);
		SelectedDateFrom=Constant.RemoveArabicNumbers(dateFormat.format(now.getTime()));

		// The calendar was already moved back one day, so this end date lands 364 days after
		// today, not 365.
		now.add(Calendar.DAY_OF_MONTH, 365);
		SelectedDateTo=Constant.RemoveArabicNumbers(dateFormat.format(now.getTime()));

	}

    /**
     * Arguments come in a different order from the fields, with the total before the date.
     * UserOrders through Orders and ChequeDate are left null, and the Selected* values keep their
     * literal defaults.
     */
    public ChequesModel(int sRowNumber,String sRowsCount,String sAllTotal,String sDate
            , String sCustomerNameA, String sCustomerName,String sBankNameA,String sBankName,String sStateName,String sStateNameA
            ,String sOrderNo,String sChequeNo,String sAmount
    )
    {
        this.RowNumber=sRowNumber;
        this.RowsCount = sRowsCount;
        this.Date = sDate;
        this.AllTotal = sAllTotal;
        this.CustomerNameA = sCustomerNameA;
        this.CustomerName = sCustomerName;
        this.BankNameA = sBankNameA;
        this.BankName = sBankName;
        this.StateName = sStateName;
        this.StateNameA = sStateNameA;
        this.OrderNo = sOrderNo;
        this.ChequeNo = sChequeNo;
		this.Amount = sAmount;

    }
}
