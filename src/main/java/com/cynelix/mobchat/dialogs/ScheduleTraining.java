/*
 * A dialog where the user picks a training date, loads the free time slots for that date from a
 * server, chooses a slot and sends a training request with a note. Confirming a date in the picker
 * writes it into tvStartDate and immediately requests slots; both requests read the date back from
 * that text. Slots land in the shared spList, which backs the spinner. Save sends only after
 * Validate finds a date, a note and a selected slot. Both requests post form parameters with the
 * device time zone id, show a progress dialog until the reply, and report server messages or
 * failures in an alert.
 */
package com.cynelix.mobchat.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.cynelix.mobchat.R;
import com.cynelix.mobchat.responsemodel.CommonResponse;
import com.cynelix.mobchat.responsemodel.GetAvailableRequestResponce;
import com.cynelix.mobchat.utils.AlertUtils;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.ProgressUtils;
import com.cynelix.mobchat.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class ScheduleTraining extends Dialog implements View.OnClickListener {

    /**
     * Default pattern used by getCurrentDateTime when no pattern is given.
     */
    static public String COMMON_DATE_FORMAT = "MM/dd/yyyy";
    /**
     * Slot strings from the last slot reply. The list is replaced on each successful slot load and
     * emptied once a request is booked.
     */
    List<String> spList = new ArrayList<>();
    private final Activity activity;
    private TextView tvStartDate;
    private EditText et_note;
    private Spinner spSlote;
    private Button btnCancel;
    private Button btnSave;
    /**
     * Read from the "m_id" preference in init, empty if unset, and sent as merchant_id.
     */
    private String b_id;
    /**
     * Set by the picker callback; the requests take their date from tvStartDate's text instead.
     */
    private Calendar date;


    public ScheduleTraining(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * requestWindowFeature must run before setContentView. init must run after it, because the
     * views it looks up exist only once the layout is set. The transparent window background lets
     * the layout's own shape show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_schedule_training);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        init();
    }

    /**
     * Routes the date field and both buttons to this dialog's onClick.
     */
    private void init() {
        b_id = Pref.getValue(activity, "m_id", "");

        tvStartDate = findViewById(R.id.tvStartDate);
        tvStartDate.setOnClickListener(this);

        spSlote = findViewById(R.id.spSlote);

        btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        et_note= findViewById(R.id.et_training_note);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnSave:
                // The note is trimmed before validation and sending, so a note of only whitespace
                // counts as empty.
                String note= et_note.getText().toString().trim();
                if (Validate(note)) {
                    sendTrainingRequestNewOne(note);
                }
                break;
            case R.id.tvStartDate:

                Calendar currentDate = Calendar.getInstance();
                date = Calendar.getInstance();

                // The picker opens on today's date. The month it reports is zero-based, hence the
                // plus one, and the text parts are not zero-padded: month index 2 and day 7 give
                // "3-7-" followed by the year. Every confirmed date fetches slots again.
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        if (datepicker.isShown()) {
                            date.set(selectedyear, selectedmonth, selectedday);
                            tvStartDate.setText((selectedmonth + 1) + "-" + selectedday + "-" + selectedyear);
                            getTimeSlotFromDateNew1();
                        }
                    }
                }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));

                // earliest selectable date is tomorrow
                Calendar calendar = Calendar.getInstance();
                calendar.getTime();
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                calendar.getTime();

                // The minimum is now plus one day in milliseconds, so today cannot be picked and
                // tomorrow can.
                mDatePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());


                mDatePicker.show();
                break;
        }
    }

    /**
     * Posts the date from tvStartDate, converted by Utility.convertDateOnlyToSendSchedule,
     * together with the device time zone id, then fills the spinner from the reply.
     */
    private void getTimeSlotFromDateNew1() {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        Log.e("mkmk", "TimeZone-ID" + tz.getID() + "|Name=" + tz.getDisplayName());
        Utility.getGmtOffsetString(tz.getRawOffset());

        ProgressUtils progressUtils = new ProgressUtils(activity);
        progressUtils.showProgressDialog(activity.getString(R.string.please_wait));
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY);

        // Each call builds a fresh client with ten-minute timeouts and connection retry, and
        // reinitializes AndroidNetworking with it, so the last client set serves the next request.
        // This one logs full request and response bodies.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .readTimeout(10, TimeUnit.MINUTES).pingInterval(10, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .addInterceptor(logging)
                .connectTimeout(10, TimeUnit.MINUTES)
                .build();

        AndroidNetworking.initialize(activity, okHttpClient);
        AndroidNetworking.post("https://superadmin.portal.example/SPS-super-admin/api/getAvailableSlotNew")
                .addBodyParameter("app_type", "15")
                .addBodyParameter("request_date", Utility.convertDateOnlyToSendSchedule(tvStartDate.getText().toString()))
                .addBodyParameter("time_zone", tz.getID())
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressUtils.dismissProgressDialog();
                        Log.e("onResponse", "" + response.toString());
                        Gson gson = new Gson();
                        GetAvailableRequestResponce myresp = gson.fromJson(response.toString(), GetAvailableRequestResponce.class);
                        // The list is emptied before the status is checked, so a failed status or
                        // a missing body leaves spList empty.
                        spList.clear();

                        // The server's message list is joined with commas, so ["a", "b"] becomes
                        // "a,b". A missing response or message list gives an empty string.
                        String msg = TextUtils.join(",", myresp != null && myresp.getMessage() != null ? myresp.getMessage() : new ArrayList());

                        if (myresp != null) {
                            if (myresp.isStatus()) {
                                // The spinner gets a new adapter only when the reply holds at
                                // least one slot.
                                spList = myresp.getData() != null ? myresp.getData() : new ArrayList<>();
                                if (spList != null && spList.size() > 0) {
                                    setSpinnerAdapter();
                                }

                            } else {
                                AlertUtils.showSimpleAlert(activity, activity.getString(R.string.app_name), msg).show();
                            }
                        } else {
                            AlertUtils.showSimpleAlert(activity, activity.getString(R.string.app_name), activity.getString(R.string.server_error)).show();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        progressUtils.dismissProgressDialog();
                        AlertUtils.showSimpleAlert(activity, activity.getString(R.string.app_name), activity.getString(R.string.internet_error)).show();
                    }
                });

    }

    /**
     * Sends the chosen date, the slot text, the note and profile values read from preferences:
     * business name, employee name, business number and email. Callers must run Validate first,
     * since the selected slot is read here without a null check.
     */
    private void sendTrainingRequestNewOne(final String brief_details){
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        Log.e("mkmk", "TimeZone-ID" + tz.getID() + "|Name=" + tz.getDisplayName());
        Utility.getGmtOffsetString(tz.getRawOffset());

        ProgressUtils progressUtils = new ProgressUtils(activity);
        progressUtils.showProgressDialog(activity.getString(R.string.please_wait));
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Same client setup as the slot request, but logging only the request and response lines.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .readTimeout(10, TimeUnit.MINUTES).pingInterval(10, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .addInterceptor(logging)
                .connectTimeout(10, TimeUnit.MINUTES)
                .build();

        AndroidNetworking.initialize(activity, okHttpClient);
        AndroidNetworking.post("https://superadmin.portal.example/SPS-super-admin/api/sendTrainingRequestNew")
                .addBodyParameter("merchant_id", b_id)
                .addBodyParameter("request_date", Utility.convertDateOnlyToSendSchedule(tvStartDate.getText().toString()))
                .addBodyParameter("request_time", spSlote.getSelectedItem().toString())
                .addBodyParameter("app_type", "15")
                .addBodyParameter("training_info",brief_details)

                .addBodyParameter("time_zone", tz.getID())
                .addBodyParameter("business_name", Pref.getValue(activity, "business_name", ""))
                .addBodyParameter("name", Pref.getValue(activity, "emp_name", ""))
                .addBodyParameter("phone", Pref.getValue(activity, "c_business_no", ""))
                .addBodyParameter("email", Pref.getValue(activity, "emp_email", ""))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressUtils.dismissProgressDialog();
                        Log.e("onResponse", "" + response.toString());
                        Gson gson = new Gson();
                        CommonResponse myresp = gson.fromJson(response.toString(), CommonResponse.class);

                        String msg = TextUtils.join(",", myresp != null && myresp.getMessage() != null ? myresp.getMessage() : new ArrayList());

                        if (myresp != null) {
                            // A false status keeps the dialog open with the form filled in and
                            // shows the server's message, unless the activity is already
                            // finishing.
                            if (!myresp.isStatus()) { //False
                                if (!activity.isFinishing()) {
                                    if (msg!=null){
                                        AlertUtils.showSimpleAlert(activity, activity.getString(R.string.app_name),msg).show();
                                    }else {
                                        AlertUtils.showSimpleAlert(activity, activity.getString(R.string.app_name), activity.getString(R.string.training_request_added)).show();
                                    }

                                }
                            } else {
                                // booked: the slots go with the dialog; a refused request keeps them for another try
                                spList.clear();
                                // The alert is built on the activity, so it still shows after this
                                // dialog closes.
                                dismiss();
                                AlertUtils.showSimpleAlert(activity, activity.getString(R.string.app_name), msg).show();
                            }
                        } else {
                            AlertUtils.showSimpleAlert(activity, activity.getString(R.string.app_name), activity.getString(R.string.server_error)).show();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        progressUtils.dismissProgressDialog();
                        AlertUtils.showSimpleAlert(activity, activity.getString(R.string.app_name), activity.getString(R.string.internet_error)).show();
                    }
                });


    }



    /**
     * Checks the date text, then the note, then the slot, and stops at the first failure so only
     * one error shows at a time. A slot can be selected only after a slot load returned data and
     * set the adapter.
     */
    private boolean Validate(String note) {
        if (TextUtils.isEmpty(tvStartDate.getText().toString().trim())) {

            tvStartDate.setError(activity.getString(R.string.et_start_date));
            return false;
        }
        else if (TextUtils.isEmpty(note)) {
            et_note.setError(activity.getString(R.string.et_hint_brief_tarining));
            return false;
        }
        else if (spSlote.getSelectedItem()==null) {
            AlertUtils.showSimpleAlert(activity, activity.getString(R.string.app_name), activity.getString(R.string.no_slot)).show();
            return false;
        }
        // Clears earlier field errors once every check has passed.
        try {
            tvStartDate.setError(null);
            et_note.setError(null);
        }
        catch (Exception e){
        }
        return true;
    }

    /**
     * Wraps spList itself in the adapter and uses the stock dropdown layout for both the closed
     * spinner and its list. The spinner then selects the first slot by default.
     */
    public void setSpinnerAdapter() {

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                activity,
                android.R.layout.simple_spinner_dropdown_item, spList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSlote.setAdapter(spinnerArrayAdapter);
        }

    /**
     * Parses both times as 24-hour "HH:mm" and returns true when the end is not before the start,
     * so equal times count as true. "10:00" to "09:00" gives false, as does any text that fails to
     * parse.
     */
    private boolean isTimeAfter(String strStartTime, String strEndTime) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date startTime = sdf.parse(strStartTime);
            Date endTime = sdf.parse(strEndTime);
            if (endTime.before(startTime)) {
                return false;
            } else {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Formats the current moment in the device's default time zone with the given pattern, falling
     * back to COMMON_DATE_FORMAT when the pattern is null or empty.
     */
    public static String getCurrentDateTime(String dateTimePattern) {
        String pattern = COMMON_DATE_FORMAT;
        if (!TextUtils.isEmpty(dateTimePattern))
            pattern = dateTimePattern;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(cal.getTime());
    }


}
