/*
 * Serializable branch record of a customer. The no-argument constructor leaves BranchId "0" and
 * single-space names, which CustomerModel's list helpers treat as blank.
 */
package com.evvino.Model;

import java.io.Serializable;

public class BranchModel implements Serializable
{

	public String BranchId = "0";
	public String CustomerId ;
	public String BranchNameA = " ";
	public String BranchName = " ";

	public String Address;
	public String Tel1;
	public String ContactName;
	public String SmartSysBranchOrder;
	/**
	 * CustomerModel counts an entry as a main branch, and lists it as one, only when this is 0.
	 */
	public int    IsNotBranch;

	public String CustomerName = "";

	public String CustomerNameA = "";

	public BranchModel()
	{

	}
	/**
	 * CustomerName and CustomerNameA are not set here and keep their empty defaults.
	 */
	public BranchModel(String branchId,String branchNameA,String branchName
	,String Address,String Tel1,String ContactName,String SmartSysBranchOrder
			,String CustomerId,int IsNotBranch)
	{
		this.BranchId = branchId;
		this.CustomerId = CustomerId;
		this.BranchNameA = branchNameA;
		this.BranchName = branchName;
		this.Address = Address;
		this.Tel1 = Tel1;
		this.ContactName = ContactName;
		this.SmartSysBranchOrder = SmartSysBranchOrder;
		this.IsNotBranch = IsNotBranch;

	}
}
