/*
 * Holds app-wide state as public static fields that any caller in the process can read and
 * overwrite: the session user, language flags, cash and cheque totals, selected models, and cached
 * lists of users, customers and branches. It also has small helpers. getBranches, getUsers,
 * getUserOrderNo and the selected-customer methods only scan ListCustomers and ListUsers, so those
 * lists must be filled first. Language and account values are read from, or written to, the
 * "AppAgent" SharedPreferences file. Rounding, numeric checks and digit conversion are pure
 * functions, and nothing here is synchronized.
 */
package com.evvino.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.evvino.Model.AdvertiseModel;
import com.evvino.Model.BranchModel;
import com.evvino.Model.ChequesModel;
import com.evvino.Model.CustomerModel;
import com.evvino.Model.InfoModel;
import com.evvino.Model.InvoicesModel;
import com.evvino.Model.ItemModel;
import com.evvino.Model.NewsModel;
import com.evvino.Model.OrderModel;
import com.evvino.Model.StoreModel;
import com.evvino.Model.UserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Constant {

    public static boolean runFirstOne = true;
    public static String InterfaceLang = "";
    public static boolean isArabic = false;
    public static String NewToken = "";
    public static double Initial_Cash = 0, Total_Credit = 0, Total_Cash = 0, Total_Card = 0;

    /**
     * Five fixed cheque slots, each made of an amount plus two strings, all starting as zero or
     * empty.
     */
    public static double ChequeAmount1 = 0, ChequeAmount2 = 0, ChequeAmount3 = 0, ChequeAmount4 = 0, ChequeAmount5 = 0;
    public static String ChequeDT1 = "", ChequeDate1 = "";
    public static String ChequeDT2 = "", ChequeDate2 = "";
    public static String ChequeDT3 = "", ChequeDate3 = "";
    public static String ChequeDT4 = "", ChequeDate4 = "";
    public static String ChequeDT5 = "", ChequeDate5 = "";

    /**
     * These start as default-constructed objects rather than null, so callers reading them before
     * any assignment get an empty model.
     */
    public static InvoicesModel objInvoicesModelSearch = new InvoicesModel();
    public static ChequesModel objChequesModelSearch = new ChequesModel();
    public static NewsModel NewsModelSelected = new NewsModel();
    public static AdvertiseModel AdvertiseModelSelected = new AdvertiseModel();
    public static AdvertiseModel ObjAdvertiseModel_First = new AdvertiseModel();

    public static StoreModel StoreModelSelected = new StoreModel();
    public static String StoreItemSelectedCashList = "0";
    public static int StoreItemSelectedOrderCash = 0;

    public static StoreModel ObjStoreModel_First = new StoreModel();
    public static OrderModel ObjOrderModelSelected = new OrderModel();

    public static InfoModel Info = new InfoModel();
    public static boolean IsLoadedBranches = false;

    public static String UserId = "0";
    public static String UserName = "";

    public static String USER_TYPE_Id = "";
    public static String AccountName = "";

    public static int SelectedFragmentIndex = 0;
    public static String SelectedDashboardBranchId = "-1";

    public static int IsLoaded = 0;
    public static String NewAdvertiseCount = "";
    public static int IsAdvertiseOpend = 0;
    public static String IsAdvertiseId = "-1";

    public static List<UserModel> ListUsers = new ArrayList<>();
    public static int UsersCount = 0;
    public static int ClientCount = 0;

    public static List<CustomerModel> ListCustomers = new ArrayList<>();
    public static List<BranchModel> ListBranches = new ArrayList<>();
    public static List<ItemModel> ListItems = new ArrayList<>();
    public static List<String> ListBranchesName = new ArrayList<String>();
    public static List<String> ListUsersName = new ArrayList<String>();

    public static String SelectedItemName = "";

    public static int UsePharmacyFunctions = 0;
    public static int UseStoreFunctions = 0;

    /**
     * Unlike the other fields, these two are reached only through the getters and setters below.
     */
    private static String SelectedOrderId = "";
    private static int SelectedStoreId = 0;

    /**
     * Math.round rounds halves toward positive infinity, so 3.14159 gives 314.159, then 314, then
     * 3.14, while -0.125 gives -12.5, then -12, then -0.12.
     */
    public static double roundTwoDecimals(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /**
     * Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3", "NaN" and
     * "Infinity", so all of these return true. A null argument throws NullPointerException, which
     * is not caught here.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * A null context short-circuits to false before getSystemService. A network that is still
     * connecting also counts as available.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx == null)
            return false;

        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Flattens every customer's branches in list order into a new list holding the same
     * BranchModel objects. Branches whose name is blank after trimming are skipped.
     */
    public static List<BranchModel> getBranches() {
        List<BranchModel> lst = new ArrayList<>();
        for (int i = 0; i < Constant.ListCustomers.size(); i++) {
            for (int j = 0; j < Constant.ListCustomers.get(i).ListBranches.size(); j++) {
                if (!Constant.ListCustomers.get(i).ListBranches.get(j).BranchName.trim().equals("")) {
                    lst.add(Constant.ListCustomers.get(i).ListBranches.get(j));
                }
            }
        }

        return lst;
    }

    /**
     * Returns a new list of the same UserModel objects, in order, leaving out users whose trimmed
     * UserName is empty.
     */
    public static List<UserModel> getUsers() {
        List<UserModel> lst = new ArrayList<>();
        for (int i = 0; i < Constant.ListUsers.size(); i++) {
            if (!Constant.ListUsers.get(i).UserName.trim().equals("")) {
                lst.add(Constant.ListUsers.get(i));
            }
        }

        return lst;
    }

    public static String getUserOrderNo(String UserName) {
        String OrderNo = "-1";

        // A name of only spaces returns before the loop runs, and a null name throws here.
        if (UserName.trim().equals("")) {
            return OrderNo;
        } else {

            for (int i = 0; i < Constant.ListUsers.size(); i++) {
                // The stored English or Arabic name is trimmed but the argument is not. The first
                // match wins, and "-1" means blank or not found.
                if (Constant.ListUsers.get(i).UserName.trim().equals(UserName) || Constant.ListUsers.get(i).UserNameA.trim().equals(UserName)) {
                    OrderNo = Constant.ListUsers.get(i).OrderNo;
                    break;
                }
            }

            return OrderNo;
        }

    }

    /**
     * Returns the first customer with IsSelected set. If the list is empty or none is selected, it
     * returns a new CustomerModel that is not in ListCustomers, so changes made to it never reach
     * the list.
     */
    public static CustomerModel GetSelectedCustomer() {
        if (Constant.ListCustomers.size() > 0) {
            for (CustomerModel item : Constant.ListCustomers) {
                if (item.IsSelected) {
                    return item;
                }
            }
        }

        CustomerModel obj = new CustomerModel();

        return obj;
    }

    /**
     * Sets IsSelected on the element at index and clears it on every other one. An out-of-range
     * index, such as 5 with three customers, clears them all, and GetSelectedCustomer then returns
     * a blank model.
     */
    public static void SetSelectedCustomer(int index) {
        if (Constant.ListCustomers.size() > 0) {

            int i = 0;
            for (CustomerModel item : Constant.ListCustomers) {
                item.IsSelected = (i == index) ? true : false;
                i++;
            }
        }
    }

    /**
     * Reads "switchLang" from "AppAgent" and applies it as the locale of this context's Resources.
     * If the key is missing, the empty string builds the root locale.
     */
    public static void ChangeLanguage(Context context) {
        SharedPreferences sharedPrefrence = context.getSharedPreferences("AppAgent", Context.MODE_PRIVATE);
        String lang = sharedPrefrence.getString("switchLang", "").trim();

        Locale locale = new Locale(lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        conf.setLayoutDirection(locale);
    }

    public static String getSelectedOrderId() {
        return SelectedOrderId;
    }

    public static void setSelectedOrderId(String OrderId) {
        SelectedOrderId = OrderId;
    }

    public static int getSelectedStoreId() {
        return SelectedStoreId;
    }

    public static void setSelectedStoreId(int StoreId) {
        SelectedStoreId = StoreId;
    }

    /**
     * General form of roundTwoDecimals. For example, 2.46 with places 1 uses scale 10, giving
     * 24.6, which rounds to 25, then 2.5.
     */
    public static double roundAvoid(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    /**
     * Maps each Arabic-Indic digit to its ASCII digit one character at a time, trimming before and
     * after, so "  ١٢٣ " becomes "123". Any other characters pass through unchanged.
     */
    public static String RemoveArabicNumbers(String text) {

        return text.trim()
                .replaceAll("٠", "0")
                .replaceAll("١", "1")
                .replaceAll("٢", "2")
                .replaceAll("٣", "3")
                .replaceAll("٤", "4")
                .replaceAll("٥", "5")
                .replaceAll("٦", "6")
                .replaceAll("٧", "7")
                .replaceAll("٨", "8")
                .replaceAll("٩", "9").trim();

    }

    /**
     * commit writes synchronously to the same "AppAgent" file used for the language setting, and
     * its boolean result is ignored.
     */
    public static void setCustomerAccountId(Context ctx, String CustomerAccountId) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("AppAgent", Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sharedPreferences.edit();
        et.putString("CustomerAccountId", CustomerAccountId);
        et.commit();
    }

    /**
     * A missing key yields "", and the stored value comes back trimmed.
     */
    public static String getCustomerAccountId(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("AppAgent", Context.MODE_PRIVATE);
        String CustomerAccountId = sharedPreferences.getString("CustomerAccountId", "").trim();

        return CustomerAccountId;
    }

    /**
     * Returns the trimmed "Name" entry from "AppAgent", or "" if it is absent.
     */
    public static String getUserFullName(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("AppAgent", Context.MODE_PRIVATE);
        String Name = sharedPreferences.getString("Name", "").trim();

        return Name;
    }
}
