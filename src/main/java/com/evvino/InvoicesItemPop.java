/*
 * Shows a search dialog that collects an invoice type, a date range, an item name, a code, an
 * agent and an account name, and hands them to the host activity. onAttach keeps the host as a
 * Commmunicator. onCreateView binds the views, fills the branch and user spinners from shared
 * lists in Constant, and wires listeners so that focusing a date opens a date picker and focusing
 * the item or account name opens StoreItemsPop or AccountsPop. The search button writes a new
 * InvoicesModel to the shared Constant.objInvoicesModelSearch, passes it to the host and closes
 * the dialog. If that shared model already exists when the view is built, its values are put back
 * into the fields.
 */
package com.evvino;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvino.Model.InvoicesModel;
import com.evvino.data.Constant;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class InvoicesItemPop extends DialogFragment implements View.OnClickListener {
    /**
     * Host activity set in onAttach; the search button reports the criteria through it.
     */
    Commmunicator commmunicator;
    LayoutInflater inflater;
    Spinner spinType, spinPayType, spinnerBranch, spinnerUserName;
    Button btn_Search;
    EditText edt_datefrom,edt_dateTo,edt_ItemName,edt_Code,edt_agent,edt_AccountName;

    View form;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // Commmunicator, so every activity that shows this dialog must implement it.
        commmunicator = (Commmunicator)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, so this comes
        // before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        form=inflater.inflate(R.layout.activity_invoices_item_pop, container, false);

        // Get currentDate
        final Calendar c = Calendar.getInstance();

        edt_datefrom = (EditText)form.findViewById(R.id.edt_datefrom);
        edt_dateTo = (EditText)form.findViewById(R.id.edt_dateTo);

        btn_Search = (Button) form.findViewById(R.id.btn_Search);

        edt_ItemName = (EditText)form.findViewById(R.id.edt_ItemName);
        edt_Code = (EditText)form.findViewById(R.id.edt_Code);
        edt_agent = (EditText)form.findViewById(R.id.edt_agent);
        edt_AccountName = (EditText)form.findViewById(R.id.edt_AccountName);

        this.inflater=inflater;
        getDialog().setTitle(getString(R.string.Search_Criteria));

        spinType = (Spinner)form.findViewById(R.id.spinType);
        spinPayType = (Spinner)form.findViewById(R.id.spinPayType);
        spinnerBranch = (Spinner)form.findViewById(R.id.spinnerBranch);
        // The shared Constant.ListBranchesName is replaced only when the selected customer has
        // branch names; otherwise the spinner shows whatever that shared list already holds.
        if (Constant.GetSelectedCustomer().ListBranchesName.size()>0)
        {
            Constant.ListBranchesName = Constant.GetSelectedCustomer().getBranchesName(true,true);
        }
        ArrayAdapter adapter = new ArrayAdapter(form.getContext(), android.R.layout.simple_list_item_1, Constant.ListBranchesName);
        spinnerBranch.setAdapter(adapter);

        spinnerUserName = (Spinner)form.findViewById(R.id.spinnerUserName);
        // User names come straight from the shared Constant.ListUsersName.
        ArrayAdapter adapterUser = new ArrayAdapter(form.getContext(),android.R.layout.simple_list_item_1,Constant.ListUsersName);
        spinnerUserName.setAdapter(adapterUser);


        // Focusing the item name field clears both the field and the stored item name, resets
        // Constant.StoreItemSelectedCashList to "0", and then opens StoreItemsPop with IsReserve
        // set to 1.
        edt_ItemName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    edt_ItemName.setText("");
                    Constant.objInvoicesModelSearch.SelectedItemName="";
                    FragmentManager manager = getFragmentManager();
                    StoreItemsPop editNameDialog = new StoreItemsPop();
                    Constant.StoreItemSelectedCashList = "0";
                    editNameDialog.IsReserve=1;
                    editNameDialog.show(getFragmentManager(), "StoreItemsPop"  );
                }
            }
        });


        // Focusing the account name field clears it and the stored account name and opens
        // AccountsPop; any exception from these steps is caught, so the focus change itself does
        // not throw.
        edt_AccountName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    try {
                        edt_AccountName.setText("");
                        Constant.objInvoicesModelSearch.SelectedAccountName="";
                        FragmentManager manager = getFragmentManager();
                        AccountsPop editNameDialog = new AccountsPop();

                        editNameDialog.show(manager, "AccountsPop"  );
                    } catch (Exception ex){
                        String msg = ex.getMessage();
                    }
                }
            }
        });

        // The keyboard's search action in the code field runs the same path as tapping the search
        // button; returning true marks it handled, and every other action gets the default
        // handling.
        edt_Code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if(actionId == EditorInfo.IME_ACTION_SEARCH)
                    {
                        btn_Search.performClick();
                        return true;
                    }
                    return false;
                }
            }
        );

        // Same search-action shortcut for the agent field.
        edt_agent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if(actionId == EditorInfo.IME_ACTION_SEARCH)
                        {
                            btn_Search.performClick();
                            return true;
                        }
                        return false;
                    }
                }
        );

        // The picker opens on the date in c, which was taken once when the view was built, not on
        // the date already in the field.
        edt_datefrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(form.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Store the date in edittext
                        hideKeyboard();
                        // DatePicker months count from zero, so the index is raised by one before
                        // padding: index 2 becomes 3 and then "03", and day 5 becomes "05", giving
                        // year/03/05.
                        monthOfYear++;
                        String month=String.valueOf(monthOfYear);
                        String day=String.valueOf(dayOfMonth);

                        if(monthOfYear<10)month="0"+month;

                        if(dayOfMonth<10)day="0"+day;

                        edt_datefrom.setText(String.valueOf(year) + "/" + month + "/" + day);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.setTitle("Select Date From");
                fromDatePickerDialog.show();
            }
        });
        // Focus alone also opens the picker, through a simulated click, so reaching the field by
        // keyboard behaves like tapping it.
        edt_datefrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    edt_datefrom.performClick();
                    hideKeyboard();
                }
            }
        });

        // Same picker flow as the from date, but it writes to the to-date field.
        edt_dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(form.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Store the date in edittext
                        hideKeyboard();
                        monthOfYear++;
                        String month=String.valueOf(monthOfYear);
                        String day=String.valueOf(dayOfMonth);

                        if(monthOfYear<10)month="0"+month;
                        if(dayOfMonth<10)day="0"+day;

                        edt_dateTo.setText(String.valueOf(year) + "/" + month + "/" + day);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.setTitle("Select Date To");
                fromDatePickerDialog.show();
            }
        });
        edt_dateTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    edt_dateTo.performClick();
                    hideKeyboard();
                }
            }
        });
        ((Button)form.findViewById(R.id.btn_Search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each search replaces the shared model with a fresh InvoicesModel, so nothing
                // from the previous search carries over except what is copied from the fields
                // below.
                Constant.objInvoicesModelSearch = new InvoicesModel();
                // Type ids are one-based spinner positions, so position 0 is stored as "1".
                Constant.objInvoicesModelSearch.SelectedTypeId = String.valueOf(spinType.getSelectedItemPosition()+1);
                // Pay type, branch and user are stored as "-1" here whatever their spinners show.
                Constant.objInvoicesModelSearch.SelectedPayTypeId="-1";
                Constant.objInvoicesModelSearch.SelectedBranchId="-1";
                Constant.objInvoicesModelSearch.SelectedUserId="-1";
                // Dates are copied as the field text, with no parsing, so they keep whatever form
                // the field holds.
                Constant.objInvoicesModelSearch.SelectedDateFrom = edt_datefrom.getText().toString();
                Constant.objInvoicesModelSearch.SelectedDateTo = edt_dateTo.getText().toString();
                Constant.objInvoicesModelSearch.SelectedTypeName = spinType.getSelectedItem().toString();

                Constant.objInvoicesModelSearch.SelectedItemName = edt_ItemName.getText().toString();
                Constant.objInvoicesModelSearch.SelectedItemCode = edt_Code.getText().toString();
                Constant.objInvoicesModelSearch.SelectedAgent = edt_agent.getText().toString();
                Constant.objInvoicesModelSearch.SelectedAccountName = edt_AccountName.getText().toString();
                // The host gets the same object that stays in Constant.objInvoicesModelSearch, and
                // the dialog closes only after the callback returns.
                commmunicator.onDialogMessage(Constant.objInvoicesModelSearch);
                dismiss();
            }
        });

        // Both dates default to today in yyyy/MM/dd form, passed through
        // Constant.RemoveArabicNumbers; the from date copies the to date's text.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        edt_dateTo.setText(Constant.RemoveArabicNumbers(formatter.format(c.getTime())));
        edt_datefrom.setText(edt_dateTo.getText());

        if (Constant.objInvoicesModelSearch!=null)
        {
            // Restoring reverses the search step: the type id minus 1 gives the spinner position.
            // The stored pay type "-1" plus 1 selects position 0, and a stored branch or user "-1"
            // comes back to position 0.
            spinType.setSelection(Integer.valueOf(Constant.objInvoicesModelSearch.SelectedTypeId)-1);
            spinPayType.setSelection(Integer.valueOf(Constant.objInvoicesModelSearch.SelectedPayTypeId)+1);
            spinnerBranch.setSelection(Math.max(0, Integer.valueOf(Constant.objInvoicesModelSearch.SelectedBranchId)-1));
            spinnerUserName.setSelection(Math.max(0, Integer.valueOf(Constant.objInvoicesModelSearch.SelectedUserId)-1));
            // The stored dates replace the defaults of today that were set just above.
            edt_datefrom.setText(Constant.objInvoicesModelSearch.SelectedDateFrom);
            edt_dateTo.setText(Constant.objInvoicesModelSearch.SelectedDateTo);

            // These restored names are the same values that the focus listeners clear as soon as
            // those fields gain focus.
            edt_ItemName.setText(Constant.objInvoicesModelSearch.SelectedItemName.toString());
            edt_AccountName.setText(Constant.objInvoicesModelSearch.SelectedAccountName.toString());
            edt_Code.setText(Constant.objInvoicesModelSearch.SelectedItemCode);
            edt_agent.setText(Constant.objInvoicesModelSearch.SelectedAgent);
        }

        // Giving the search button the first focus keeps it off the fields whose focus listeners
        // open a picker or another dialog.
        btn_Search.setFocusableInTouchMode(true);
        btn_Search.setFocusable(true);
        btn_Search.requestFocus();
        return form;
    }
    /**
     * Hides the soft keyboard through the dialog's owner activity, using the form's window token;
     * it does nothing before the form is inflated.
     */
    private void hideKeyboard()
    {
        if (form!=null)
        {
            InputMethodManager imm = (InputMethodManager) getDialog().getOwnerActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(form.getWindowToken(), 0);
        }
    }


    /**
     * Adds nothing to the base class behavior.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Left empty: every click in this dialog is handled by the listeners set in onCreateView.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Callback the host activity implements to receive the finished search criteria.
     */
    interface Commmunicator{
        public void onDialogMessage(InvoicesModel ThisObjInvoicesModelSearch);
    }
}
