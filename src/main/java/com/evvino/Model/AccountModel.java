/*
 * Serializable account record. Most fields default to "0" or a single space so that unsupplied
 * values show as zero or blank. AccountName, EngAccountname and RowsCount stay null with the
 * no-argument constructor.
 */
package com.evvino.Model;

import java.io.Serializable;

public class AccountModel implements Serializable
{

	public int RowNumber = 0;
	public String OrderNo = "0";
	public String AccountName;

	public String EngAccountname;
	public String PartentOrders = "0";
	public String AccountLevel = "0";
	public String Code = " ";
	public String AccountCode = " ";
	public String Disc = " ";
	public String AccountType = "0";
	public String AccountNo = "0";
	public String Phone1 = " ";
	public String Balance = "0";
	public String RowsCount;
	public String InitDebit = "0";
	public String InitCredit = "0";

	public AccountModel()
	{

	}
	/**
	 * Short form that sets only the row number, order number, the two names and RowsCount, leaving
	 * the rest at their defaults.
	 */
	public AccountModel(int RowNumber,String OrderNo,String AccountName
	,String EngAccountname,String RowsCount)
	{
		this.RowNumber = RowNumber;
		this.OrderNo = OrderNo;
		this.AccountName = AccountName;
		this.EngAccountname = EngAccountname;
		this.RowsCount = RowsCount;
	}

	/**
	 * Full form that sets every field except Code, which keeps its single-space default.
	 */
	public AccountModel(int RowNumber,String OrderNo,String AccountName
			,String EngAccountname,String PartentOrders,String AccountLevel,String AccountCode,String Disc
			,String AccountType,String AccountNo,String Phone1,String Balance,String RowsCount
			,String InitDebit,String InitCredit)
	{
		this.RowNumber = RowNumber;
		this.OrderNo = OrderNo;
		this.AccountName = AccountName;
		this.EngAccountname = EngAccountname;
		this.PartentOrders = PartentOrders;
		this.AccountLevel = AccountLevel;
		this.AccountCode = AccountCode;
		this.Disc = Disc;
		this.AccountType = AccountType;
		this.AccountNo = AccountNo;
		this.Phone1 = Phone1;
		this.Balance = Balance;
		this.RowsCount = RowsCount;
		this.InitCredit=InitCredit;
		this.InitDebit=InitDebit;
	}


}
