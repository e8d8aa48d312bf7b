/*
 * Drives one sales-order screen. It builds a new order or reloads an existing one as a header plus
 * item lines, prices each line, totals the order and sends it to a web service. A new order takes
 * its store and customer from Constant. An existing order, chosen by the key in
 * Constant.getSelectedOrderId(), is fetched by TaskGetOrderById, whose rows fill objOrder and
 * ObjListOrderDetails. Lines are typed into an entry panel, priced by ClaulateRecordValues, added
 * by SaveDetail and listed by ListResources, and SaveOrder then recomputes the totals into the
 * screen and objOrder. Save and Post start TaskPostOrders only after SaveOrder returns true, while
 * Delete runs TaskDeleteOrderById; each task locks the action buttons while it runs.
 */
package com.evvino;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvino.Model.ItemModel;
import com.evvino.Model.OrderDetailModel;
import com.evvino.Model.OrderModel;
import com.evvino.Model.StoreItemModel;
import com.evvino.data.Constant;
import com.evvino.data.post_connection_json;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.evvino.data.Constant.GetSelectedCustomer;
import static com.evvino.data.Constant.ObjOrderModelSelected;
import static com.evvino.data.Constant.StoreModelSelected;
import static com.evvino.data.Constant.getSelectedStoreId;
import static com.evvino.data.Constant.isArabic;
import static com.evvino.data.Constant.isNetworkAvailable;
import static com.evvino.data.Constant.isNumeric;
import static com.evvino.data.Constant.roundTwoDecimals;

/**
 * Receives the item picked in StoreItemsPop through onDialogMessage(ItemModel) and the reply of
 * OrderMessagePop through onDialogMessage(OrderModel). The widget fields below are bound once in
 * onCreate and then read by every handler, so most methods assume onCreate has finished.
 */
public class OrderActivity extends AppCompatActivity implements StoreItemsPop.Commmunicator, OrderMessagePop.Commmunicator {
    EditText txtId;
    EditText txtSalesmanId;
    EditText txtSalesName;
    EditText txtItemNameA;
    EditText txtCustomerName;
    EditText txtStoreId;
    EditText txtStoreName;
    EditText txtDate;
    EditText txtCustId;
    EditText txtNote;
    Button butCount;
    Button butSave;
    Button butClear;
    Button butOffer1;
    Button butOffer2;
    Button butOffer3;
    Button butOffer4;
    Button butOffer5;
    Button butOffer6;
    Button butOffer7;
    Button butPost;
    Button butDelete;
    Button butAddItem;
    TextView Actionstate1;
    LinearLayout linrAddItem;
    LinearLayout linOffers;
    /**
     * The order header being edited. SaveOrder copies the form into it, TaskGetOrderById replaces
     * it with the fetched header, and an Actionstate of 1 locks editing in PlusQtyItem,
     * MinusQtyItem and ListResources.
     */
    OrderModel objOrder;
    EditText txtOrdersId;
    ListView listview;
    EditText txtReset;
    CheckBox chkWithTax;
    CheckBox chkPayMode;
    CheckBox chkIsReserve;
    CheckBox chkCashDisc;
    LinearLayout inCashDisc;
    EditText txtCashDisc;
    EditText txtPrintHeader;
    LinearLayout inBonus;
    EditText txtBonus;
    EditText txtCashpayment;
    CheckBox chkInvWholesale;
    Button butMinus;
    Button butPlus;
    Spinner spinnerWarehouse;
    /**
     * The order's item lines in display order. The adapter, the totals loop in SaveOrder, the
     * duplicate check in SaveDetail and FilltoPost all read this one list; TaskGetOrderById swaps
     * in a new list after a load.
     */
    ArrayList<OrderDetailModel> ObjListOrderDetails;
    /**
     * Each task field is non-null while that task runs. A new task is started only when its field
     * is null, and onPostExecute or onCancelled sets it back to null, so one copy of each can run
     * at a time.
     */
    TaskGetOrderById taskGetOrderById;
    TaskPostOrders taskPostOrders;
    TaskDeleteOrderById taskDeleteOrderById;
    /**
     * The lowest price SaveDetail accepts for the line being entered. It is set from the picked
     * item or the edited line, and ClearFields resets it to 0, which lets any positive price
     * through.
     */
    double OrginalSalePrice = 0;
    int isFirst = 0;
    /**
     * Set to 0 by PostOrderOnline and to -1 by SaveOrderOnline; TaskPostOrders.onPostExecute shows
     * the order message only when it is 0.
     */
    int ActionState = -1;
    /**
     * Gates the back key. SaveOrder and SaveDetail set it to false, a finished post or load sets
     * it to true, and the Exit choice in AskClose sets it to true before finishing.
     */
    boolean canClose=true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything below runs once per creation; the listeners set here are the only wiring for
        // the fields, apart from handlers named in the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        objOrder = new OrderModel();
        ObjListOrderDetails = new ArrayList<OrderDetailModel>();

        // Without customers or an API domain the login screen is started, but onCreate does not
        // return, so the setup below still runs against Constant.
        if (Constant.ListCustomers.size() <= 0)
            startActivity(new Intent(this, Login2_Activity.class));

        if (Constant.GetSelectedCustomer().APIDomain.equals("")) {
            startActivity(new Intent(this, Login2_Activity.class));
        }



        //region load variable from controll
        txtNote = (EditText) findViewById(R.id.txtNote);
        chkCashDisc = (CheckBox) findViewById(R.id.chkCashDisc);
        inCashDisc = (LinearLayout) findViewById(R.id.inCashDisc);
        inBonus = (LinearLayout) findViewById(R.id.inBonus);
        // The cash-discount input starts hidden. The offer buttons and EditDetail switch between
        // it and the bonus input.
        inCashDisc.setVisibility(View.GONE);
        txtCashDisc = (EditText) findViewById(R.id.txtCashDisc);
        Actionstate1 = (TextView) findViewById(R.id.Actionstate1);
        linrAddItem = (LinearLayout) findViewById(R.id.linrAddItem);
        chkIsReserve = (CheckBox) findViewById(R.id.chkIsReserve);
        chkWithTax = (CheckBox) findViewById(R.id.chkWithTax);
        chkPayMode = (CheckBox) findViewById(R.id.chkPayMode);
        chkInvWholesale = (CheckBox) findViewById(R.id.chkInvWholesale);
        butClear = (Button) findViewById(R.id.butClear);
        txtBonus = (EditText) findViewById(R.id.txtBonus);
        spinnerWarehouse = (Spinner) findViewById(R.id.spinnerWarehouse);
        butSave = (Button) findViewById(R.id.butSave);
        butPost = (Button) findViewById(R.id.butPost);
        butAddItem = (Button) findViewById(R.id.butAddItem);
        butDelete = (Button) findViewById(R.id.butDelete);
        linOffers = (LinearLayout) findViewById(R.id.linOffers);

        linOffers.setVisibility(View.GONE);
        Actionstate1.setVisibility(View.GONE);
        butCount = (Button) findViewById(R.id.butCount);
        txtCustId = (EditText) findViewById(R.id.txtCustId);
        txtId = (EditText) findViewById(R.id.txtId);
        txtDate = (EditText) findViewById(R.id.txtDate);

        txtSalesName = (EditText) findViewById(R.id.txtSalesName);
        txtReset = (EditText) findViewById(R.id.txtReset);
        txtCashpayment = (EditText) findViewById(R.id.txtCashpayment);
        txtCustomerName = (EditText) findViewById(R.id.txtCustomerName);
        txtStoreName = (EditText) findViewById(R.id.txtStoreName);
        txtStoreId = (EditText) findViewById(R.id.txtStoreId);
        txtPrintHeader = (EditText) findViewById(R.id.txtPrintHeader);
        txtOrdersId = (EditText) findViewById(R.id.txtOrdersId);
        txtSalesmanId = (EditText) findViewById(R.id.txtSalesmanId);


        // SaveOrder requires this salesman id to parse to a number above 0, or it refuses to save.
        txtSalesmanId.setText(Constant.UserId);
        linrAddItem.setVisibility(View.GONE);
        butClear.setVisibility(View.GONE);
        //endregion



