/*
 * Holds one account statement row as display strings. The constructor copies the given values and
 * leaves Type_Id through PostedOnlineDate unset, so they stay null unless assigned later.
 */
package com.evvino.Model;

public class AccStatementModel {

	public int RowNumber;
	public String Date;
	public String Debit;
	public String Credit;
	public String No;
	public String Id;
	public String Balance;
	public String Ref_No;
	public String TypeName;
	public String TypeNameA;
	public String ItemCount;
	public String EndBalance;

	public String Type_Id;
	public String Trans_HDR_Id;
	public String CustomerId;
	public String CompanyId;
	public String Details;
	public String PostedOnlineDate;

	/**
	 * Parameter order differs from field order: the balance comes fifth, and sID and ItemCount
	 * come last.
	 */
	public AccStatementModel(int RowNumber
			, String sAcc_Date
			, String sAcc_Debit
			, String sAcc_Credit
			, String sAcc_Balance
			, String No
			, String Ref_No
			, String TypeName
			, String TypeNameA
			, String EndBalance
			,String sID,String ItemCount
	) {

		this.RowNumber = RowNumber;
		this.No = No;
		this.Date = sAcc_Date;
		// Only the exact text "0.000" is shortened to "0"; "0.00" passes through, and a null debit
		// or credit throws NullPointerException.
		this.Debit = sAcc_Debit.equals("0.000") ? "0" : sAcc_Debit;
		this.Credit = sAcc_Credit.equals("0.000") ? "0" : sAcc_Credit;

		this.Id = sID;
		this.Balance=sAcc_Balance;
		this.Ref_No = Ref_No;
		this.TypeName = TypeName;
		this.TypeNameA = TypeNameA;
		this.EndBalance = EndBalance;
		this.ItemCount =ItemCount;

	}

}
