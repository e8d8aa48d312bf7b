/*
 * Shows an invoice search dialog that collects an invoice type, a pay type, a branch, a user and a
 * date range, and hands them to the host activity as an InvoicesModel. onAttach keeps the host as
 * a Commmunicator. onCreateView binds the views, fills the branch spinner from the selected
 * customer's names and the user spinner from Constant.ListUsersName, and makes each date field
 * open a date picker on tap or focus. The search button writes a new model to the shared
 * Constant.objInvoicesModelSearch, passes it to the host and closes the dialog. If that shared
 * model already exists when the view is built, its values are put back into the spinners and
 * dates.
 */
package com.evvino;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.evvino.Model.InvoicesModel;
import com.evvino.data.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InvoicesPop extends DialogFragment implements View.OnClickListener {
    Commmunicator commmunicator;
    LayoutInflater inflater;
    Spinner spinType, spinPayType, spinnerBranch, spinnerUserName;
    Button btn_Search;
    EditText edt_datefrom,edt_dateTo;
    /**
     * Branch names for this dialog instance only; the list stays empty when the selected customer
     * has none, and the branch spinner is then empty too.
     */
    List<String> ListBranchesName = new ArrayList<String>();
    View form;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // Commmunicator.
        commmunicator = (Commmunicator)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        form=inflater.inflate(R.layout.activity_invoices_pop, container, false);

        // Get currentDate
        final Calendar c = Calendar.getInstance();

        edt_datefrom = (EditText)form.findViewById(R.id.edt_datefrom);
        edt_dateTo = (EditText)form.findViewById(R.id.edt_dateTo);

        btn_Search = (Button) form.findViewById(R.id.btn_Search);

        this.inflater=inflater;
        getDialog().setTitle(getString(R.string.Search_Criteria));

        spinType = (Spinner)form.findViewById(R.id.spinType);
        spinPayType = (Spinner)form.findViewById(R.id.spinPayType);
        spinnerBranch = (Spinner)form.findViewById(R.id.spinnerBranch);
        if (Constant.GetSelectedCustomer().ListBranchesName.size()>0)
        {
            // The names go into this instance's list, not a shared one, and the restore loop later
            // searches the same list.
            ListBranchesName = Constant.GetSelectedCustomer().getBranchesName(true,true);
        }
        ArrayAdapter adapter = new ArrayAdapter(form.getContext(), android.R.layout.simple_list_item_1, ListBranchesName);
        spinnerBranch.setAdapter(adapter);

        spinnerUserName = (Spinner)form.findViewById(R.id.spinnerUserName);
        ArrayAdapter adapterUser = new ArrayAdapter(form.getContext(),android.R.layout.simple_list_item_1,Constant.ListUsersName);
        spinnerUserName.setAdapter(adapterUser);

        edt_datefrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts on c, the date taken when the view was built, whatever the
                // field currently holds.
                hideKeyboard();

                // Launch Date Picker Dialog
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(form.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Store the date in edittext
                        hideKeyboard();
                        // DatePicker months are zero-based, so index 11 becomes 12 and needs no
                        // padding, while day 7 becomes "07".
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
        // Focus opens the picker too, through a simulated click, so reaching the field by keyboard
        // acts like a tap.
        edt_datefrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    edt_datefrom.performClick();
                    hideKeyboard();
                }
            }
        });

        // Same flow as the from-date picker, but it writes to the to-date field.
        edt_dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // Launch Date Picker Dialog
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

                // A fresh model replaces the shared one, so values from an earlier search do not
                // leak into this one.
                Constant.objInvoicesModelSearch = new InvoicesModel();
                // Type ids are one-based, so spinner position 0 is stored as "1", and the restore
                // step subtracts one.
                Constant.objInvoicesModelSearch.SelectedTypeId = String.valueOf(spinType.getSelectedItemPosition()+1);
                // The pay type is stored as its raw zero-based position, so position 0 gives "0",
                // and the restore step reads it back unchanged.
                Constant.objInvoicesModelSearch.SelectedPayTypeId = String.valueOf(spinPayType.getSelectedItemPosition());
                // The branch id is looked up from the selected branch name, not taken from the
                // spinner position; an empty branch list gives no name.
                Constant.objInvoicesModelSearch.SelectedBranchId = Constant.GetSelectedCustomer().getBranchesSmartOrderNo(spinnerBranch.getSelectedItem() == null ? "" : spinnerBranch.getSelectedItem().toString());
                // User position 0 is stored as "-1", and any other position n as n+1; position 2
                // gives "3", which the restore step turns back into 3-1 = 2.
                Constant.objInvoicesModelSearch.SelectedUserId = (String.valueOf(spinnerUserName.getSelectedItemPosition()).equals("0")?"-1":  String.valueOf(spinnerUserName.getSelectedItemPosition() + 1));
                Constant.objInvoicesModelSearch.SelectedDateFrom = edt_datefrom.getText().toString();
                Constant.objInvoicesModelSearch.SelectedDateTo = edt_dateTo.getText().toString();
                Constant.objInvoicesModelSearch.SelectedTypeName = spinType.getSelectedItem().toString();

                // The host receives the same object that stays in Constant.objInvoicesModelSearch,
                // and the dialog closes after the callback returns.
                commmunicator.onDialogMessage(Constant.objInvoicesModelSearch);
                dismiss();
            }
        });

        // Both dates default to today in yyyy/MM/dd form, passed through
        // Constant.RemoveArabicNumbers, and the from date copies the to date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        edt_dateTo.setText(Constant.RemoveArabicNumbers(formatter.format(c.getTime())));
        edt_datefrom.setText(edt_dateTo.getText());
         // The restore runs only when an earlier search exists, and the stored dates then replace
         // today's defaults. In the branch loop, the last matching name wins, and no match leaves
         // the branch spinner where it is.
         if (Constant.objInvoicesModelSearch!=null)
         {
             // A stored type id of "1" maps back to spinner position 0.
             spinType.setSelection(Integer.valueOf(Constant.objInvoicesModelSearch.SelectedTypeId)-1);
             spinPayType.setSelection(Integer.valueOf(Constant.objInvoicesModelSearch.SelectedPayTypeId));
             // The branch is stored by its order number, so its position is found through the names.
             for (int i = 0; i < ListBranchesName.size(); i++)
                 if (Constant.GetSelectedCustomer().getBranchesSmartOrderNo(ListBranchesName.get(i)).equals(Constant.objInvoicesModelSearch.SelectedBranchId))
                     spinnerBranch.setSelection(i);
             // The first user entry is stored as "-1", so it comes back to position 0.
             spinnerUserName.setSelection(Math.max(0, Integer.valueOf(Constant.objInvoicesModelSearch.SelectedUserId)-1));
             edt_datefrom.setText(Constant.objInvoicesModelSearch.SelectedDateFrom);
             edt_dateTo.setText(Constant.objInvoicesModelSearch.SelectedDateTo);
         }

        // Giving the search button the first focus keeps it off the date fields, whose focus
        // listeners would open a picker at once.
        btn_Search.setFocusableInTouchMode(true);
        btn_Search.setFocusable(true);
        btn_Search.requestFocus();
        return form;
    }
    /**
     * Hides the soft keyboard through the dialog's owner activity and the form's window token; it
     * does nothing before the form is inflated.
     */
    private void hideKeyboard()
    {
        if (form!=null)
        {
            InputMethodManager imm = (InputMethodManager) getDialog().getOwnerActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(form.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Callback the host activity implements to receive the search criteria.
     */
    interface Commmunicator{
        public void onDialogMessage(InvoicesModel ThisObjInvoicesModelSearch);
    }
}
