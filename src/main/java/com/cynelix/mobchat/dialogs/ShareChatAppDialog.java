/*
 * Collects a name plus an email, a phone number with country code, or both, and sends them to a
 * share endpoint. Which fields are checked depends on which delivery checkboxes are ticked.
 * onCreate inflates the layout and init binds the views, so every click goes through onClick. A
 * valid Share click calls ShareChatAppAPI, which shows a progress dialog and posts the fields with
 * a merchant id from preferences. It then reports the outcome in an alert on the owning activity.
 * The phone value sent is the country code and number joined together.
 */
package com.cynelix.mobchat.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.cynelix.mobchat.R;
import com.cynelix.mobchat.responsemodel.ShareChatAppResponse;
import com.cynelix.mobchat.utils.AlertUtils;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.ProgressUtils;
import com.cynelix.mobchat.utils.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class ShareChatAppDialog extends Dialog implements View.OnClickListener{
    private EditText edtName, edtEmail, etCode, edtPhone;
    /**
     * Kept so Toasts, resources, preferences and alerts can still use a live context after the
     * dialog itself is dismissed.
     */
    private final Activity activity;
    private Button btnCancel, btnShare;
    private TextView textViewClose;
    /**
     * The checked state of these two boxes picks which validation branch onClick runs and which
     * fields are sent.
     */
    private CheckBox cb_email, cb_sms;

    public ShareChatAppDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_chatapp);
        // Replaces the default dialog background with a transparent one, so only the inflated
        // layout's own views are visible.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        // Runs after setContentView because findViewById only finds views once the layout is
        // inflated.
        init();
    }

    /**
     * Registers this dialog as the single click listener for Share, Cancel and the close label, so
     * onClick tells them apart by view id.
     */
    private void init() {
        edtName = findViewById(R.id.edtName);
        edtEmail = findViewById(R.id.edtEmail);
        etCode = findViewById(R.id.et_code);
        edtPhone = findViewById(R.id.edtPhone);
        btnCancel = findViewById(R.id.btnCancel);
        btnShare = findViewById(R.id.btnShare);
        textViewClose = findViewById(R.id.textViewClose);

        cb_email = findViewById(R.id.cbEmail);
        cb_sms = findViewById(R.id.cbSMS);
        btnShare.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        textViewClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each branch checks fields in a fixed order and stops at the first failure, marking only
        // that field with an error and sending nothing.
        if (id == R.id.btnShare) {
                if (cb_email.isChecked() && cb_sms.isChecked()) {
                    String email = edtEmail.getText().toString().trim();
                    String phone = edtPhone.getText().toString().trim();
                    String name = edtName.getText().toString().trim();
                    String code = etCode.getText().toString().trim();

                    if (TextUtils.isEmpty(name)) {
                        edtName.setError("Please enter Name");
                    }
                    else if (email==null || email.length()==0){
                        edtEmail.setError("Please enter email");
                    }
                    else if (StringUtils.isEmailInValid(email)) {
                        edtEmail.setError("Please enter valid email.");
                    }
                    else if (code==null || code.length()==0){
                        etCode.setError("Please enter country code");
                    }
                    else if (phone==null || phone.length()==0){
                        edtPhone.setError("Please enter phone number");
                    }
                    else if(!(edtPhone.getText().toString().trim().length()<=13 && edtPhone.getText().toString().trim().length()>=8)){
                        edtPhone.requestFocus();
                        edtPhone.setError("Phone Number length should be between 8 to 13 characters");
                    }
                    else {
                        // The code and number are joined with no separator, so code "+44" and
                        // phone "7700900123" are sent as "+447700900123".
                        ShareChatAppAPI(name, email, code + phone);
                    }
                    // Returning here keeps the single-channel branches below from running when
                    // both boxes are ticked.
                    return;
                }
                else if (cb_email.isChecked()){
                    final String email = edtEmail.getText().toString().trim();
                    String name = edtName.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        edtName.setError("Please enter Name");
                    }
                    else if (email==null || email.length()==0){
                        edtEmail.setError("Please enter email");
                    }
                    else if (StringUtils.isEmailInValid(email)) {
                        edtEmail.setError("Please enter valid email.");
                    }
                    else {
                        // An empty phone marks the SMS channel as unused; ShareChatAppAPI also
                        // relies on that emptiness to choose its success message.
                        ShareChatAppAPI(name, email, "");
                    }
                    return;
                }
                else if (cb_sms.isChecked()){
                    String phone = edtPhone.getText().toString().trim();
                    String name = edtName.getText().toString().trim();
                    String code = etCode.getText().toString().trim();

                    if (TextUtils.isEmpty(name)) {
                        edtName.setError("Please enter Name");
                    }
                    else if (code==null || code.length()==0){
                        etCode.setError("Please enter country code");
                    }
                    else if (phone==null || phone.length()==0){
                        edtPhone.setError("Please enter phone number");
                    }
                    else if(!(edtPhone.getText().toString().trim().length()<=13 && edtPhone.getText().toString().trim().length()>=8)){
                        edtPhone.requestFocus();
                        edtPhone.setError("Phone Number length should be between 8 to 13 characters");
                    }
                    else {
                        ShareChatAppAPI(name, "", code + phone);
                    }
                }
                else {
                    // Reached only when neither checkbox is ticked; the dialog stays open so the
                    // user can pick a channel.
                    Toast.makeText(activity, "Please select atleast one " +
                            "option to receive chat app", Toast.LENGTH_SHORT).show();
                }
        } else if (id == R.id.btnCancel) {
                // Cancel and the close label behave the same way, dismissing without any request.
                dismiss();
        } else if (id == R.id.textViewClose) {
                dismiss();
        }
    }

    /**
     * Builds an OkHttp client with basic request logging and 100-minute timeouts, and hands it to
     * AndroidNetworking on every call before posting the form fields. Results come back through
     * the listener, which closes the progress dialog first.
     */
    private void ShareChatAppAPI(String name, String email, String phone) {
        ProgressUtils progressUtils=new ProgressUtils(activity);
        progressUtils.showProgressDialog("Please wait...");
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .readTimeout(100, TimeUnit.MINUTES)
                .pingInterval(100, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(100, TimeUnit.MINUTES).build();

        AndroidNetworking.initialize(activity, okHttpClient);
        // addBodyParameter sends the fields form-encoded, with the app token from string resources
        // as a header.
        AndroidNetworking.post("https://share.example/api/share_chat_app")
                .addHeaders("APPAUTHTOKEN", activity.getString(R.string.non_v5_token))
                .addBodyParameter("name", name)
                .addBodyParameter("email", !TextUtils.isEmpty(email) ? email : "")
                .addBodyParameter("phone", !TextUtils.isEmpty(phone) ? phone : "")
                .addBodyParameter("merchant_id", Pref.getValue(activity,
                        "merchant_id", ""))
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                progressUtils.dismissProgressDialog();
                Log.e("onResponse", "" + response.toString());
                Gson gson = new Gson();
                // Gson maps the JSON onto the response model, and the message list is joined with
                // commas. For example ["Sent","Queued"] becomes "Sent,Queued", and a null model or
                // null list gives "".
                ShareChatAppResponse myresp = gson.fromJson(response.toString(),
                        ShareChatAppResponse.class);
                String msg = TextUtils.join(",", myresp != null && myresp.getMessage() != null ? myresp.getMessage()
                        : new ArrayList<String>());
                if (myresp != null) {
                    // On success the form is dismissed before the alert. The server message wins;
                    // otherwise email takes precedence over phone for the fallback text. If the
                    // message and both channels are empty, no alert appears.
                    if (myresp.isStatus()) {
                        dismiss();
                        if (!TextUtils.isEmpty(msg)) {
                            AlertUtils.showSimpleAlert(activity, activity.getResources().
                                    getString(R.string.app_name),
                                    msg).show();
                        } else if (!TextUtils.isEmpty(email)) {
                            msg = "Share Chat Application on Your Email Successfully";
                            AlertUtils.showSimpleAlert(activity, activity.getResources().
                                    getString(R.string.app_name),
                                    msg).show();
                        } else if (!TextUtils.isEmpty(phone)) {
                            msg = "Share Chat Application on Your Phone Successfully";
                            AlertUtils.showSimpleAlert(activity, activity.getResources().
                                    getString(R.string.app_name),
                                    msg).show();
                        }
                    } else {
                        // The failure alert shows the joined server message, which can be empty if
                        // the server sent none.
                        AlertUtils.showSimpleAlert(activity, activity.getResources().
                                getString(R.string.app_name),
                                msg).show();
                    }
                } else {
                    // Shown only when Gson produced no model at all.
                    AlertUtils.showSimpleAlert(activity,
                            activity.getString(R.string.app_name),
                            activity.getString(R.string.server_error)).show();
                }
            }

            @Override
            public void onError(ANError error) {
                // Dismissal errors are swallowed so the error alert below still runs.
                try {
                    progressUtils.dismissProgressDialog();
                }
                catch (Exception e){
                }
                Log.e("errrrrrr", error.toString());
                // The internet-error alert is attached only while the activity is not finishing,
                // so no dialog is opened on a window that is closing.
                if (!activity.isFinishing()) {
                    AlertUtils.showSimpleAlert(activity,
                            activity.getString(R.string.app_name),
                            activity.getString(R.string.internet_error)).show();
                }
            }
        });
    }
}