        txtCashpayment.addTextChangedListener(new TextWatcher() {
            // Every numeric edit of the cash payment reruns SaveOrder, so the balance in txtReset
            // follows the typing. A payment above the order total turns txtReset red there.
            public void afterTextChanged(Editable s) {
                if(isNumeric(txtCashpayment.getText().toString()))
                {
                    SaveOrder(null);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });


        txtCashpayment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A value of exactly zero is cleared on focus so the user types over it; "0.0"
                // also parses to 0 and is cleared, while any other number is kept. The same
                // pattern is used for price, quantity, bonus and invoice discount.
                if (hasFocus) {
                    if(isNumeric(txtCashpayment.getText().toString()))
                    {
                        if(Double.parseDouble(txtCashpayment.getText().toString())==0)
                            txtCashpayment.setText("");
                    }
                }
            }
        });








        txtSalesName.requestFocus();
        txtItemNameA =(EditText) findViewById(R.id.txtItemNameA);
        // Focus is treated as a click, so one tap runs the field's click handling instead of
        // needing a second tap after focusing.
        txtItemNameA.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtItemNameA.performClick();
                }
            }
        });

        final EditText txtItemCode =(EditText) findViewById(R.id.txtItemCode);
        txtItemCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtItemCode.performClick();
                }
            }
        });

        // The key of the order to open. "0", "-1" or an empty value means a new order, checked
        // near the end of onCreate; any other value starts TaskGetOrderById.
        String OrderId= Constant.getSelectedOrderId();

        // Captured once, so the date picker always opens on the day the screen was created rather
        // than on the last chosen date.
        final Calendar c = Calendar.getInstance();

        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(OrderActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months count from 0, so 1 is added, and month and day are
                        // padded to two digits. For example, month index 2 and day 7 become
                        // "/03/07", matching the yyyy/MM/dd form used for new orders.
                        month = month+1;
                        String monthi= String.valueOf(month);
                        String dayi= String.valueOf(day);
                        if(month<10)
                            monthi="0"+monthi;
                        if(day<10)
                            dayi="0"+dayi;
                        txtDate.setText(String.valueOf(year)+"/"+ monthi+"/"+dayi );
                    }
                },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.setTitle("Select Date From");
                datePickerDialog.show();
            }
        });






        // Opens the date picker on first focus, the same way as the item fields above.
        txtDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtDate.performClick();
                }
            }
        });


        listview = (ListView) findViewById(R.id.listView25);
        txtOrdersId = (EditText) findViewById(R.id.txtOrdersId);
        // Shows the order key until SaveOrder overwrites this field with the numeric order id.
        txtOrdersId.setText(OrderId);
        // The adapter reads ObjListOrderDetails directly, so later changes appear after
        // notifyDataSetChanged or after a new adapter is set.
        listview.setAdapter(new ListResources(this));

        butOffer1 = (Button) findViewById(R.id.butOffer1);
        butOffer2 = (Button) findViewById(R.id.butOffer2);
        butOffer3 = (Button) findViewById(R.id.butOffer3);
        butOffer4 = (Button) findViewById(R.id.butOffer4);
        butOffer5 = (Button) findViewById(R.id.butOffer5);
        butOffer6= (Button) findViewById(R.id.butOffer6);
        butOffer7= (Button) findViewById(R.id.butOffer7);


        final EditText txtPrice = (EditText) findViewById(R.id.txtPrice);
        // Recomputes the line total for each numeric price. Setting txtPrice from onDialogMessage,
        // EditDetail or ClearFields also fires this.
        txtPrice.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(isNumeric(txtPrice.getText().toString()))
                {
                    ClaulateRecordValues();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });


        txtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(isNumeric(txtPrice.getText().toString()))
                    {
                        if(Double.parseDouble(txtPrice.getText().toString())==0)
                            txtPrice.setText("");
                    }
                }
            }
        });

        // This local and the txtBonus field both come from R.id.txtBonus, so they refer to the
        // same widget.
        final EditText txtBonus = (EditText) findViewById(R.id.txtBonus);
        final EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);

        // Fills the bonus from the first offer (7 down to 1) that matches the quantity
        txtQuantity.addTextChangedListener(new TextWatcher() {
            // An empty quantity leaves bonus and total untouched. Otherwise the bonus is reset to
            // "0" and rebuilt from the offer buttons, whose text has the form "threshold:bonus"
            // (setOffers turns "10+1" into "10:1"). A text under 3 characters counts as no offer.
            public void afterTextChanged(Editable s) {

                if((txtQuantity.getText().toString().isEmpty()))
                {
                    return;
                }

                txtBonus.setText("0");
                double Quantity =0;
                if(isNumeric(txtQuantity.getText().toString()))
                {
                    Quantity = Double.parseDouble(txtQuantity.getText().toString());

                    boolean isOffer=false;

                    //region check quantity in Offer7
                    if(butOffer7.getText().toString().length()>=3)
                    {

                        String offer7 = butOffer7.getText().toString();
                        String[] offers7 = offer7.split(":");
                        if (offers7.length>1)
                        {
                            double Item1=0,Item2=0;

                            Item1 = Double.parseDouble(offers7[0].toString());
                            Item2 = Double.parseDouble(offers7[1].toString());

                            // Meeting the threshold exactly writes the bonus through
                            // Double.toString, so "10:1" with quantity 10 gives "1.0". Above it,
                            // the bonus scales by whole multiples: quantity 25 gives 25/10 = 2
                            // after truncation and a bonus of 1*2 = 2. A threshold of 0 or less
                            // never matches.
                            if(  Quantity==Item1 && Item1>0)
                            {
                                txtBonus.setText(Double.toString(Item2));
                                isOffer=true;
                            }
                            if(  Quantity>Item1 && Item1>0)
                            {
                                int divide7= (int) (Quantity/Item1);
                                txtBonus.setText(Integer.toString( ((int)Item2)*divide7 ));
                                isOffer=true;
                            }
                        }
                    }
                    //endregion

                    //region check quantity in Offer6
                    if(butOffer6.getText().toString().length()>=3 && isOffer==false)
                    {

                        // Lower slots are tried only while isOffer is still false, so the
                        // highest-numbered slot whose threshold is at or below the quantity wins.
                        // For example, quantity 8 with "5:1" in slot 7 and "10:2" in slot 6 gets
                        // 1, from slot 7.
                        String offer6 = butOffer6.getText().toString();
                        String[] offers6 = offer6.split(":");
                        if (offers6.length>1)
                        {
                            double Item1=0,Item2=0;

                            Item1 = Double.parseDouble(offers6[0].toString());
                            Item2 = Double.parseDouble(offers6[1].toString());

                            if(  Quantity==Item1 && Item1>0 )
                            {
                                txtBonus.setText(Double.toString(Item2));
                                isOffer=true;
                            }
                            if(  Quantity>Item1 && Item1>0)
                            {
                                int divide6= (int) (Quantity/Item1);
                                txtBonus.setText(Integer.toString( ((int)Item2)*divide6 ));
                                isOffer=true;
                            }
                        }
                    }
                    //endregion

                    //region check quantity in Offer5
                    if(butOffer5.getText().toString().length()>=3 && isOffer==false)
                    {

                        String offer5 = butOffer5.getText().toString();
                        String[] offers5 = offer5.split(":");
                        if (offers5.length>1)
                        {
                            double Item1=0,Item2=0;

                            Item1 = Double.parseDouble(offers5[0].toString());
                            Item2 = Double.parseDouble(offers5[1].toString());

                            if(  Quantity==Item1 && Item1>0 )
                            {
                                txtBonus.setText(Double.toString(Item2));
                                isOffer=true;
                            }
                            if(  Quantity>Item1 && Item1>0)
                            {
                                int divide5= (int) (Quantity/Item1);
                                txtBonus.setText(Integer.toString( ((int)Item2)*divide5 ));
                                isOffer=true;
                            }
                        }
                    }
                    //endregion

                    //region check quantity in Offer4
                    if(butOffer4.getText().toString().length()>=3 && isOffer==false)
                    {

                        String offer4 = butOffer4.getText().toString();
                        String[] offers4 = offer4.split(":");
                        if (offers4.length>1)
                        {
                            double Item1=0,Item2=0;

                            Item1 = Double.parseDouble(offers4[0].toString());
                            Item2 = Double.parseDouble(offers4[1].toString());

                            if(  Quantity==Item1 && Item1>0)
                            {
                                txtBonus.setText(Double.toString(Item2));
                                isOffer=true;
                            }
                            if(  Quantity>Item1 && Item1>0)
                            {
                                int divide4= (int) (Quantity/Item1);
                                txtBonus.setText(Integer.toString( ((int)Item2)*divide4 ));
                                isOffer=true;
                            }
                        }
                    }
                    //endregion

                    //region check quantity in Offer3
                    if(butOffer3.getText().toString().length()>=3 && isOffer==false)
                    {

                        String offer3 = butOffer3.getText().toString();
                        String[] offers3 = offer3.split(":");
                        if (offers3.length>1)
                        {
                            double Item1=0,Item2=0;

                            Item1 = Double.parseDouble(offers3[0].toString());
                            Item2 = Double.parseDouble(offers3[1].toString());

                            if(  Quantity==Item1 && Item1>0)
                            {
                                txtBonus.setText(Double.toString(Item2));
                                isOffer=true;
                            }
                            if(  Quantity>Item1 && Item1>0)
                            {
                                int divide3= (int) (Quantity/Item1);
                                txtBonus.setText(Integer.toString( ((int)Item2)*divide3 ));
                                isOffer=true;
                            }
                        }
                    }
                    //endregion

                    //region check quantity in Offer2
                    if(butOffer2.getText().toString().length()>=3 && isOffer==false)
                    {

                        String offer2 = butOffer2.getText().toString();
                        String[] offers2 = offer2.split(":");
                        if (offers2.length>1)
                        {
                            double Item1=0,Item2=0;

                            Item1 = Double.parseDouble(offers2[0].toString());
                            Item2 = Double.parseDouble(offers2[1].toString());

                            if(  Quantity==Item1 && Item1>0)
                            {
                                txtBonus.setText(Double.toString(Item2));
                                isOffer=true;
                            }
                            if(  Quantity>Item1 && Item1>0)
                            {
                                int divide2= (int) (Quantity/Item1);
                                txtBonus.setText(Integer.toString( ((int)Item2)*divide2 ));
                                isOffer=true;
                            }
                        }
                    }
                    //endregion

                    //region check quantity in Offer1
                    if(butOffer1.getText().toString().length()>=3 && isOffer==false)
                    {
                        // Offer 1 is tried last and does not set isOffer, since nothing follows
                        // it. A quantity below every threshold leaves the bonus at "0".
                        String offer1 = butOffer1.getText().toString();
                        String[] offers1 = offer1.split(":");
                        if (offers1.length>1)
                        {
                            double Item1=0,Item2=0;

                            Item1 = Double.parseDouble(offers1[0].toString());
                            Item2 = Double.parseDouble(offers1[1].toString());

                            if( Quantity==Item1 && Item1>0)
                            {
                                txtBonus.setText(Double.toString(Item2));
                            }

                            if(  Quantity>Item1  && Item1>0)
                            {
                                int divide1= (int) (Quantity/Item1);

                                if(divide1>0)
                                    txtBonus.setText(Integer.toString( ((int)Item2)*divide1));

                            }
                        }
                    }
                    //endregion


                }

                // Runs for any non-empty text. Non-numeric text leaves Quantity at 0 inside
                // ClaulateRecordValues, so the total drops to 0.
                ClaulateRecordValues();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        txtQuantity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(isNumeric(txtQuantity.getText().toString()))
                    {
                        if(Double.parseDouble(txtQuantity.getText().toString())==0)
                            txtQuantity.setText("");
                    }
                }
            }
        });

        txtBonus.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(isNumeric(txtBonus.getText().toString()))
                    {
                        if(Double.parseDouble(txtBonus.getText().toString())==0)
                            txtBonus.setText("");
                    }
                }
            }
        });

        //region Calculate Offer
        butOffer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the clicked offer's threshold and bonus into the entry fields and
                // switches from cash discount to bonus input. The bonus is then overwritten,
                // because setting the quantity fires its watcher, which rescans all offers. With
                // "5:1" in slot 7, clicking a "10:1" offer 1 ends with bonus 2.
                Button b = (Button) findViewById(R.id.butOffer1);
                if(b.getText().toString().length()<3) return;

                String offer1= b.getText().toString();
                String[] offers =offer1.split(":");
                if (offers.length>1)
                {
                    EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);
                    EditText txtBonus = (EditText) findViewById(R.id.txtBonus);
                    txtBonus.setText(offers[1]);
                    txtQuantity.setText(offers[0]);
                    txtCashDisc.setText("0");
                    inCashDisc.setVisibility(View.GONE);
                    inBonus.setVisibility(View.VISIBLE);
                }
            }
        });

        // The other six offer listeners repeat butOffer1's logic, each reading its own button by
        // id.
        butOffer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button b = (Button) findViewById(R.id.butOffer2);
                if(b.getText().toString().length()<3) return;

                String offer2= b.getText().toString();
                String[] offers =offer2.split(":");
                if (offers.length>1)
                {
                    EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);
                    EditText txtBonus = (EditText) findViewById(R.id.txtBonus);
                    txtBonus.setText(offers[1]);
                    txtQuantity.setText(offers[0]);
                    txtCashDisc.setText("0");
                    inCashDisc.setVisibility(View.GONE);
                    inBonus.setVisibility(View.VISIBLE);
                }
            }
        });

        butOffer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button b = (Button) findViewById(R.id.butOffer3);
                if(b.getText().toString().length()<3) return;

                String offer3= b.getText().toString();
                String[] offers =offer3.split(":");
                if (offers.length>1)
                {
                    EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);
                    EditText txtBonus = (EditText) findViewById(R.id.txtBonus);
                    txtBonus.setText(offers[1]);
                    txtQuantity.setText(offers[0]);
                    txtCashDisc.setText("0");
                    inCashDisc.setVisibility(View.GONE);
                    inBonus.setVisibility(View.VISIBLE);
                }
            }
        });

        butOffer4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button b = (Button) findViewById(R.id.butOffer4);
                if(b.getText().toString().length()<3) return;

                String offer4= b.getText().toString();
                String[] offers =offer4.split(":");
                if (offers.length>1)
                {
                    EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);
                    EditText txtBonus = (EditText) findViewById(R.id.txtBonus);
                    txtBonus.setText(offers[1]);
                    txtQuantity.setText(offers[0]);
                    txtCashDisc.setText("0");
                    inCashDisc.setVisibility(View.GONE);
                    inBonus.setVisibility(View.VISIBLE);
                }
            }
        });

        butOffer5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button b = (Button) findViewById(R.id.butOffer5);
                if(b.getText().toString().length()<3) return;

                String offer5= b.getText().toString();
                String[] offers =offer5.split(":");
                if (offers.length>1)
                {
                    EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);
                    EditText txtBonus = (EditText) findViewById(R.id.txtBonus);
                    txtBonus.setText(offers[1]);
                    txtQuantity.setText(offers[0]);
                    txtCashDisc.setText("0");
                    inCashDisc.setVisibility(View.GONE);
                    inBonus.setVisibility(View.VISIBLE);
                }
            }
        });

        butOffer6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button b = (Button) findViewById(R.id.butOffer6);
                if(b.getText().toString().length()<3) return;

                String offer6= b.getText().toString();
                String[] offers =offer6.split(":");
                if (offers.length>1)
                {
                    EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);
                    EditText txtBonus = (EditText) findViewById(R.id.txtBonus);
                    txtBonus.setText(offers[1]);
                    txtQuantity.setText(offers[0]);
                    txtCashDisc.setText("0");
                    inCashDisc.setVisibility(View.GONE);
                    inBonus.setVisibility(View.VISIBLE);
                }
            }
        });

        butOffer7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button b = (Button) findViewById(R.id.butOffer7);
                if(b.getText().toString().length()<3) return;

                String offer7= b.getText().toString();
                String[] offers =offer7.split(":");
                if (offers.length>1)
                {
                    EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);
                    EditText txtBonus = (EditText) findViewById(R.id.txtBonus);
                    txtBonus.setText(offers[1]);
                    txtQuantity.setText(offers[0]);
                    txtCashDisc.setText("0");
                    inCashDisc.setVisibility(View.GONE);
                    inBonus.setVisibility(View.VISIBLE);
                }
            }
        });
        //endregion


        getSharedPreferences("SmartSoft", Context.MODE_PRIVATE);

        // Its text watcher does nothing. Totals follow the invoice discount through the focus
        // listener below, which reruns SaveOrder when focus leaves the field.
        final EditText txtInvoiceDiscount = (EditText) findViewById(R.id.txtInvoiceDiscount);
        txtInvoiceDiscount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        txtInvoiceDiscount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if(isNumeric(txtInvoiceDiscount.getText().toString()))
                    {
                        if(Double.parseDouble(txtInvoiceDiscount.getText().toString())==0)
                            txtInvoiceDiscount.setText("");
                    }
                }
                if (!hasFocus) {
                    SaveOrder(null);
                }
            }
        });



        txtSalesName.setFocusableInTouchMode(true);
        txtSalesName.setFocusable(true);
        txtSalesName.requestFocus();

        butSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SaveOrder must first succeed, with a salesman, a store and a balance that is not
                // negative, so objOrder holds current totals before SaveOrderOnline packs it. A
                // false result leaves the order unsent, and SaveOrder's toast says why.
                if(SaveOrder(null))
                    SaveOrderOnline(view);
            }
        });

        butPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as Save, but PostOrderOnline marks the send as a post, so a
                // successful reply opens OrderMessagePop.
                if(SaveOrder(null))
                    PostOrderOnline(view);
            }
        });



        butDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides between deleting on the server and just closing; see
                // AskDelete.
                AlertDialog Alert = AskDelete();
                Alert.show();

            }
        });

        // Counts the lines in the adapter, which is 0 for a new order.
        butCount.setText(String.valueOf(listview.getAdapter().getCount()));

        // Fills salesman and customer from the session only where nothing is set yet; a customer
        // id of "-1" counts as unset.
        if(txtSalesmanId.getText().toString().equals("") ) txtSalesmanId.setText(Constant.UserId);
        if(txtCustId.getText().toString().equals("") || txtCustId.getText().toString().equals("-1"))  txtCustId.setText(Constant.GetSelectedCustomer().CustomerId);
        if(txtSalesName.getText().toString().equals("") ) txtSalesName.setText(Constant.UserName);
        if(txtCustomerName.getText().toString().equals(""))
        {
            // The Arabic or the Latin customer name is shown depending on Constant.isArabic.
            if(isArabic)
                txtCustomerName.setText(Constant.GetSelectedCustomer().CustomerNameA);
            else
                txtCustomerName.setText(Constant.GetSelectedCustomer().CustomerName);


        }


        chkCashDisc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Stores the cash-discount mode in Constant as both an int and a "1"/"0" string,
                // then clicks butClear. SaveOrder, setStatus and the adapter disable this box once
                // lines exist, so the mode can change only on an empty order.
                Constant.StoreItemSelectedOrderCash=chkCashDisc.isChecked()? 1:0;
                Constant.StoreItemSelectedCashList =chkCashDisc.isChecked()? "1":"0";
                butClear.performClick();
            }
        });


        //region Load data to list view

        if(OrderId.equals("0") || OrderId.equals("-1") || OrderId.equals(""))
        {
            // A new order is dated today in yyyy/MM/dd form and gets txtId "0", so SaveOrder later
            // generates an id. The store is copied from StoreModelSelected into both the fields
            // and objOrder, unless a store name is already shown.
            String currentDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
            txtDate.setText(currentDate);
            txtOrdersId.setText(OrderId);
            txtId.setText("0");
            if(txtStoreName.getText().toString().equals(""))
            {
                txtStoreName.setText(StoreModelSelected.StoreName);
                txtStoreId.setText(String.valueOf(StoreModelSelected.StoreId));
                objOrder.StoreNameA= StoreModelSelected.StoreNameA;
                objOrder.StoreName= StoreModelSelected.StoreName;
                objOrder.StoreId= StoreModelSelected.StoreId;
            }
            isFirst=1;
        }
        else
        {
            // For an existing order, being offline shows a toast and leaves the form empty.
            // Online, the load starts only if no load is already running.
            if(!Constant.isNetworkAvailable(getBaseContext())) {
                Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
            }
            else {
                if (taskGetOrderById == null) {

                    taskGetOrderById = new TaskGetOrderById(getBaseContext());
                    taskGetOrderById.execute();
                }
            }
        }
        //endregion


        hideKeyboard();




    }


    @Override
    public void onBackPressed() {

        // While edits are unsaved (canClose is false), the back key opens AskClose. show() returns
        // without waiting, so the user's choice is carried out by the dialog's own buttons: Save
        // clicks butSave and Exit finishes.
        if(canClose)
            super.onBackPressed();
        else
        {
            AlertDialog Alert = AskClose();
            Alert.show();
            if(canClose)
                super.onBackPressed();
        }
    }

    /**
     * Builds the delete confirmation. Its positive button either deletes the stored order on the
     * server or, for an order without a key, just closes the screen.
     */
    public AlertDialog AskDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Delete));
        builder.setMessage(getString(R.string.DoyouwanttoDelete));
        builder.setIcon(R.drawable.delete);
        builder.setPositiveButton(getString(R.string.Delete),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {



                // A key of non-zero length means SaveOrder or a load has given the order an
                // identity, so the server copy is deleted by TaskDeleteOrderById. Offline, nothing
                // is deleted and the screen stays open.
                if(objOrder.Id_CustId_SalesmanId.length()>0)
                {
                    if(!isNetworkAvailable(getBaseContext())) {
                        Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
                    }
                    else if (taskDeleteOrderById == null)
                    {
                        taskDeleteOrderById = new TaskDeleteOrderById(getBaseContext());
                        taskDeleteOrderById.execute();
                    }
                }
                else
                    finish();
            }
        });

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog Alert = builder.create();
        return Alert;
    }

    /**
     * Builds the prompt shown by onBackPressed while changes are unsaved.
     */
    public AlertDialog AskClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Warning));
        builder.setMessage(getString(R.string.are_you_want_save));
        builder.setIcon(R.drawable.warning);
        builder.setPositiveButton(getString(R.string.save),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs the same path as the Save button. canClose becomes true only when
                // TaskPostOrders finishes, so pressing back again before then prompts again.
                butSave.performClick();
            }
        });

        builder.setNegativeButton(getString(R.string.Exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marks the screen closable and finishes without saving.
                canClose=true;
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog Alert = builder.create();
        return Alert;
    }

    /**
     * Loads the item picked in StoreItemsPop into the entry panel. Setting txtPrice fires its
     * watcher, which recomputes the line total.
     */
    @Override
    public void onDialogMessage(ItemModel objItemModel) {

        // An empty API domain starts the login screen but still fills the fields below.
        if (GetSelectedCustomer().APIDomain.equals("")) {
            Toast.makeText(this, "Error : APIDomain is empty ", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, Login2_Activity.class));
        }

        ((EditText) findViewById(R.id.txtItemId)).setText(objItemModel.OrderNo);
        txtItemNameA.setText(objItemModel.ItemName);
        ((EditText) findViewById(R.id.txtItemCode)).setText(objItemModel.Code);
        ((EditText) findViewById(R.id.txtPrice)).setText(objItemModel.SalePrice);
        ((EditText) findViewById(R.id.txtTax)).setText(objItemModel.Tax);
        // The item's sale price becomes the floor SaveDetail checks: a typed price below it is
        // refused.
        OrginalSalePrice = Double.parseDouble(objItemModel.SalePrice);
    }

    /**
     * Called by OrderMessagePop after a successful post; it opens Main2Activity and closes this
     * screen.
     */
    @Override
    public void onDialogMessage(OrderModel result) {

        Intent i = new Intent(getApplicationContext(), Main2Activity.class);
        startActivity(i);

        finish();

    }

    /**
     * Fills the seven offer buttons from an item's offer texts, turning "+" into ":" so the
     * quantity watcher and offer buttons can split on ":". An empty text or "NET" in any case
     * clears a slot: slot 1 becomes GONE, while slots 2-7 become INVISIBLE and keep their layout
     * space.
     */
    public void setOffers(StoreItemModel objIm)
    {

        boolean Ofrs=false;
        if(objIm.Offer1.toString().length()==0 || objIm.Offer1.toString().toUpperCase().equals("NET"))
        {
        }else Ofrs=true;
        if(objIm.Offer2.toString().length()==0 || objIm.Offer2.toString().toUpperCase().equals("NET"))
        {
        }else Ofrs=true;
        if(objIm.Offer3.toString().length()==0 || objIm.Offer3.toString().toUpperCase().equals("NET"))
        {
        }else Ofrs=true;

        txtBonus.setEnabled(Ofrs);

        // All seven buttons are cleared first, so slots the new item lacks show no leftover offer.
        butOffer1.setText("");
        butOffer2.setText("");
        butOffer3.setText("");
        butOffer4.setText("");
        butOffer5.setText("");
        butOffer6.setText("");
        butOffer7.setText("");


        if(objIm.Offer1.toString().length()!=0 && !objIm.Offer1.toString().toUpperCase().equals("NET"))
        {
            butOffer1.setText(objIm.Offer1.toString().replace("+",":"));
            butOffer1.setVisibility(View.VISIBLE);
        }
        else
        {
            butOffer1.setText("");
            butOffer1.setVisibility(View.GONE);
        }

        if(objIm.Offer2.toString().length()!=0 && !objIm.Offer2.toString().toUpperCase().equals("NET"))
        {
            butOffer2.setText(objIm.Offer2.toString().replace("+",":"));
            butOffer2.setVisibility(View.VISIBLE);
        }else
        {
            butOffer2.setText("");
            butOffer2.setVisibility(View.INVISIBLE);
        }

        if(objIm.Offer3.toString().length()!=0 && !objIm.Offer3.toString().toUpperCase().equals("NET"))
        {
            butOffer3.setText(objIm.Offer3.toString().replace("+",":"));
            butOffer3.setVisibility(View.VISIBLE);
        }else
        {
            butOffer3.setText("");
            butOffer3.setVisibility(View.INVISIBLE);
        }

        if(objIm.Offer4.toString().length()!=0 && !objIm.Offer4.toString().toUpperCase().equals("NET"))
        {
            butOffer4.setText(objIm.Offer4.toString().replace("+",":"));
            butOffer4.setVisibility(View.VISIBLE);
        }else
        {
            butOffer4.setText("");
            butOffer4.setVisibility(View.INVISIBLE);
        }

        if(objIm.Offer5.toString().length()!=0 && !objIm.Offer5.toString().toUpperCase().equals("NET"))
        {
            butOffer5.setText(objIm.Offer5.toString().replace("+",":"));
            butOffer5.setVisibility(View.VISIBLE);
        }else
        {
            butOffer5.setText("");
            butOffer5.setVisibility(View.INVISIBLE);
        }

        if(objIm.Offer6.toString().length()!=0 && !objIm.Offer6.toString().toUpperCase().equals("NET"))
        {
            butOffer6.setText(objIm.Offer6.toString().replace("+",":"));
            butOffer6.setVisibility(View.VISIBLE);
        }else
        {
            butOffer6.setText("");
            butOffer6.setVisibility(View.INVISIBLE);
        }

        if(objIm.Offer7.toString().length()!=0 && !objIm.Offer7.toString().toUpperCase().equals("NET"))
        {
            butOffer7.setText(objIm.Offer7.toString().replace("+",":"));
            butOffer7.setVisibility(View.VISIBLE);
        }else
        {
            butOffer7.setText("");
            butOffer7.setVisibility(View.INVISIBLE);
        }

        // The bonus field ends up disabled whatever offers were found, so the bonus comes from the
        // offer buttons and the quantity watcher.
        txtBonus.setEnabled(false);


        // The offer strip copies butOffer1's visibility, so it appears only when the item has an
        // offer 1.
        linOffers.setVisibility(butOffer1.getVisibility());

    }

    /**
     * Passing true applies to an order whose Actionstate is 1, as loaded: it hides the entry panel
     * and every action button, disables the note and the cash-discount box, and shows the
     * Actionstate1 label. Passing false restores the buttons and allows a cash-discount change
     * only while the order has no lines.
     */
    public void setStatus(boolean IsSaved)
    {
        if(IsSaved) {
            linOffers.setVisibility(View.GONE);
            linrAddItem.setVisibility(View.GONE);
            butSave.setVisibility(View.INVISIBLE);
            butPost.setVisibility(View.INVISIBLE);
            butDelete.setVisibility(View.GONE);
            butAddItem.setVisibility(View.INVISIBLE);
            txtNote.setEnabled(false);
            chkCashDisc.setEnabled(false);
            Actionstate1.setVisibility(View.VISIBLE);
        }
        else
        {
            linOffers.setVisibility(View.GONE);
            linrAddItem.setVisibility(View.GONE);
            butSave.setVisibility(View.VISIBLE);
            butPost.setVisibility(View.VISIBLE);
            butDelete.setVisibility(View.VISIBLE);
            butAddItem.setVisibility(View.VISIBLE);
            txtNote.setEnabled(true);
            Actionstate1.setVisibility(View.GONE);

            if(ObjListOrderDetails.size()>0)
            {
                chkCashDisc.setEnabled(false);
            }
            else
            {
                chkCashDisc.setEnabled(true);
            }


        }
    }

    public void butViewSelectItem(View v)
    {
        hideKeyboard();
        // Opens the item picker only while the entry panel is open; SaveDetail's first tap opens
        // the panel.
        if(linrAddItem.getVisibility()==View.GONE)
        {
            return;
        }
        linOffers.setVisibility(View.GONE);

        FragmentManager fm = getFragmentManager();
        StoreItemsPop dilaog = new StoreItemsPop();
        // Sets the cash list flag in Constant to "0" and IsReserve to 1 before showing the picker.
        // The chosen item comes back through onDialogMessage(ItemModel).
        Constant.StoreItemSelectedCashList="0";
        dilaog.IsReserve=1;
        dilaog.show(fm, null);
    }

    public void PlusQtyItem(View v)
    {

        hideKeyboard();

        // Editing is refused on an order with Actionstate 1, and also without a numeric price.
        if (objOrder.Actionstate == 1) return;
        if (!isNumeric(((EditText) findViewById(R.id.txtPrice)).getText().toString())) {
            Toast.makeText(this, R.string.enterPrice, Toast.LENGTH_SHORT).show();
            return;
        }
        final EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);

        // The value is written back as a double, so "3" becomes "4.0". A negative or non-numeric
        // quantity becomes "0". The text change fires the quantity watcher, which recomputes bonus
        // and total.
        if (isNumeric(txtQuantity.getText().toString())) {
            double q = Double.parseDouble(txtQuantity.getText().toString());
            if (q < 0)
                txtQuantity.setText("0");
            else
                txtQuantity.setText(String.valueOf((q + 1)));
        } else txtQuantity.setText("0");

    }
    public void MinusQtyItem(View v)
    {

        hideKeyboard();

        if (objOrder.Actionstate == 1) return;
        if (!isNumeric(((EditText) findViewById(R.id.txtPrice)).getText().toString())) {
            Toast.makeText(this, R.string.enterPrice, Toast.LENGTH_SHORT).show();
            return;
        }
        final EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);
        if (isNumeric(txtQuantity.getText().toString())) {
            double q = Double.parseDouble(txtQuantity.getText().toString());
            // Mirrors PlusQtyItem, but a quantity of 0 or less stays "0", so it never goes
            // negative; "2.5" becomes "1.5".
            if (q <= 0)
                txtQuantity.setText("0");
            else
                txtQuantity.setText(String.valueOf(q - 1));
        } else txtQuantity.setText("0");

    }

    public void butClearField(View v) {
        ClearFields();
    }

    /**
     * Resets the entry panel after a line is added or on request. Ids become -1, which SaveDetail
     * rejects until an item is picked, amounts become 0, the price floor becomes 0, and all offers
     * are hidden.
     */
    public void ClearFields() {
        OrginalSalePrice = 0;
        EditText txtIdDe = (EditText) findViewById(R.id.txtIdDe);
        EditText txtItemId = (EditText) findViewById(R.id.txtItemId);
        EditText txtItemCode = (EditText) findViewById(R.id.txtItemCode);
        EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);
        EditText txtPrice = (EditText) findViewById(R.id.txtPrice);
        EditText txtTax = (EditText) findViewById(R.id.txtTax);
        EditText txtBonus = (EditText) findViewById(R.id.txtBonus);
        EditText txtDiscount = (EditText) findViewById(R.id.txtDiscount);
        EditText txtTotal = (EditText) findViewById(R.id.txtTotal);


        txtItemNameA.setText("");
        txtItemCode.setText("");
        txtItemId.setText("-1");
        txtIdDe.setText("-1");
        txtBonus.setText("0");
        txtTax.setText("0");
        // Writing "0" to price and quantity fires their watchers, so ClaulateRecordValues runs and
        // the bonus scan finds nothing for quantity 0.
        txtPrice.setText("0");
        txtQuantity.setText("0");
        txtDiscount.setText("0");
        txtTotal.setText("0");
        txtCashDisc.setText("0");

        butOffer1.setText("");
        butOffer2.setText("");
        butOffer3.setText("");
        butOffer4.setText("");
        butOffer5.setText("");
        butOffer6.setText("");
        butOffer7.setText("");

        butOffer1.setVisibility(View.INVISIBLE);
        butOffer2.setVisibility(View.INVISIBLE);
        butOffer3.setVisibility(View.INVISIBLE);
        butOffer4.setVisibility(View.INVISIBLE);
        butOffer5.setVisibility(View.INVISIBLE);
        butOffer6.setVisibility(View.INVISIBLE);
        butOffer7.setVisibility(View.INVISIBLE);
        // Closing the panel means the next SaveDetail tap only reopens it.
        linrAddItem.setVisibility(View.GONE);


    }

    /**
     * Computes the current line total into txtTotal. With the with-tax box ticked the price
     * already includes tax, so total = price × quantity; otherwise tax is added on top. A cash
     * discount of d percent divides the total by 1 + d/100. For example, without the box, price
     * 10, tax 15 and quantity 3 give (1.5 + 10) × 3 = 34.5, and d = 5 gives 34.5 / 1.05 ≈ 32.857.
     */
    public void ClaulateRecordValues() {
        try {
            final EditText txtPrice = (EditText) findViewById(R.id.txtPrice);
            final EditText txtTax = (EditText) findViewById(R.id.txtTax);
            final EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);
            final EditText txtTotal = (EditText) findViewById(R.id.txtTotal);
            // The total is reset first, so any exception below leaves "0" on screen next to the
            // error toast.
            txtTotal.setText("0");
            double Quantity = 0;
            double PercentTax = 0;
            double Price = 0;
            double TotalItem = 0;
            if (isNumeric(txtQuantity.getText().toString())) {
                Quantity = roundTwoDecimals(Double.parseDouble(txtQuantity.getText().toString()));
            }

            // Non-numeric tax or price is rewritten to "0". Writing txtPrice fires its watcher,
            // which runs this method once more with the corrected value before this call
            // continues.
            if (isNumeric(txtTax.getText().toString())) {
                PercentTax = roundTwoDecimals(Double.parseDouble(txtTax.getText().toString()));
            } else txtTax.setText("0");

            if (isNumeric(txtPrice.getText().toString())) {
                Price = roundTwoDecimals(Double.parseDouble(txtPrice.getText().toString()));
            } else txtPrice.setText("0");

            // Cash discount percentage as a fraction
            double cashDiscRate = Double.valueOf(txtCashDisc.getText().toString())/100;

            // A non-numeric cash discount throws just above, so the catch shows its message and
            // the total stays "0".
            if(chkWithTax.isChecked()==true)
            {
                TotalItem = roundTwoDecimals(Price * Quantity);
                if(cashDiscRate>0)
                {
                    TotalItem=TotalItem/(cashDiscRate+1);
                }
            }
            else
            {
                TotalItem = roundTwoDecimals((((PercentTax / 100) * Price)+Price) * Quantity);
                if(cashDiscRate>0)
                {
                    TotalItem=TotalItem/(cashDiscRate+1);
                }
            }


            txtTotal.setText(String.valueOf(roundTwoDecimals(TotalItem)));

            // Keeps the line count button in step with the list.
            butCount.setText(String.valueOf(listview.getAdapter().getCount()));

        } catch (Exception e) {
            Toast.makeText(this, "Error : " + e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves a saved line back into the entry panel for editing. index must be a valid list
     * position; the size check guards only the empty list.
     */
    public void EditDetail(int index) {
        EditText txtIdDe = (EditText) findViewById(R.id.txtIdDe);
        EditText txtItemId = (EditText) findViewById(R.id.txtItemId);
        EditText txtItemCode = (EditText) findViewById(R.id.txtItemCode);
        EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);
        EditText txtPrice = (EditText) findViewById(R.id.txtPrice);
        EditText txtTax = (EditText) findViewById(R.id.txtTax);
        EditText txtBonus = (EditText) findViewById(R.id.txtBonus);
        EditText txtDiscount = (EditText) findViewById(R.id.txtDiscount);
        EditText txtTotal = (EditText) findViewById(R.id.txtTotal);

        txtCashDisc.setText("0");

        if (ObjListOrderDetails.size() > 0) {
            OrderDetailModel objOrderDetailModel = ObjListOrderDetails.get(index);
            // The line leaves the list at once and the totals are recomputed. It returns to the
            // order only if SaveDetail adds it again, so cancelling the edit drops the line.
            ObjListOrderDetails.remove(index);

            ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
            SaveOrder(null);



            // Offer buttons are rebuilt from the line's stored offers only while the item name
            // field is enabled and Offer1 is set. Lines from TaskGetOrderById carry their Bonus1-3
            // columns in these fields.
            if(txtItemNameA.isEnabled() && objOrderDetailModel.Offer1!=null) {

                txtBonus.setEnabled(true);


                if (objOrderDetailModel.Offer1.toString().length() != 0 && !objOrderDetailModel.Offer1.toString().toUpperCase().equals("NET")) {
                    butOffer1.setText(objOrderDetailModel.Offer1.toString().replace("+", ":"));
                    butOffer1.setVisibility(View.VISIBLE);
                } else {
                    butOffer1.setText("");
                    butOffer1.setVisibility(View.INVISIBLE);
                }

                if (objOrderDetailModel.Offer2.toString().length() != 0 && !objOrderDetailModel.Offer2.toString().toUpperCase().equals("NET")) {
                    butOffer2.setText(objOrderDetailModel.Offer2.toString().replace("+", ":"));
                    butOffer2.setVisibility(View.VISIBLE);
                } else {
                    butOffer2.setText("");
                    butOffer2.setVisibility(View.INVISIBLE);
                }

                if (objOrderDetailModel.Offer3.toString().length() != 0 && !objOrderDetailModel.Offer3.toString().toUpperCase().equals("NET")) {
                    butOffer3.setText(objOrderDetailModel.Offer3.toString().replace("+", ":"));
                    butOffer3.setVisibility(View.VISIBLE);
                } else {
                    butOffer3.setText("");
                    butOffer3.setVisibility(View.INVISIBLE);
                }

                if (objOrderDetailModel.Offer4.toString().length() != 0 && !objOrderDetailModel.Offer4.toString().toUpperCase().equals("NET")) {
                    butOffer4.setText(objOrderDetailModel.Offer4.toString().replace("+", ":"));
                    butOffer4.setVisibility(View.VISIBLE);
                } else {
                    butOffer4.setText("");
                    butOffer4.setVisibility(View.INVISIBLE);
                }

                if (objOrderDetailModel.Offer5.toString().length() != 0 && !objOrderDetailModel.Offer5.toString().toUpperCase().equals("NET")) {
                    butOffer5.setText(objOrderDetailModel.Offer5.toString().replace("+", ":"));
                    butOffer5.setVisibility(View.VISIBLE);
                } else {
                    butOffer5.setText("");
                    butOffer5.setVisibility(View.INVISIBLE);
                }

                if (objOrderDetailModel.Offer6.toString().length() != 0 && !objOrderDetailModel.Offer6.toString().toUpperCase().equals("NET")) {
                    butOffer6.setText(objOrderDetailModel.Offer6.toString().replace("+", ":"));
                    butOffer6.setVisibility(View.VISIBLE);
                } else {
                    butOffer6.setText("");
                    butOffer6.setVisibility(View.INVISIBLE);
                }

                if (objOrderDetailModel.Offer7.toString().length() != 0 && !objOrderDetailModel.Offer7.toString().toUpperCase().equals("NET")) {
                    butOffer7.setText(objOrderDetailModel.Offer7.toString().replace("+", ":"));
                    butOffer7.setVisibility(View.VISIBLE);
                } else {
                    butOffer7.setText("");
                    butOffer7.setVisibility(View.INVISIBLE);
                }
            }





            // Setting quantity and price here fires their watchers, which recompute bonus and
            // total before the fixed values below are written.
            txtIdDe.setText(String.valueOf(objOrderDetailModel.Id));
            txtItemId.setText(String.valueOf(objOrderDetailModel.ItemId));
            txtOrdersId.setText(String.valueOf(objOrderDetailModel.OrdersId));
            txtItemNameA.setText(objOrderDetailModel.ItemName);
            txtItemCode.setText(objOrderDetailModel.ItemCode);
            txtQuantity.setText(String.valueOf(objOrderDetailModel.Quantity));
            txtBonus.setText(String.valueOf(objOrderDetailModel.Bonus));
            txtPrice.setText(String.valueOf(objOrderDetailModel.Price));
            txtTax.setText(String.valueOf(objOrderDetailModel.Tax));
            txtDiscount.setText(String.valueOf(objOrderDetailModel.Discount));
            // Shows the line's stored total; the watchers ran earlier, so this value is the one
            // left on screen.
            txtTotal.setText(String.valueOf(objOrderDetailModel.RecordTotal));


            // A line stores only Offer1-3, so they are passed to setOffers through a fresh
            // StoreItemModel, which redraws all seven slots.
            StoreItemModel objItemModel = new StoreItemModel();
            objItemModel.Offer1=objOrderDetailModel.Offer1;
            objItemModel.Offer2=objOrderDetailModel.Offer2;
            objItemModel.Offer3=objOrderDetailModel.Offer3;
            setOffers(objItemModel);

            // The bonus is forced to "0". The cash discount is restored only when the order is in
            // cash-discount mode.
            txtCashDisc.setText("0");
            txtBonus.setText("0");
            if(chkCashDisc.isChecked()==true)
            {
                txtCashDisc.setText(String.valueOf(objOrderDetailModel.Discount));
            }

            // The discount input replaces the bonus input only for a line with a discount above 0
            // in cash-discount mode.
            if(objOrderDetailModel.Discount<=0 || chkCashDisc.isChecked()==false)
            {
                inCashDisc.setVisibility(View.GONE);
                inBonus.setVisibility(View.VISIBLE);
            }
            else
            {
                inCashDisc.setVisibility(View.VISIBLE);
                inBonus.setVisibility(View.GONE);
            }

            // The line's original price becomes the floor again, so a re-added line cannot go
            // below it.
            OrginalSalePrice = objOrderDetailModel.OrginalPrice;
        }

    }

    private void hideKeyboard() {
        // Keeps the soft keyboard hidden for the window, then dismisses any keyboard already open
        // for the focused view.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = this.getCurrentFocus();
        // If no view is focused, an NPE will be thrown
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Checks the header, copies the form into objOrder, recomputes the order totals from
     * ObjListOrderDetails and writes them back to the screen. It returns true only with a
     * salesman, a store and a balance that is not negative. Every false path shows a toast, and
     * any exception, such as a customer id that is not an integer, becomes an error toast and
     * false.
     */
    public boolean SaveOrder(View v) {

        try
        {
            // Any save attempt, even a failed one, marks the screen as changed, so the back key
            // asks first.
            canClose=false;

            EditText txtDate = (EditText) findViewById(R.id.txtDate);
            EditText txtCustomerCode = (EditText) findViewById(R.id.txtCustomerCode);
            EditText txtSalesCode = (EditText) findViewById(R.id.txtSalesCode);
            EditText txtBonusAll = (EditText) findViewById(R.id.txtBonusAll);
            EditText txtAmountAll = (EditText) findViewById(R.id.txtAmountAll);
            EditText txtTaxAll = (EditText) findViewById(R.id.txtTaxAll);
            EditText txtTotalAll = (EditText) findViewById(R.id.txtTotalAll);
            EditText txtInvoiceDiscount = (EditText) findViewById(R.id.txtInvoiceDiscount);


            // Blank or non-numeric payment fields become "0", so the parses below succeed.
            if (txtSalesmanId.getText().toString().equals("")) txtSalesmanId.setText(Constant.UserId);
            if (txtCashpayment.getText().toString().equals("")) txtCashpayment.setText("0");
            if (txtInvoiceDiscount.getText().toString().equals("")) txtInvoiceDiscount.setText("0");
            if(!isNumeric(txtCashpayment.getText().toString()))  txtCashpayment.setText("0");

            if(txtSalesName.getText().toString().equals("")) txtSalesName.setText(Constant.UserName);

            // The salesman id must parse to a number above 0 and a salesman name must be present;
            // otherwise the save is refused with "Must detect Salesman".
            if (Double.parseDouble(txtSalesmanId.getText().toString()) > 0 && !txtSalesName.getText().toString().equals("")) {


                // A customer id of 0 or less, or a blank customer name, is replaced by the session
                // user id.
                if (Integer.parseInt(txtCustId.getText().toString()) <= 0
                        || txtCustomerName.getText().toString().equals("")) {
                    txtCustId.setText(Constant.UserId);
                }
                if (txtStoreName.getText().toString().equals("")) {
                    txtStoreName.setText(StoreModelSelected.StoreName);
                    txtStoreId.setText(String.valueOf(Constant.getSelectedStoreId()));
                }

                // This timestamp becomes StatusDate and, for a new order, the first part of its
                // key.
                String currentDateTimeString = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

                double InvoiceDiscount = Constant.roundTwoDecimals(Double.parseDouble(txtInvoiceDiscount.getText().toString()));


                objOrder.Id = Integer.parseInt(txtId.getText().toString());
                objOrder.CustId = Integer.parseInt(txtCustId.getText().toString());

                //region client info
                objOrder.CustName = txtCustomerName.getText().toString();
                objOrder.CustCode = txtCustomerCode.getText().toString();
                objOrder.Code = "-1";
                //endregion
                objOrder.Note = txtNote.getText().toString();
                objOrder.Date = txtDate.getText().toString();
                objOrder.Status = "Unposted";
                objOrder.Salesman = txtSalesName.getText().toString();
                // These four read the totals currently on screen, which are the values written by
                // the previous SaveOrder or load. The totals computed below go only to the screen
                // fields and to Rest.
                objOrder.Amount = roundTwoDecimals(Double.parseDouble(txtAmountAll.getText().toString()));
                objOrder.Tax = roundTwoDecimals(Double.parseDouble(txtTaxAll.getText().toString()));
                objOrder.Total = roundTwoDecimals(Double.parseDouble(txtTotalAll.getText().toString()));
                objOrder.Bonus = roundTwoDecimals(Double.parseDouble(txtBonusAll.getText().toString()));
                objOrder.SalesmanId = Integer.parseInt(txtSalesmanId.getText().toString());
                objOrder.CashPayment = Double.parseDouble(txtCashpayment.getText().toString());
                objOrder.SalesmanCode = "";
                objOrder.StatusDate = currentDateTimeString;

                objOrder.InvoiceDiscount = InvoiceDiscount;

                // Checkbox states are stored as 1 or 0.
                objOrder.WithTax=(chkWithTax.isChecked())?1:0;
                objOrder.PayMode=(chkPayMode.isChecked())?1:0;
                objOrder.IsCash=(chkCashDisc.isChecked())?1:0;
                objOrder.InvWholesale=(chkInvWholesale.isChecked())? 1:0;

                // New order: create its id and key
                if (objOrder.Id <= 0)
                {
                    // yyDDDHHmm gives two year digits, the day of the year, the hour and the
                    // minute: nine digits, at most 993662359, which fits in an int. Two new orders
                    // in the same minute get the same Id, but their keys still differ by seconds.
                    String OrderId = new SimpleDateFormat("yyDDDHHmm").format(new Date());
                    objOrder.Id = Integer.parseInt(OrderId);
                    txtId.setText(OrderId);
                    // The key joins the full timestamp, the customer and the salesman, for example
                    // "<stamp>_12_5" for customer 12 and salesman 5. It is published through
                    // Constant for the load and delete tasks.
                    objOrder.Id_CustId_SalesmanId = currentDateTimeString + "_" + objOrder.CustId + "_" + objOrder.SalesmanId;
                    Constant.setSelectedOrderId(objOrder.Id_CustId_SalesmanId);

                    // A new order takes its store from the current selection and fails before
                    // anything else if none is selected.
                    if(getSelectedStoreId()>0) objOrder.StoreId=getSelectedStoreId(); else  {
                        Toast.makeText(this, "Must detect Store", Toast.LENGTH_SHORT).show();
                        return false;}


                }
                // An existing order must already carry a store id above 0.
                if(objOrder.StoreId>0){}
                else {
                    Toast.makeText(this, "Must detect Store", Toast.LENGTH_SHORT).show();
                    return false;
                }


                // The key is republished on every call, so Constant always points at this order,
                // including one that was loaded rather than created.
                Constant.setSelectedOrderId(String.valueOf(objOrder.Id_CustId_SalesmanId));

                // A store must also be selected right now, even for an order that already has one.
                if(getSelectedStoreId()>0){}else {
                    Toast.makeText(this, "Must select Store", Toast.LENGTH_SHORT).show();
                    return false;}

                //region Calculate Order Total values

                Iterator<OrderDetailModel> iterator = ObjListOrderDetails.iterator();
                double TotalBonus = 0;
                double TotalTax = 0;
                double TotalAmount = 0;
                double Total = 0;
                // Tax is summed as tax% × price × quantity for each line, whatever the with-tax
                // box says. Amount and total both sum RecordTotal, which already includes tax and
                // cash discount. For example, lines of 100 and 50 give a total of 150.
                while (iterator.hasNext()) {
                    OrderDetailModel ObjOrderDetailModel = iterator.next();

                    TotalTax += ((((ObjOrderDetailModel.Tax / 100)) * ObjOrderDetailModel.Price) * ObjOrderDetailModel.Quantity);
                    TotalAmount += ObjOrderDetailModel.RecordTotal;
                    TotalBonus += ObjOrderDetailModel.Bonus;
                    Total += ObjOrderDetailModel.RecordTotal;
                }

                txtBonusAll.setText(String.valueOf(roundTwoDecimals(roundTwoDecimals(TotalBonus))));
                txtAmountAll.setText(String.valueOf(roundTwoDecimals(TotalAmount)));
                txtTaxAll.setText(String.valueOf(roundTwoDecimals(Constant.roundTwoDecimals(TotalTax))));

                // The invoice discount is taken off the displayed total only: total 150 with
                // discount 10 shows 140.
                txtTotalAll.setText(String.valueOf(roundTwoDecimals(Total - objOrder.InvoiceDiscount)));

                // Total All-Pay =Restt
                double restt=(Total - objOrder.InvoiceDiscount)-objOrder.CashPayment;
                // Rest is read back from the rounded text, so objOrder.Rest matches the screen.
                // For example, total 150, discount 10 and payment 100 give 40; a payment of 200
                // gives -60, which fails below.
                txtReset.setText(String.valueOf(Constant.roundTwoDecimals(restt)));
                objOrder.Rest = Double.parseDouble(txtReset.getText().toString());
                //endregion
                txtInvoiceDiscount.setText(String.valueOf(Constant.roundTwoDecimals(InvoiceDiscount)));
                butCount.setText(String.valueOf(ObjListOrderDetails.size()));
                txtId.setText(String.valueOf(objOrder.Id));
                txtOrdersId.setText(String.valueOf(objOrder.Id));
                // The cash-discount mode is locked as soon as the order has lines.
                if(ObjListOrderDetails.size()>0)
                {
                    chkCashDisc.setEnabled(false);
                }
                else
                {
                    chkCashDisc.setEnabled(true);
                }

                // A payment above the total marks the balance red and returns false, which stops
                // Save and Post from sending.
                if(objOrder.Rest<0)
                {
                    Toast.makeText(this, getString(R.string.Cashpaymentgreaterthatotal), Toast.LENGTH_SHORT).show();

                    txtReset.setBackgroundColor(Color.RED);
                    txtReset.setTextColor(Color.WHITE);

                    return false;
                }
                else
                {
                    txtReset.setBackgroundColor(Color.WHITE);
                    txtReset.setTextColor(Color.BLACK);

                    return true;
                }



            } else {
                Toast.makeText(this, "Must detect Salesman", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(this, "Error : " + ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * Adds a line in two steps. With the entry panel closed, the first tap only opens it and
     * clicks the item name field; the next tap checks the entry and appends the line.
     */
    public void SaveDetail(View v) {
        canClose=false;
        // A customer id above 0 and a customer name are required before any line can be added.
        if (Integer.parseInt(txtCustId.getText().toString()) <=0 || txtCustomerName.getText().toString().equals("")) {
            Toast.makeText(this, R.string.MustSelectClient, Toast.LENGTH_SHORT).show();
            return;
        }


        if (linrAddItem.getVisibility() == View.GONE) {
            linrAddItem.setVisibility(View.VISIBLE);
            butClear.setVisibility(View.VISIBLE);
            txtItemNameA.performClick();




            return;
        }
        if(!ValidateBonus())
        {
            Toast.makeText(getBaseContext(), " Exceed limit of legal bonus ", Toast.LENGTH_SHORT).show();
            return;
        }


        final EditText txtQuantity = (EditText) findViewById(R.id.txtQuantity);
        double RecordQty = 0;

        // Quantity must be numeric and above 0; a non-numeric value is rewritten to "0" and
        // refused.
        if (isNumeric(txtQuantity.getText().toString())) {
            RecordQty = Double.parseDouble(txtQuantity.getText().toString());
        } else txtQuantity.setText("0");

        if (RecordQty <= 0) {
            Toast.makeText(this, R.string.Please_enter_quantity, Toast.LENGTH_SHORT).show();
            return;
        }

        EditText txtItemCode  = (EditText) findViewById(R.id.txtItemCode);
        EditText txtPrice  = (EditText) findViewById(R.id.txtPrice);
        EditText txtTax  = (EditText) findViewById(R.id.txtTax);
        EditText txtBonus  = (EditText) findViewById(R.id.txtBonus);
        EditText txtDiscount  = (EditText) findViewById(R.id.txtDiscount);
        EditText txtTotal  = (EditText) findViewById(R.id.txtTotal);


        double RecordTotal = 0;

        if(isNumeric(txtPrice.getText().toString()))
        {
            // The price must be above 0. A non-numeric price skips these checks and is judged only
            // by the total check below.
            if(Double.parseDouble(txtPrice.getText().toString())<=0)
            {
                Toast.makeText(this, R.string.enterPrice, Toast.LENGTH_SHORT).show();
                return;
            }

            // A price below the item's original sale price is refused, naming the floor. With a
            // floor of 12.5, typing 12 shows "... = 12.5" and adds nothing.
            if(Double.parseDouble(txtPrice.getText().toString())<OrginalSalePrice)
            {
                String Message=getString( R.string.Less_price )+" = "+ String.valueOf(OrginalSalePrice);
                Toast.makeText(getApplicationContext(),Message, Toast.LENGTH_SHORT).show();
                return;
            }

            // The total is recomputed from the validated price, so the value read next matches the
            // fields.
            ClaulateRecordValues();
        }


        if (isNumeric(txtTotal.getText().toString())) {
            RecordTotal = Double.parseDouble(txtTotal.getText().toString());
        } else txtTotal.setText("0");

        // A total of 0 or less is refused, which also catches a non-numeric price that left the
        // total at 0.
        if (RecordTotal <= 0) {
            Toast.makeText(this, R.string.Please_check_data, Toast.LENGTH_SHORT).show();
            return;
        }


        // Runs before the line is built, so txtOrdersId holds objOrder.Id, including a newly
        // generated id. The line's OrdersId is parsed from that field.
        SaveOrder(v);


        EditText txtIdDe= (EditText) findViewById(R.id.txtIdDe);
        EditText txtItemId= (EditText) findViewById(R.id.txtItemId);
        // An item id above 0 means an item was picked; ClearFields sets it to -1.
        if (Integer.parseInt(txtItemId.getText().toString()) > 0 && !txtItemNameA.getText().toString().equals("")) {

            if (!isNumeric(txtBonus.getText().toString()))  txtBonus.setText("0");

            // A second line for the same ItemId is refused. To change a line, use Edit, which
            // removes it from the list first.
            int ForCheck=Integer.parseInt(txtItemId.getText().toString());

            Iterator<OrderDetailModel> iterator = ObjListOrderDetails.iterator();
            while (iterator.hasNext()) {
                OrderDetailModel ObjDetail = iterator.next();
                if(ObjDetail.ItemId==ForCheck)
                {
                    Toast.makeText(this, getString(R.string.item_already_added), Toast.LENGTH_SHORT).show();
                    return;
                }

            }

            // The cash-discount percent is stored as the line's Discount. Offers are copied from
            // the first three buttons in their ":" form, the same fields EditDetail reads back.
            OrderDetailModel ObjDetail = new OrderDetailModel(
                    Integer.parseInt(txtIdDe.getText().toString()),
                    Integer.parseInt(txtOrdersId.getText().toString()),
                    Integer.parseInt(txtItemId.getText().toString()),
                    txtItemNameA.getText().toString(),
                    txtItemCode.getText().toString(),
                    roundTwoDecimals(Double.parseDouble(txtQuantity.getText().toString())),
                    roundTwoDecimals(Double.parseDouble(txtPrice.getText().toString())),
                    roundTwoDecimals(Double.parseDouble(txtTax.getText().toString())),
                    roundTwoDecimals(Double.parseDouble(txtBonus.getText().toString())),
                    roundTwoDecimals(Double.parseDouble(txtCashDisc.getText().toString())),
                    roundTwoDecimals(RecordTotal),
                    (chkWithTax.isChecked())?1:0,
                    (chkPayMode.isChecked())?1:0,
                    (chkInvWholesale.isChecked())? 1:0,
                    butOffer1.getText().toString(),
                    butOffer2.getText().toString(),
                    butOffer3.getText().toString()
            );
            ObjListOrderDetails.add(ObjDetail);

            // A new adapter replaces the old one rather than calling notifyDataSetChanged.
            listview = (ListView) findViewById(R.id.listView25);
            listview.setAdapter(new ListResources(this));

            // Runs again so the order totals include the new line.
            SaveOrder(v);
            txtNote.requestFocus();

            // Clears and closes the panel, so the next add starts with the two-tap flow.
            ClearFields();
            txtNote.requestFocus();

            linrAddItem.setVisibility(View.GONE);
            butClear.setVisibility(View.GONE);

            if(ObjListOrderDetails.size()>0)
            {
                chkCashDisc.setEnabled(false);
            }
            else
            {
                chkCashDisc.setEnabled(true);
            }

            hideKeyboard();



        } else {
            Toast.makeText(this, "Must select item", Toast.LENGTH_SHORT).show();
            return;

        }


    }

    public void PostOrderOnline(View v) {

        ActionState=0;
        // Needs at least one line, a customer id above 0 and a key longer than two characters,
        // meaning an order that SaveOrder or a load has given a key.
        if (ObjListOrderDetails.size() > 0 && objOrder.CustId > 0 && objOrder.Id_CustId_SalesmanId.length() > 2) {

            // FilltoPost receives the lines and 0, and TaskPostOrders then sends objOrder's
            // StrInsert1-10. ActionState 0 makes a successful reply open OrderMessagePop. A post
            // already running is not restarted.
            objOrder.FilltoPost(ObjListOrderDetails, 0);


            if (!isNetworkAvailable(getBaseContext())) {
                Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
            } else if (taskPostOrders == null) {
                taskPostOrders = new TaskPostOrders(getBaseContext());
                taskPostOrders.execute();
            }
        } else Toast.makeText(this, getString(R.string.Warning)+"  "+getString(R.string.posted_is_not_available), Toast.LENGTH_SHORT).show();
    }

    public void SaveOrderOnline(View v) {

        ActionState=-1;
        if (ObjListOrderDetails.size() > 0 && objOrder.CustId > 0 && objOrder.Id_CustId_SalesmanId.length() > 2) {
            // The same as PostOrderOnline but with -1 for both FilltoPost and ActionState, so a
            // successful reply shows only a toast.
            objOrder.FilltoPost(ObjListOrderDetails, -1);

            if (!isNetworkAvailable(getBaseContext())) {
                Toast.makeText(getBaseContext(), R.string.msgInternetNotAvailable, Toast.LENGTH_SHORT).show();
            } else if (taskPostOrders == null) {
                taskPostOrders = new TaskPostOrders(getBaseContext());
                taskPostOrders.execute();
            }
        } else Toast.makeText(this, getString(R.string.Warning)+"  "+getString(R.string.posted_is_not_available), Toast.LENGTH_SHORT).show();
    }

    //region Async
    public class TaskPostOrders extends AsyncTask<Void, OrderModel, String> {
        ProgressBar progressSync;
        String json_code;
        JSONArray jsonArray;
        Context mContext;
        JSONObject jsonOrder;
        /**
         * Runs on the UI thread when created in a click handler. It shows the progress bar, closes
         * the entry panel and disables the four action buttons until onPostExecute or onCancelled
         * enables them again.
         */
        public TaskPostOrders(Context context) {
            mContext = context;
            progressSync = (ProgressBar) findViewById(R.id.progressSync);
            progressSync.setVisibility(View.VISIBLE);
            linrAddItem.setVisibility(View.GONE);
            butClear.setVisibility(View.GONE);
            butSave.setEnabled(false);
            butPost.setEnabled(false);
            butAddItem.setEnabled(false);
            butDelete.setEnabled(false);
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {

            // When offline, the task waits one second and cancels itself. AsyncTask then calls
            // onCancelled instead of onPostExecute, whatever doInBackground returns.
            if (!taskPostOrders.isCancelled() && !isNetworkAvailable(mContext)) {
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                }
                taskPostOrders.cancel(true);
            }


            if (!taskPostOrders.isCancelled()) {

                // Sends only with a customer id above 0 and a non-empty first statement. Otherwise
                // jsonArray stays null and the method ends with msgInternetNotAvailable.
                if(objOrder.CustId>0 && !objOrder.StrInsert1.equals("")) {
                    try
                    {

                        String StrWebURL1=getResources().getString(R.string.Web_URL);

                        String StrWebURL = StrWebURL1+"SaveOrder?";
                        // Names and values pair by position: eleven of each, with the order key
                        // third between sqlstr2 and sqlstr3.
                        String[] parameters={"sqlstr1","sqlstr2","Id_CustId_SalesmanId","sqlstr3","sqlstr4","sqlstr5","sqlstr6","sqlstr7","sqlstr8","sqlstr9","sqlstr10"};
                        String[] parameterValues={objOrder.StrInsert1,objOrder.StrInsert2,objOrder.Id_CustId_SalesmanId,objOrder.StrInsert3,objOrder.StrInsert4,objOrder.StrInsert5,objOrder.StrInsert6,objOrder.StrInsert7,objOrder.StrInsert8,objOrder.StrInsert9,objOrder.StrInsert10};

                        json_code = new post_connection_json().makePostRequest(StrWebURL,parameters,parameterValues);
                        // A reply without PostedStatus cancels the task, so the user sees
                        // onCancelled's "service not available" toast, not the returned text.
                        if (json_code.contains("PostedStatus")==false)
                        {
                            taskPostOrders.cancel(true);
                            return "Cannot be posted";
                        }

                    }
                    catch (Exception ex){ ex.printStackTrace(); }

                    try
                    {
                        // An empty reply also cancels. If the request threw, json_code is still
                        // null, so this equals call throws into the catch below and parsing is
                        // skipped.
                        if (json_code.equals("")) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception ex) {
                            }
                            taskPostOrders.cancel(true);

                            return  getString(R.string.msgServiceisnotavailable);
                        }

                        // Rewrites quotes and brackets in the reply and finally drops every
                        // backslash before parsing it as a JSONArray.
                        json_code = json_code.replace("\"", "\\\"");
                        json_code = json_code.replace("\"[", "[");
                        json_code = json_code.replace("]\"", "]");
                        json_code = json_code.replace("\\", "");
                        json_code = json_code.replace("\\","/");
                        jsonArray = new JSONArray(json_code);
                    } catch (Exception ex) { ex.printStackTrace(); }
                }

                try
                {
                    if (jsonArray != null && jsonArray.length() > 0) {
                        jsonOrder = jsonArray.getJSONObject(0);
                        // Only the first object's PostedStatus is read. The value "Faild" means
                        // not posted; any other value counts as saved.
                        if(jsonOrder.getString("PostedStatus").equals("Faild"))
                        {
                            return getString(R.string.posted_is_not_available);

                        }
                        else return getString(R.string.Saved_Successfully);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Reached when the reply could not be parsed or had no rows.
                if (!taskPostOrders.isCancelled())
                {
                    return getString(R.string.msgInternetNotAvailable);
                } else return getString(R.string.msgServiceisnotavailable);
            }
            return  getString(R.string.msgInternetNotAvailable);
        }

        @Override
        protected void onPostExecute(String result) {

            // The order message follows only a post the service took
            if(ActionState==0 && result.equals(getString(R.string.Saved_Successfully)))
            {
                // Publishes objOrder, with its line count, through Constant for OrderMessagePop,
                // whose reply arrives in onDialogMessage(OrderModel).
                objOrder.RowsCount=ObjListOrderDetails.size();
                ObjOrderModelSelected =objOrder ;
                FragmentManager fm = getFragmentManager();
                OrderMessagePop dilaog = new OrderMessagePop();
                dilaog.show(fm, null);
            }

            Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT).show();

            // Restores the buttons, marks the screen closable and clears the task field so another
            // save or post can start.
            progressSync.setVisibility(View.GONE);
            linrAddItem.setVisibility(View.GONE);
            butClear.setVisibility(View.GONE);
            butSave.setEnabled(true);
            butPost.setEnabled(true);
            butAddItem.setEnabled(true);
            butDelete.setEnabled(true);
            canClose=true;
            taskPostOrders = null;


        }

        /**
         * Re-enables the buttons and clears the task field but leaves canClose false, so the back
         * key still asks to save.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressSync.setVisibility(View.GONE);
            Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show();
            butSave.setEnabled(true);
            butPost.setEnabled(true);
            butAddItem.setEnabled(true);
            butDelete.setEnabled(true);
            taskPostOrders = null;
        }

    }

    /**
     * Deletes the order whose key is in Constant.getSelectedOrderId() through the service's
     * DeleteOrder endpoint. UI locking and cancellation work as in TaskPostOrders.
     */
    public class TaskDeleteOrderById extends AsyncTask<Void, OrderModel, String> {
        ProgressBar progressSync;
        String json_code;
        JSONArray jsonArray;
        Context mContext;

        public TaskDeleteOrderById(Context context) {
            mContext = context;
            progressSync = (ProgressBar) findViewById(R.id.progressSync);
            progressSync.setVisibility(View.VISIBLE);
            linrAddItem.setVisibility(View.GONE);
            butClear.setVisibility(View.GONE);
            butSave.setEnabled(false);
            butPost.setEnabled(false);
            butAddItem.setEnabled(false);
            butDelete.setEnabled(false);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {

            // When offline, the task waits one second and cancels itself, so onCancelled runs
            // instead of onPostExecute.
            if (!taskDeleteOrderById.isCancelled() && !isNetworkAvailable(mContext)) {
                try { Thread.sleep(1000); } catch (Exception ex) {}
                taskDeleteOrderById.cancel(true);
            }

            // The key comes from Constant, where SaveOrder or the opening screen put it.
            String Id_CustId_SalesmanId= Constant.getSelectedOrderId();

            if (!taskDeleteOrderById.isCancelled()) {
                // A key of two characters or fewer skips the request and returns
                // msgInternetNotAvailable.
                if(Id_CustId_SalesmanId.length()>2 && !Id_CustId_SalesmanId.equals("")) {
                    try {
                        String[] InsertStmt_ArrayPass = new String[0];
                        String[] InsertStmt_ArrayPassValues = new String[0];
                        String StrWebURL1 = getResources().getString(R.string.Web_URL);


                        if(Id_CustId_SalesmanId.isEmpty() ||Id_CustId_SalesmanId.equals("0")) return "Cannot be open";

                        // The key goes in the query string, and the request body has no
                        // parameters.
                        String strURL = StrWebURL1 + "DeleteOrder?Id_CustId_SalesmanId="+Id_CustId_SalesmanId;

                        post_connection_json s=new post_connection_json();
                        json_code = s.makePostRequest(strURL, InsertStmt_ArrayPass, InsertStmt_ArrayPassValues);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // Any non-empty reply that parses as a JSON array returns "Ok"; its
                        // content is not inspected. A parse failure falls through to
                        // msgInternetNotAvailable.
                        if (!json_code.equals("")) {
                            json_code = json_code.replace("\"", "\\\"");
                            json_code = json_code.replace("\"[", "[");
                            json_code = json_code.replace("]\"", "]");
                            json_code = json_code.replace("\\", "");
                            json_code = json_code.replace("\\","/");
                            jsonArray = new JSONArray(json_code);

                        }
                        else
                        {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception ex) {
                            }
                            taskDeleteOrderById.cancel(true);

                            return  getString(R.string.msgServiceisnotavailable);
                        }

                        return "Ok";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return  getString(R.string.msgInternetNotAvailable);
            }
            return  getString(R.string.msgInternetNotAvailable);
        }

        @Override
        protected void onPostExecute(String result) {
            // Any result other than "Ok" goes to onCancelled, which shows a toast and enables the
            // buttons again.
            taskDeleteOrderById = null;
            // Only a delete the service answered closes the screen
            if (!result.equals("Ok")) {
                onCancelled();
                return;
            }
            // finish() does not end this method, so the fields below are still refreshed from
            // objOrder while the screen closes.
            finish();

            try {




                EditText txtDate = (EditText) findViewById(R.id.txtDate);
                EditText txtCustomerCode = (EditText) findViewById(R.id.txtCustomerCode);
                EditText txtSalesCode = (EditText) findViewById(R.id.txtSalesCode);
                EditText txtBonusAll = (EditText) findViewById(R.id.txtBonusAll);
                EditText txtAmountAll = (EditText) findViewById(R.id.txtAmountAll);
                EditText txtTaxAll = (EditText) findViewById(R.id.txtTaxAll);
                EditText txtTotalAll = (EditText) findViewById(R.id.txtTotalAll);
                EditText txtInvoiceDiscount = (EditText) findViewById(R.id.txtInvoiceDiscount);

                EditText txtSalesmanId = (EditText) findViewById(R.id.txtSalesmanId);
                EditText txtSalesName = (EditText) findViewById(R.id.txtSalesName);
                EditText txtId = (EditText) findViewById(R.id.txtId);
                EditText txtNote = (EditText) findViewById(R.id.txtNote);

                txtBonusAll.setText(String.valueOf(objOrder.Bonus));
                txtAmountAll.setText(String.valueOf(objOrder.Amount));
                txtTaxAll.setText(String.valueOf(objOrder.Tax));
                txtTotalAll.setText(String.valueOf(objOrder.Total));
                txtInvoiceDiscount.setText(String.valueOf(objOrder.InvoiceDiscount));

                txtSalesmanId.setText( String.valueOf(objOrder.SalesmanId));
                txtSalesName.setText(objOrder.Salesman);
                txtSalesCode.setText(objOrder.SalesmanCode);
                txtDate.setText(objOrder.Date);
                txtCustomerCode.setText(objOrder.CustCode);
                txtCustomerName.setText(objOrder.CustName);
                txtCustId.setText(String.valueOf(objOrder.CustId));

                txtId.setText(String.valueOf(objOrder.Id));
                txtNote.setText(objOrder.Note);

                chkWithTax.setChecked(objOrder.WithTax==1);
                chkPayMode.setChecked(objOrder.PayMode==1);
                chkInvWholesale.setChecked(objOrder.InvWholesale==1);


                butCount.setText(String.valueOf(ObjListOrderDetails.size()));



            } catch (Exception ex) {
                Toast.makeText(getBaseContext(), "Error : " + ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressSync.setVisibility(View.GONE);
            Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show();
            butSave.setEnabled(true);
            butPost.setEnabled(true);
            butAddItem.setEnabled(true);
            butDelete.setEnabled(true);
            taskDeleteOrderById = null;
        }


    }

    /**
     * Fetches the order by key from GetOrderById and rebuilds objOrder and ObjListOrderDetails
     * from the reply. Each row of the reply is one line and also carries the header columns.
     */
    public class TaskGetOrderById extends AsyncTask<Void, OrderModel, String> {
        ProgressBar progressSync;
        String json_code;
        JSONArray jsonArray;
        Context mContext;

        /**
         * Locks the action buttons like the other tasks; only onPostExecute enables them again.
         */
        public TaskGetOrderById(Context context) {
            mContext = context;
            progressSync = (ProgressBar) findViewById(R.id.progressSync);
            progressSync.setVisibility(View.VISIBLE);
            linrAddItem.setVisibility(View.GONE);
            butClear.setVisibility(View.GONE);
            butSave.setEnabled(false);
            butPost.setEnabled(false);
            butAddItem.setEnabled(false);
            butDelete.setEnabled(false);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... params) {

            // When offline, the task waits one second and cancels itself, so only onCancelled
            // runs.
            if (!taskGetOrderById.isCancelled() && !isNetworkAvailable(mContext)) {
                try { Thread.sleep(1000); } catch (Exception ex) {}
                taskGetOrderById.cancel(true);
            }

            String Id_CustId_SalesmanId= Constant.getSelectedOrderId();

            if (!taskGetOrderById.isCancelled()) {
                if(Id_CustId_SalesmanId.length()>2 && !Id_CustId_SalesmanId.equals("")) {
                    try {
                        String[] InsertStmt_ArrayPass = new String[0];
                        String[] InsertStmt_ArrayPassValues = new String[0];
                        String StrWebURL1 = getResources().getString(R.string.Web_URL);


                        // Returns early for an empty key or "0"; the length check above already
                        // excludes both.
                        if(Id_CustId_SalesmanId.isEmpty() ||Id_CustId_SalesmanId.equals("0")) return "Cannot be open";

                        String strURL = StrWebURL1 + "GetOrderById?Id_CustId_SalesmanId="+Id_CustId_SalesmanId;

                        post_connection_json s=new post_connection_json();
                        json_code = s.makePostRequest(strURL, InsertStmt_ArrayPass, InsertStmt_ArrayPassValues);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // Same reply rewriting as the post task. An empty reply cancels with
                        // "service not available".
                        if (!json_code.equals("")) {
                            json_code = json_code.replace("\"", "\\\"");
                            json_code = json_code.replace("\"[", "[");
                            json_code = json_code.replace("]\"", "]");
                            json_code = json_code.replace("\\", "");
                            json_code = json_code.replace("\\","/");
                            jsonArray = new JSONArray(json_code);

                        }
                        else
                        {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception ex) {
                            }
                            taskGetOrderById.cancel(true);

                            return  getString(R.string.msgServiceisnotavailable);
                        }






                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When jsonArray is null, because nothing was fetched or parsing failed, length()
                // throws. The catch shows a toast through runOnUiThread, because doInBackground
                // runs off the UI thread.
                try {

                    JSONObject jsonObject;
                    // The list is replaced before any row is read, so a failed load leaves the
                    // order with no lines.
                    ObjListOrderDetails = new ArrayList<OrderDetailModel>();
                    if (jsonArray.length()>0) {


                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Cancellation between rows stops the loop, and onCancelled then runs
                            // instead of onPostExecute.
                            if (isCancelled()) {
                                return null;
                            }

                            try {
                                jsonObject = jsonArray.getJSONObject(i);

                                // The first row also carries the order header
                                if (i == 0) {
                                    // Arguments are positional and must follow OrderModel's
                                    // constructor order. Each getInt or getString throws
                                    // JSONException for a missing column, which ends the whole
                                    // load below.
                                    objOrder = new OrderModel(

                                            jsonObject.getInt("Id"),
                                            jsonObject.getInt("Actionstate"),
                                            0,
                                            jsonObject.getInt("CustId"),
                                            jsonObject.getString("CustName"),
                                            jsonObject.getString("CustCode"),
                                            jsonObject.getString("Note"),
                                            jsonObject.getString("Date"),
                                            jsonObject.getString("Status"),
                                            jsonObject.getString("Salesman"),
                                            jsonObject.getDouble("Amount"),
                                            jsonObject.getDouble("Tax"),
                                            jsonObject.getDouble("Total"),
                                            jsonObject.getDouble("Bonus"),
                                            jsonObject.getInt("SalesmanId"),
                                            jsonObject.getString("SalesmanCode"),
                                            jsonObject.getString("StatusDate"),
                                            jsonObject.getString("Id_CustId_SalesmanId"),
                                            jsonObject.getInt("IsReserve"),
                                            jsonObject.getDouble("InvoiceDiscount"),
                                            jsonObject.getInt("WithTax"),
                                            jsonObject.getInt("PayMode"),
                                            0,
                                            jsonObject.getDouble("Total"),
                                            jsonObject.getDouble("CashPayment"),
                                            jsonObject.getDouble("Rest"),
                                            jsonObject.getInt("StoreId"),
                                            jsonObject.getString("StoreName"),
                                            jsonObject.getString("StoreNameA"),
                                            jsonObject.getInt("iscash")
                                    );

                                    objOrder.StatusDate = jsonObject.getString("StatusDate");
                                }

                                // Each row becomes one line with Id -1. Its OrdersId comes from
                                // the row's Id, its amounts from the D-prefixed columns, and its
                                // Bonus1-3 columns become Offer1-3. The three flags are fixed at
                                // 0.
                                OrderDetailModel ObjDetail = new OrderDetailModel(
                                        -1,
                                        jsonObject.getInt("Id"),
                                        jsonObject.getInt("ItemId"),
                                        jsonObject.getString("ItemName"),
                                        jsonObject.getString("ItemCode"),
                                        jsonObject.getDouble("DQuantity"),
                                        jsonObject.getDouble("DPrice"),
                                        jsonObject.getDouble("DTax"),
                                        jsonObject.getDouble("DBonus"),
                                        jsonObject.getDouble("DDiscount"),
                                        jsonObject.getDouble("RecordTotal"),
                                        0,
                                        0,
                                        0,

                                        jsonObject.getString("Bonus1"),
                                        jsonObject.getString("Bonus2"),
                                        jsonObject.getString("Bonus3")
                                );
                                ObjListOrderDetails.add(ObjDetail);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A bad row ends the load with the exception message, keeping only
                                // the lines read before it.
                                return e.getMessage();
                            }



                        }
                    }
                    else
                    {
                        // An empty array returns msgNoData.
                        return getString(R.string.msgNoData);
                    }

                } catch (Exception ex) {
                    OrderActivity.this.runOnUiThread(() -> Toast.makeText(getBaseContext(), R.string.msgServiceisnotavailable, Toast.LENGTH_SHORT).show());
                    ex.printStackTrace();
                }
                // A complete load also ends here; onPostExecute never reads the returned text.
                if (!taskGetOrderById.isCancelled()) {
                    return  getString(R.string.msgInternetNotAvailable);
                } else return  getString(R.string.msgServiceisnotavailable);
            }
            return  getString(R.string.msgInternetNotAvailable);
        }

        @Override
        protected void onPostExecute(String result) {
            // A new adapter over the list rebuilt in the background shows the loaded lines.
            listview = (ListView) findViewById(R.id.listView25);
            listview.setAdapter(new ListResources(getBaseContext()));
            progressSync.setVisibility(View.GONE);

            linrAddItem.setVisibility(View.GONE);
            butSave.setEnabled(true);
            butPost.setEnabled(true);
            butClear.setVisibility(View.GONE);
            butAddItem.setEnabled(true);
            butDelete.setEnabled(true);
            // Clearing the field lets a later load start.
            taskGetOrderById = null;



            try {


                EditText txtDate = (EditText) findViewById(R.id.txtDate);
                EditText txtCustomerCode = (EditText) findViewById(R.id.txtCustomerCode);
                EditText txtSalesCode = (EditText) findViewById(R.id.txtSalesCode);
                EditText txtBonusAll = (EditText) findViewById(R.id.txtBonusAll);
                EditText txtAmountAll = (EditText) findViewById(R.id.txtAmountAll);
                EditText txtTaxAll = (EditText) findViewById(R.id.txtTaxAll);
                EditText txtTotalAll = (EditText) findViewById(R.id.txtTotalAll);
                EditText txtCustId = (EditText) findViewById(R.id.txtCustId);
                EditText txtInvoiceDiscount = (EditText) findViewById(R.id.txtInvoiceDiscount);

                EditText txtSalesmanId = (EditText) findViewById(R.id.txtSalesmanId);
                EditText txtSalesName = (EditText) findViewById(R.id.txtSalesName);
                EditText txtId = (EditText) findViewById(R.id.txtId);
                EditText txtNote = (EditText) findViewById(R.id.txtNote);



                // Header values are copied from objOrder into the form, so SaveOrder later reads
                // them back unchanged.
                txtBonusAll.setText(String.valueOf(objOrder.Bonus));
                txtAmountAll.setText(String.valueOf(objOrder.Amount));
                txtTaxAll.setText(String.valueOf(objOrder.Tax));
                txtTotalAll.setText(String.valueOf(objOrder.Total));
                txtInvoiceDiscount.setText(String.valueOf(objOrder.InvoiceDiscount));

                txtSalesmanId.setText( String.valueOf(objOrder.SalesmanId));
                txtSalesName.setText(objOrder.Salesman);
                txtSalesCode.setText(objOrder.SalesmanCode);
                txtDate.setText(objOrder.Date);
                txtCustomerCode.setText(objOrder.CustCode);
                txtCustomerName.setText(objOrder.CustName);
                txtStoreName.setText(objOrder.StoreName);
                txtStoreId.setText(String.valueOf(objOrder.StoreId));
                // Restores the cash-discount mode. Its listener fires and clicks butClear.
                chkCashDisc.setChecked(objOrder.IsCash==1);

                txtCustId.setText(String.valueOf(objOrder.CustId));

                txtId.setText(String.valueOf(objOrder.Id));
                txtNote.setText(objOrder.Note);
                txtCashpayment.setText(String.valueOf(objOrder.CashPayment));
                txtReset.setText(String.valueOf(objOrder.Rest));

                chkWithTax.setChecked(objOrder.WithTax==1);
                chkPayMode.setChecked(objOrder.PayMode==1);
                chkInvWholesale.setChecked(objOrder.InvWholesale==1);


                butCount.setText(String.valueOf(ObjListOrderDetails.size()));



                // An order whose Actionstate is 1 comes up locked, with no save, post, delete or
                // add.
                setStatus(objOrder.Actionstate==1);


                // A freshly loaded order counts as saved, so the back key closes without asking.
                canClose=true;

            } catch (Exception ex) {
                Toast.makeText(getBaseContext(), "Error : " + ex.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }


        }

        /**
         * Hides the progress bar and clears the field. The buttons the constructor disabled stay
         * disabled.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressSync.setVisibility(View.GONE);
            taskGetOrderById = null;
        }


    }
    //endregion

    public class ListResources extends BaseAdapter {
        /**
         * Stored by the constructor; getView inflates through the activity's getLayoutInflater and
         * does not use it.
         */
        Context context;

        ListResources(Context c) {
            context = c;
        }

        /**
         * Inflates a fresh row on every call, ignoring convertView, and fills it from
         * ObjListOrderDetails at position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater objLayoutInflater = getLayoutInflater();
            View row;


            row = objLayoutInflater.inflate(R.layout.row_order, parent, false);
            TextView txtId = (TextView) row.findViewById(R.id.txtId);
            TextView txtOrdersId = (TextView) row.findViewById(R.id.txtOrdersId);
            TextView txtItemId = (TextView) row.findViewById(R.id.txtItemId);
            TextView txtName = (TextView) row.findViewById(R.id.txtName);
            TextView txtCode = (TextView) row.findViewById(R.id.txtCode);
            TextView txtQuantity = (TextView) row.findViewById(R.id.txtQuantity);
            TextView txtPrice = (TextView) row.findViewById(R.id.txtPrice);
            TextView txtTax = (TextView) row.findViewById(R.id.txtTax);
            TextView txtBonus = (TextView) row.findViewById(R.id.txtBonus);
            TextView txtDCashDisc = (TextView) row.findViewById(R.id.txtDCashDisc);
            TextView txtTotal = (TextView) row.findViewById(R.id.txtTotal);


            OrderDetailModel obj = ObjListOrderDetails.get(position);


            txtId.setText(String.valueOf(obj.Id));
            txtOrdersId.setText("OrdersId : " + obj.OrdersId);
            txtItemId.setText("ItemId : " + String.valueOf(obj.ItemId));
            txtName.setText("" + obj.ItemName);
            txtCode.setText( "" + obj.ItemCode);
            txtQuantity.setText(getString(R.string.quantity)+" : "+String.valueOf( obj.Quantity));
            txtPrice.setText(getString(R.string.price)+" : "+String.valueOf(obj.Price));
            txtTax.setText(getString(R.string.tax)+" : "+String.valueOf(obj.Tax));

            txtBonus.setText(getString(R.string.bonus)+String.valueOf(obj.Bonus));
            // Bonus and discount rows appear only when above 0.
            if(obj.Bonus<=0)txtBonus.setVisibility(View.GONE);else txtBonus.setVisibility(View.VISIBLE);


            txtDCashDisc.setText(getString(R.string.discount)+" : "+String.valueOf(obj.Discount));
            if(obj.Discount<=0)txtDCashDisc.setVisibility(View.GONE); else txtDCashDisc.setVisibility(View.VISIBLE);

            txtTotal.setText(getString(R.string.total)+" : "+String.valueOf(Constant.roundTwoDecimals(obj.RecordTotal)));




            Button butRemove = (Button) row.findViewById(R.id.butRemove);
            Button butEdit = (Button) row.findViewById(R.id.butEdit);


            // Lines of an order whose Actionstate is 1 have no edit or remove buttons.
            if (objOrder.Actionstate==1) {
                butRemove.setVisibility(View.GONE);
                butEdit.setVisibility(View.GONE);
            } else
            {
                butRemove.setVisibility(View.VISIBLE);
                butEdit.setVisibility(View.VISIBLE);
            }

            butRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ObjListOrderDetails.size() > 0) {
                        // position was captured when the row was built. The list shrinks, the
                        // adapter is notified and SaveOrder recomputes the totals.
                        ObjListOrderDetails.remove(position);
                        ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
                        SaveOrder(null);
                        linrAddItem.setVisibility(View.GONE);
                        butClear.setVisibility(View.GONE);
                        hideKeyboard();

                    }
                }});

            // EditDetail removes the line from the list, and opening the panel here lets
            // SaveDetail add it back in one tap.
            butEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditDetail(position);

                    linrAddItem.setVisibility(View.VISIBLE);
                    butClear.setVisibility(View.VISIBLE);


                }});


            // While a task runs (Save disabled), rows drawn then get a disabled remove button.
            if(!butSave.isEnabled()) butRemove.setEnabled(false);

            // Runs for every row drawn, so the cash-discount box stays locked while the order has
            // lines.
            if(ObjListOrderDetails.size()>0)
            {
                chkCashDisc.setEnabled(false);
            }
            else
            {
                chkCashDisc.setEnabled(true);
            }

            return row;
        }

        /**
         * Reads the shared list on each call, so the count follows adds, removes and reloads.
         */
        public int getCount() {
            return ObjListOrderDetails.size();
        }

        public OrderDetailModel getItem(int position) {


            return ObjListOrderDetails.get(position);
        }

        /**
         * Rows are identified by list position, not by line id.
         */
        public long getItemId(int position) {
            return position;
        }
    }





    private boolean ValidateBonus()
    {

        return true;

    }

}
