/*
 * Serializable customer profile with contact fields that default to empty strings, plus its branch
 * list. Helpers build filtered branch lists, give display names in the current language, look up a
 * branch's order number and count main branches.
 */
package com.evvino.Model;

import com.evvino.data.Constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerModel implements Serializable {


    public String LogoName = "";
    public String CustomerId = "";

    public String CustomerName = "";
    public String CustomerNameA = "";
    public String UserFullName = "";
    public String UserFullNameA = "";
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

    public String EndDateMobileContract = "--/--/----";
    public String APIDomain = "";
    public String DBconn = "";

    public boolean IsSelected;




    /**
     * ListBranches is the source for all branch helpers below; ListBranchesName is not read by
     * them.
     */
    public List<BranchModel> ListBranches = new ArrayList<>();
    public List<String> ListBranchesName = new ArrayList<>();

    // CONSTRUCTION METHOD
    public CustomerModel() {
        IsSelected=false;
    }

    /**
     * Returns a new list of branches whose trimmed English name is not blank, optionally led by an
     * empty BranchModel as the first entry; ListBranches itself is not changed.
     */
    public List<BranchModel> getBranches(boolean isFirst) {
        List<BranchModel> ListBranchesTmp = new ArrayList<>();

        if(isFirst)
        {
            ListBranchesTmp.add(new BranchModel());
        }
        for (int i=0;i< ListBranches.size();i++)
        {
            if (!ListBranches.get(i).BranchName.trim().equals("")) {
                ListBranchesTmp.add(ListBranches.get(i));

            }
        }
        return  ListBranchesTmp;
    }
    /**
     * The optional leading entry is an all-branches label in Arabic or English, chosen by
     * Constant.isArabic. Entries are filtered on the English name even when the Arabic name is
     * returned, and isMainBranch keeps only those with IsNotBranch == 0.
     */
    public List<String> getBranchesName(boolean isFirst,boolean isMainBranch) {
        List<String> ListBranchesNameTmp = new ArrayList<>();

        if(isFirst) {
            if(Constant.isArabic)
            {
                ListBranchesNameTmp.add("كل الفروع");
            }
            else
            {
                ListBranchesNameTmp.add("All branches");
            }
        }
        for (int i=0;i< ListBranches.size();i++)
        {
            if (!ListBranches.get(i).BranchName.trim().equals("")) {
                if((isMainBranch && ListBranches.get(i).IsNotBranch==0) ||
                        (!isMainBranch))
                {

                    if(Constant.isArabic)
                    {
                        ListBranchesNameTmp.add(ListBranches.get(i).BranchNameA);
                    }
                    else
                    {
                        ListBranchesNameTmp.add(ListBranches.get(i).BranchName);
                    }
                }
            }
        }
        return  ListBranchesNameTmp;
    }

    /**
     * Returns "0" for an empty name or an empty branch list, and "-1" when nothing matches.
     * Otherwise it returns SmartSysBranchOrder of the first branch whose trimmed English or Arabic
     * name equals the argument; the argument itself is not trimmed.
     */
    public String getBranchesSmartOrderNo(String BranchName) {
        if(BranchName.isEmpty())
            return "0";
        if(ListBranches.size()<=0)
            return "0";

        String SmartOrder="-1";
        for (int i=0;i< ListBranches.size();i++)
        {
            if (ListBranches.get(i).BranchName.trim().equals(BranchName) || ListBranches.get(i).BranchNameA.trim().equals(BranchName)) {
                SmartOrder=ListBranches.get(i).SmartSysBranchOrder;
                break;
            }
        }
        return SmartOrder;
    }

    /**
     * Counts entries with IsNotBranch == 0, including those with blank names that the list helpers
     * skip.
     */
    public int getBranchesCount() {
        List<String> ListBranchesNameTmp = new ArrayList<>();
        int cntBranchCount = 0 ;
            for (int i=0;i< ListBranches.size();i++)
            {
                if (ListBranches.get(i).IsNotBranch==0) {
                    cntBranchCount+=1;
                }
            }
            return cntBranchCount;
    }
}
