/*
 * Handles employee sign-in: it checks the typed email and password on the device, posts them to a
 * login endpoint, and a separate link posts just the email to a forgot-password endpoint. Both
 * requests show a progress dialog, rebuild the networking client, parse the JSON reply into
 * EmployeeLoginResponse and report failures in simple alerts. On a successful login the first
 * returned entry's details are saved through Pref, then every entry is listed in a dialog of radio
 * rows whose choice lives in lastSelectedPosition. Pressing OK saves the chosen entry over the
 * first one and opens the main or help screen depending on the stored help_flag.
 */
package com.cynelix.mobchat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.cynelix.mobchat.R;
import com.cynelix.mobchat.responsemodel.EmployeeLoginResponse;
import com.cynelix.mobchat.utils.AlertUtils;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.ProgressUtils;
import com.cynelix.mobchat.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

/**
 * The activity is its own click listener; onClick tells the login button from the forgot-password
 * link by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ProgressUtils progressUtils;
    private TextInputLayout input_layout_email, input_layout_password;
    private TextView tvForgotPwd;
    private TextInputEditText edtEmail, edtPassword;
    private Button btnLogin;
    /**
     * Index into businessList of the entry picked in the chooser dialog; it starts at 0 so the
     * first entry is preselected, is written by the adapter's row and radio clicks, and is read by
     * the OK handler.
     */
    private int lastSelectedPosition = 0;
    /**
     * Entries from the latest successful login; the chooser adapter receives this same list
     * instance, so it is cleared and refilled in place rather than replaced.
     */
    private List<EmployeeLoginResponse.Data> businessList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is left unspecified only when the device runs API level 26 exactly; every
        // other level locks the screen to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Window.setStatusBarColor exists only from API 21, hence the guard; the
        // draws-system-bar-backgrounds flag must be set for the colour to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(this.getResources().getColor(R.color.white));
        }
        initViews();

    }

    /**
     * Looks views up in activity_login, so it must run after setContentView; both clickable views
     * are routed to onClick.
     */
    private void initViews() {
        progressUtils = new ProgressUtils(this);
        input_layout_email = findViewById(R.id.input_layout_email);
        input_layout_password = findViewById(R.id.input_layout_password);
        tvForgotPwd = findViewById(R.id.tvForgotPwd);
        edtEmail = findViewById(R.id.edtEmail);
        edtPassword = findViewById(R.id.edtPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        tvForgotPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                validation();
                break;
            case R.id.tvForgotPwd:
                // Only trimming is applied to the email here; none of the checks in validation run
                // before this request is sent.
                callForgotPasswordAPI(edtEmail.getText().toString().trim());
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so at most one field gets focus;
     * when both fields are empty, both errors are set and no focus is requested.
     */
    private void validation() {
        String strEmail = edtEmail.getText().toString().trim();
        String strPassword = edtPassword.getText().toString().trim();

        if (StringUtils.isEmpty(strEmail) && StringUtils.isEmpty(strPassword)) {
            input_layout_email.setError(getResources().getString(R.string.enter_email));
            input_layout_password.setError(getResources().getString(R.string.enter_password));
        } else if (StringUtils.isEmpty(strEmail)) {
            input_layout_email.requestFocus();
            input_layout_email.setError(getResources().getString(R.string.enter_email));
        } else if (StringUtils.isEmailInValid(strEmail)) {
            input_layout_email.requestFocus();
            input_layout_email.setError(getResources().getString(R.string.enter_valid_email));
        } else if (StringUtils.isEmpty(strPassword)) {
            // Email has passed every check by here, so its error is switched off, leaving only the
            // password message visible.
            input_layout_email.setErrorEnabled(false);
            input_layout_password.requestFocus();
            input_layout_password.setError(getResources().getString(R.string.enter_password));
        } else if (strPassword.length() < 8) {
            input_layout_email.setErrorEnabled(false);
            input_layout_password.requestFocus();
            input_layout_password.setError(getResources().getString(R.string.enter_length_password));
        } else {
            callEmployeeLoginApiNew(strEmail, strPassword);
        }

    }

    /*Call Forgot Api*/
    private void callForgotPasswordAPI(String email) {
        // The progress dialog opened here is dismissed in onResponse always and in onError only
        // while the activity is not finishing.
        progressUtils.showProgressDialog("Please wait...");

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY);

        // Read and connect timeouts of ten minutes mean a stalled server keeps the progress dialog
        // up for that long before onError fires; failed connections are retried once by OkHttp
        // before giving up.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .readTimeout(10, TimeUnit.MINUTES)
                .pingInterval(10, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .addInterceptor(interceptor)
                .connectTimeout(10, TimeUnit.MINUTES)
                .build();

        // The networking library is re-initialized with this new client on every call, so the
        // request below uses these timeouts and the body-level logging interceptor.
        AndroidNetworking.initialize(this, client);

        AndroidNetworking.post("https://api.example/api/v5/forgot_password_employee")
                .addBodyParameter("email", email)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressUtils.dismissProgressDialog();

                        Gson gson = new Gson();
                        // The JSONObject is turned back into a string so Gson can map it onto the
                        // same response model the login call uses.
                        EmployeeLoginResponse myresp = gson.fromJson(response.toString(), EmployeeLoginResponse.class);
                        if (myresp != null) {
                            String msg = "";
                            // Server messages arrive as a list and are joined with commas, so
                            // ["Email not found", "Try again"] becomes "Email not found,Try
                            // again"; an absent or empty list leaves msg empty.
                            if (myresp.getMessage() != null && myresp.getMessage().size() > 0)
                                msg = TextUtils.join(",", (myresp != null ? myresp.getMessage() : new ArrayList()));
                            // A false status shows the joined message, or the fixed text "Unable
                            // to Login" when the server sent none.
                            if (myresp.isStatus() == false) {
                                if (LoginActivity.this != null && !LoginActivity.this.isFinishing()) {
                                    if (!TextUtils.isEmpty(msg)) {
                                        AlertUtils.showSimpleAlert(LoginActivity.this, getResources().getString(R.string.app_name), msg).show();
                                    } else {
                                        AlertUtils.showSimpleAlert(LoginActivity.this, getResources().getString(R.string.app_name), "Unable to Login").show();
                                    }
                                }
                            } else if (!TextUtils.isEmpty(msg) && !LoginActivity.this.isFinishing()) {
                                AlertUtils.showSimpleAlert(LoginActivity.this, getResources().getString(R.string.app_name), msg).show();
                            }
                        } else {
                            // A null parse result is reported with the server_error string rather
                            // than the server's own text.
                            if (LoginActivity.this != null && !LoginActivity.this.isFinishing()) {
                                AlertUtils.showSimpleAlert(LoginActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.server_error)).show();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        if (LoginActivity.this != null && !LoginActivity.this.isFinishing()) {
                            progressUtils.dismissProgressDialog();
                            // The raw ANError is logged, but the user sees only the generic
                            // internet_error text whatever the failure was.
                            Log.e("errrrrrr", error.toString());
                            AlertUtils.showSimpleAlert(LoginActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.internet_error)).show();

                        }
                    }
                });
    }

    /*Call Employee Login Api*/
    private void callEmployeeLoginApiNew(String email, String password) {
        // Same client setup as the forgot-password call but with basic logging, so request lines
        // are logged without the body that carries the password.
        progressUtils.showProgressDialog("Please wait...");

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .readTimeout(10, TimeUnit.MINUTES)
                .pingInterval(10, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .addInterceptor(interceptor)
                .connectTimeout(10, TimeUnit.MINUTES)
                .build();

        AndroidNetworking.initialize(this, client);

        AndroidNetworking.post("https://api.example/api/v5/employee/login")
                .addBodyParameter("email", email)
                .addBodyParameter("password", password)
                .addBodyParameter("device_id", Build.MODEL)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressUtils.dismissProgressDialog();

                        Gson gson = new Gson();
                        EmployeeLoginResponse myresp = gson.fromJson(response.toString(), EmployeeLoginResponse.class);
                        if (myresp != null) {
                            String msg = "";
                            if (myresp.getMessage() != null && myresp.getMessage().size() > 0)
                                msg = TextUtils.join(",", (myresp != null ? myresp.getMessage() : new ArrayList()));
                            // Success needs a true status and at least one data entry; anything
                            // else, including a true status with an empty list, falls to the
                            // "Unable to Login" branch below.
                            if (myresp.isStatus() == true && myresp.getData() != null && myresp.getData().size() > 0) {
                                // Values from the first entry are saved straight away, before the
                                // chooser dialog appears, so they remain saved even if the user
                                // never presses OK.
                                if (!TextUtils.isEmpty(myresp.getData().get(0).getAppAuthToken())) {
                                    Pref.setValue(LoginActivity.this, "appAuthToken", myresp.getData().get(0).getAppAuthToken());
                                }
                                if (!TextUtils.isEmpty(myresp.getData().get(0).getMerchantId())) {
                                    Pref.setValue(LoginActivity.this, "merchant_id", myresp.getData().get(0).getMerchantId());
                                }

                                // m_id is written unconditionally from the first entry and later
                                // overwritten by the chosen entry, whereas merchant_id above keeps
                                // the first entry's value.
                                Pref.setValue(LoginActivity.this,"m_id",myresp.getData().get(0).getMerchantId());

                                Pref.setValueboolean(LoginActivity.this, "is_login", true);

                                Pref.setValue(LoginActivity.this, "emp_id", myresp.getData().get(0).getEmployeeId());

                                // Name is first and last name joined with one space, e.g. "Asha"
                                // and "Rao" give "Asha Rao".
                                Pref.setValue(LoginActivity.this, "emp_name", myresp.getData().get(0).getFirstName()+" "+myresp.getData().get(0).getLastName());

                                if (!TextUtils.isEmpty(myresp.getData().get(0).getEmail())) {
                                    Pref.setValue(LoginActivity.this, "emp_email", myresp.getData().get(0).getEmail());
                                }

                                if (!TextUtils.isEmpty(myresp.getData().get(0).getBusinessName())) {
                                    Pref.setValue(LoginActivity.this, "business_name", myresp.getData().get(0).getBusinessName());
                                }

                                if (myresp.getData().size()>0 && myresp.getData() != null) {
                                    // Clearing first keeps a repeated login from appending to the
                                    // entries of an earlier one; all entries, including the first,
                                    // are copied.
                                    businessList.clear();
                                    for (int i=0;i<myresp.getData().size();i++) {
                                        businessList.add(myresp.getData().get(i));
                                    }
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                        // The inflated layout supplies both the list and the OK
                                        // button, so the button's listener can only be attached
                                        // after inflation.
                                        View view = getLayoutInflater().inflate(R.layout.customer_recycler_view, null);
                                        builder.setView(view);
                                        RecyclerView rv = view.findViewById(R.id.rvBusinessList);
                                        Button btnOk = view.findViewById(R.id.btnOk);
                                        rv.setLayoutManager(new LinearLayoutManager(LoginActivity.this));
                                        // The adapter shares businessList with the activity, and
                                        // the OK handler reads the pick from that same list by
                                        // lastSelectedPosition.
                                        MerchantDialogAdapter adapter = new MerchantDialogAdapter(businessList);
                                        rv.setAdapter(adapter);
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                        btnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The dialog closes before any values are stored, so
                                                // the stores and navigation below run with it gone.
                                                dialog.dismiss();


                                                // Each field of the picked entry replaces the first
                                                // entry's saved value only when it is non-empty; an
                                                // empty field leaves the earlier value in place.
                                                if (!TextUtils.isEmpty(businessList.get(lastSelectedPosition).getMerchantId())) {
                                                    Pref.setValue(LoginActivity.this, "m_id", businessList.get(lastSelectedPosition).getMerchantId());
                                                }


                                                if (!TextUtils.isEmpty(businessList.get(lastSelectedPosition).getEmail())) {
                                                    Pref.setValue(LoginActivity.this, "emp_email", businessList.get(lastSelectedPosition).getEmail());
                                                }

                                                if (!TextUtils.isEmpty(businessList.get(lastSelectedPosition).getEmployeeId())) {
                                                    Pref.setValue(LoginActivity.this, "emp_id", businessList.get(lastSelectedPosition).getEmployeeId());
                                                }

                                                // A name is written if either part is non-empty,
                                                // built by getJoinedName instead of the plain space
                                                // join used for the first entry.
                                                if (!TextUtils.isEmpty(businessList.get(lastSelectedPosition).getFirstName()) || !TextUtils.isEmpty(businessList.get(lastSelectedPosition).getLastName())) {
                                                    Pref.setValue(LoginActivity.this, "emp_name", getJoinedName(businessList.get(lastSelectedPosition).getFirstName(),businessList.get(lastSelectedPosition).getLastName()));
                                                }

                                                if (!TextUtils.isEmpty(businessList.get(lastSelectedPosition).getBusinessName())) {
                                                    Pref.setValue(LoginActivity.this, "business_name", businessList.get(lastSelectedPosition).getBusinessName());
                                                }
                                                // help_flag "1" opens MainNewActivity; "0" or an
                                                // empty or missing value opens HelpActivity; any
                                                // other value starts nothing and this screen stays
                                                // open. Both navigating paths finish this activity
                                                // so Back does not return to login.
                                                if (!Pref.getValue(LoginActivity.this, "help_flag", "").equals("0") && !Pref.getValue(LoginActivity.this, "help_flag", "").equals("")) {

                                                    if (Pref.getValue(LoginActivity.this, "help_flag", "").equals("1")) {
                                                        Intent intent = new Intent(LoginActivity.this, MainNewActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }

                                                } else {
                                                    Intent intent = new Intent(LoginActivity.this, HelpActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }
                                        });

                                }

                            } else {
                                // Covers a false status and a true status with no data; the
                                // server's joined message is preferred over the fixed text.
                                if (LoginActivity.this != null && !LoginActivity.this.isFinishing()) {
                                    if (!TextUtils.isEmpty(msg)) {
                                        AlertUtils.showSimpleAlert(LoginActivity.this, getResources().getString(R.string.app_name), msg).show();
                                    } else {
                                        AlertUtils.showSimpleAlert(LoginActivity.this, getResources().getString(R.string.app_name), "Unable to Login").show();
                                    }
                                }
                            }
                        } else {
                            // Gson produced no object, so the generic server_error text is shown.
                            if (LoginActivity.this != null && !LoginActivity.this.isFinishing()) {
                                AlertUtils.showSimpleAlert(LoginActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.server_error)).show();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // The progress dialog is dismissed only inside this guard, so a request
                        // failing after the activity starts finishing leaves dismissal to nothing
                        // here.
                        if (LoginActivity.this != null && !LoginActivity.this.isFinishing()) {
                            progressUtils.dismissProgressDialog();
                            Log.e("errrrrrr", error.toString());
                            AlertUtils.showSimpleAlert(LoginActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.internet_error)).show();
                        }
                    }
                });
    }

    /**
     * Inner class so rows can read and write the activity's lastSelectedPosition, which is how the
     * OK handler learns the pick.
     */
    class MerchantDialogAdapter extends RecyclerView.Adapter<MerchantDialogAdapter.ViewHolder> {

        List<EmployeeLoginResponse.Data> businessList;

        public MerchantDialogAdapter(List<EmployeeLoginResponse.Data> businessList) {
            // Keeps the reference it is given, the activity's own businessList, so the adapter
            // sees the same entries the OK handler indexes.
            this.businessList = businessList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached, as RecyclerView requires, so the row's
            // layout params come from the list.
            View v = LayoutInflater.from(LoginActivity.this).inflate(R.layout.custom_merchant_dialog, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Each row shows the entry's name, business name and merchant id in that order.
            holder.txtMerchantName.setText(businessList.get(position).getName());
            holder.txtBusinessName.setText(businessList.get(position).getBusinessName());
            holder.txtMerachantID.setText(businessList.get(position).getMerchantId());
            // Only the row whose position equals lastSelectedPosition is checked, so the radio
            // buttons act as one group even though they live in separate rows.
            holder.rd_button.setChecked(lastSelectedPosition == position);

        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply row positions.
            return position;
        }

        @Override
        public int getItemCount() {
            return businessList.size();
        }

        /**
         * Holds one row's views and wires both the whole row and its radio button to the same
         * selection behaviour.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            RadioButton rd_button;
            TextView txtMerachantID, txtBusinessName, txtMerchantName;
            LinearLayout linner;

            public ViewHolder(View itemView) {
                super(itemView);
                rd_button = itemView.findViewById(R.id.rd_button);
                txtMerachantID = itemView.findViewById(R.id.txtMerachantID);
                txtBusinessName = itemView.findViewById(R.id.txtBusinessName);
                txtMerchantName = itemView.findViewById(R.id.txtMerchantName);
                linner = itemView.findViewById(R.id.linner);
                linner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row at adapter position 2 sets lastSelectedPosition to 2;
                        // the full rebind that follows re-runs onBindViewHolder for every row,
                        // checking row 2 and unchecking the rest.
                        lastSelectedPosition = getAdapterPosition();
                        notifyDataSetChanged();
                    }
                });

                rd_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same as the row click, so tapping the radio itself and tapping elsewhere
                        // in the row select identically.
                        lastSelectedPosition = getAdapterPosition();
                        notifyDataSetChanged();
                    }
                });

            }
        }
    }
}
