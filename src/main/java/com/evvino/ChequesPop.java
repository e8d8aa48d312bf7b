/*
 * Shows a dialog of cheque search criteria: a type spinner, two status spinners of which only the
 * one matching the type is visible, and from/to date fields filled by date pickers. Both dates
 * start at today, and any earlier search kept in Constant.objChequesModelSearch is then loaded
 * back into the widgets. Search builds a new ChequesModel from the widgets, stores it in that
 * shared field, hands it to the host activity through Commmunicator and dismisses. The host
 * activity must implement Commmunicator, since onAttach casts it.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.evvino.Model.ChequesModel;
import com.evvino.data.Constant;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChequesPop extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach from the host activity and used by the Search button to return the criteria.
     */
    Commmunicator commmunicator;

    EditText edt_datefrom, edt_dateTo;

    View form;
    Button btn_Search;


    LayoutInflater inflater;

    Spinner spinType,spinStatusReceipt,spinStatusPaid;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement Commmunicator.
        commmunicator = (Commmunicator) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        form = inflater.inflate( R.layout.activity_cheques_pop, container, false);

        // Read once here, so every picker opens at the date when the dialog was built, not at the
        // date already in the field.
        final Calendar cal = Calendar.getInstance();




        edt_datefrom = (EditText)       form.findViewById(R.id.edt_datefrom);
        edt_dateTo = (EditText)         form.findViewById(R.id.edt_dateTo);

        btn_Search = (Button) form.findViewById(R.id.btn_Search);

        this.inflater = inflater;

        getDialog().setTitle(getString(R.string.Search_Criteria));

        spinType=(Spinner)       form.findViewById(R.id.spinType);
        spinStatusReceipt=(Spinner)     form.findViewById(R.id.spinStatusReceipt);
        spinStatusPaid=(Spinner)        form.findViewById(R.id.spinStatusPaid);

        spinType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Spinner position 0 is type id "1" (see the Search handler), which uses the
                // receipt status list; every other type uses the paid status list.
                if(spinType.getSelectedItemPosition()==0){
                    spinStatusReceipt.setVisibility(View.VISIBLE);
                    spinStatusPaid.setVisibility(View.GONE);
                }
                else{
                    spinStatusReceipt.setVisibility(View.GONE);
                    spinStatusPaid.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        //----------------------Check If there previous Search

        if(Constant.objChequesModelSearch.SelectedTypeId.equals("1")){
            spinStatusReceipt.setVisibility(View.VISIBLE);
            spinStatusPaid.setVisibility(View.GONE);
        }else{
            spinStatusReceipt.setVisibility(View.GONE);
            spinStatusPaid.setVisibility(View.VISIBLE);
        }


        edt_datefrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                hideKeyboard();

                DatePickerDialog StartTime = new DatePickerDialog(form.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        hideKeyboard();

                        // DatePicker months are zero-based, so index 2 becomes month 3.
                        monthOfYear=monthOfYear+1;
                        String monthString = String.valueOf(monthOfYear);
                        String dayString = String.valueOf(dayOfMonth);
                        // Pads month and day to two digits, so month 3 and day 5 become "03" and
                        // "05", giving year/03/05 in the same yyyy/MM/dd shape as the default
                        // text.
                        if (monthOfYear < 10) {
                            monthString = "0" + monthString;
                        }
                        if (dayOfMonth < 10) {
                            dayString = "0" + dayString;
                        }

                        String datefrom=String.valueOf(year) + "/" + monthString + "/" + dayString;
                        edt_datefrom.setText(datefrom);

                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                StartTime.setTitle("Select Date From");
                StartTime.show();

            }
        });

        // Opens the picker when the field gains focus as well as on tap, and hides the keyboard so
        // the field is not typed into.
        edt_datefrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    edt_datefrom.performClick();

                    hideKeyboard();

                }
            }
        });





        edt_dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                hideKeyboard();

                DatePickerDialog expTime = new DatePickerDialog(form.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        hideKeyboard();


                        monthOfYear=monthOfYear+1;
                        String monthString = String.valueOf(monthOfYear);
                        String dayString = String.valueOf(dayOfMonth);
                        if (monthOfYear < 10) {
                            monthString = "0" + monthString;
                        }
                        if (dayOfMonth < 10) {
                            dayString = "0" + dayString;
                        }
                        String dateto=String.valueOf(year) + "/" + monthString + "/" + dayString;
                        edt_dateTo.setText(dateto);

                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                expTime.setTitle("Select Date To");

                expTime.show();
            }
        });


        edt_dateTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    edt_dateTo.performClick();

                    hideKeyboard();

                }
            }
        });


        // Looks up the same R.id.btn_Search view as btn_Search, so both names refer to one button.
        Button btnSearch = (Button) form.findViewById(R.id.btn_Search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // A fresh model, so no value from the previous search is carried over.
                    Constant.objChequesModelSearch=new ChequesModel();

                    // Type id is the spinner position plus one: position 0 gives "1", position 1
                    // gives "2".
                    Constant.objChequesModelSearch.SelectedTypeId = String.valueOf(spinType.getSelectedItemPosition() + 1);



                    if (Constant.objChequesModelSearch.SelectedTypeId.equals("1")) {
                        // Status id is position minus one, and position 0 gives "-1"; position 3
                        // gives "2".
                        Constant.objChequesModelSearch.SelectedStateId = (!String.valueOf(spinStatusReceipt.getSelectedItemPosition()).equals("0") ?
                                String.valueOf(spinStatusReceipt.getSelectedItemPosition() - 1) : String.valueOf(-1));
                    } else {
                        Constant.objChequesModelSearch.SelectedStateId = (!String.valueOf(spinStatusPaid.getSelectedItemPosition()).equals("0") ?
                                String.valueOf(spinStatusPaid.getSelectedItemPosition() - 1) : String.valueOf(-1));
                    }


                    Constant.objChequesModelSearch.SelectedDateFrom = edt_datefrom.getText().toString();
                    Constant.objChequesModelSearch.SelectedDateTo = edt_dateTo.getText().toString();
                    // Takes its text from the type spinner, not from a status spinner.
                    Constant.objChequesModelSearch.SelectedStateName = spinType.getSelectedItem().toString();

                    commmunicator.onDialogMessage(Constant.objChequesModelSearch);
                    dismiss();

            }
        });


        // Sets the default range to today..today, with the formatted text passed through
        // Constant.RemoveArabicNumbers before it is shown.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

        edt_dateTo.setText(Constant.RemoveArabicNumbers(dateFormat.format (cal.getTime())));

        edt_datefrom.setText(
                edt_dateTo.getText()
        );


        // Reverses the Search encoding to restore the last search and replace the defaults: type
        // "1" selects position 0, state "-1" selects position 0, state "2" selects position 3.
        if(Constant.objChequesModelSearch!=null)
        {
            spinType.setSelection(Integer.valueOf(Constant.objChequesModelSearch.SelectedTypeId) - 1);
            if (Constant.objChequesModelSearch.SelectedTypeId.equals("1")) {
                spinStatusReceipt.setSelection(Integer.valueOf(Constant.objChequesModelSearch.SelectedStateId ) + 1);
            } else {
                spinStatusPaid.setSelection(Integer.valueOf(Constant.objChequesModelSearch.SelectedStateId) + 1);
            }
            edt_datefrom.setText(Constant.objChequesModelSearch.SelectedDateFrom);
            edt_dateTo.setText(Constant.objChequesModelSearch.SelectedDateTo);
        }


        // Moves initial focus to the button so a date field does not start focused, which would
        // fire its focus listener and open a picker.
        btn_Search.setFocusableInTouchMode(true);
        btn_Search.setFocusable(true);
        btn_Search.requestFocus();


        return form;
    }




    @Override
    public void onClick(View v) {

    }

    /**
     * The host activity implements this to receive the criteria built when Search is pressed.
     */
    interface Commmunicator {

        public void onDialogMessage(ChequesModel item);
    }



    private void hideKeyboard()
    {
        // Does nothing until onCreateView has inflated form, because the window token comes from
        // that view.
        if(form != null){

            InputMethodManager imm = (InputMethodManager)form.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(form.getWindowToken(), 0);

        }
    }


}
