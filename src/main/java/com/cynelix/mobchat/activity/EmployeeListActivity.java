/*
 * Shows the merchant's employees in a searchable list and opens a chat screen for the one tapped.
 * On creation it reads the merchant id from preferences and, when a network is present, posts it
 * to the employee endpoint; the parsed data becomes mlist, which backs the RecyclerView. Typing in
 * the search box rebuilds mlistSearch from mlist by name prefix and swaps the adapter to it, while
 * clearing the box swaps back to mlist. A tap returns through onItemClick, which checks the
 * receiver id and name before starting ChatBoxActivity with them as extras.
 */
package com.cynelix.mobchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.cynelix.mobchat.API.ApiClient;
import com.cynelix.mobchat.R;
import com.cynelix.mobchat.adapter.EmployeeListAdapter;
import com.cynelix.mobchat.listeners.OnItemClick2Listener;
import com.cynelix.mobchat.model.ChatMasterModel;
import com.cynelix.mobchat.responsemodel.EmployeeListResponse;
import com.cynelix.mobchat.utils.AlertUtils;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.ProgressUtils;
import com.cynelix.mobchat.utils.RealmController;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeeListActivity extends BaseActivity implements View.OnClickListener, OnItemClick2Listener {
    Activity activity;
    private TextView tvViewNodata;
    private RecyclerView rvEmployeeList;
    private ProgressUtils progressUtils;
    private EmployeeListAdapter mAdapter;
    private Realm realm;
    private RealmResults<EmployeeListResponse> realmList;
    /**
     * Full employee list from the last successful response with data; searchEmployee filters this
     * and refresh_list restores it.
     */
    List<EmployeeListResponse.DataBean> mlist = new ArrayList<>();
    /**
     * Results of the current search, cleared and refilled on every non-empty text change.
     */
    List<EmployeeListResponse.DataBean> mlistSearch = new ArrayList<>();
    private EditText edtSearch;
    private ImageView ivBack;
    /**
     * True while the search box holds text; set on each text change.
     */
    private boolean flag_search = false;
    private int chatId = 0;
    RealmResults<ChatMasterModel> chatList = null;
    /**
     * Merchant id read from the m_id preference; when empty the employee request is never sent.
     */
    private String strMerchantId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API level 26 the orientation is left unspecified and every other level is locked to
        // portrait; this is set before super.onCreate runs.
        if (Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_list);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Closes the Realm held in the field, which initViews opened with the default instance.
        realm.close();
        super.onDestroy();
    }

    private void initViews() {
        activity = EmployeeListActivity.this;
        progressUtils = new ProgressUtils(this);
        realm = Realm.getDefaultInstance();
        ivBack = findViewById(R.id.ivBack);
        tvViewNodata = findViewById(R.id.tvViewNodata);
        edtSearch = findViewById(R.id.edtSearch);
        rvEmployeeList = findViewById(R.id.rvEmployeeList);
        ivBack.setOnClickListener(this);

        // Only afterTextChanged acts, so filtering runs once per edit with the final text.
        edtSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                Log.d("mk", s.toString());
                // Any non-empty text filters; for example typing "jo" filters twice, and deleting
                // both characters then restores the full list through refresh_list.
                if (s.length() > 0) {
                    flag_search = true;
                    searchEmployee(s.toString());
                } else {
                    flag_search = false;

                    refresh_list();


                }
            }

        });
        // An empty m_id shows an alert and skips the request, leaving the list empty.
        strMerchantId = Pref.getValue(activity, "m_id", "");
        if (!TextUtils.isEmpty(strMerchantId)) {
            if (isNetworkConnected()) {
                callEmployeeListApiNew(strMerchantId);
            } else {
                AlertUtils.showSimpleAlert(activity, "Internet is not connected");
            }
        } else {
            AlertUtils.showSimpleAlert(activity, "Merchant id is not available");
        }
    }

    /**
     * Treats any non-null active network info as connected, whatever its connection state.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivBack) {
            finish();
        }
    }

    //Call Employee List API
    private void callEmployeeListApi(String merchant_id) {
        // Retrofit variant: sends merchant_id in a map, replaces mlist and rebuilds the adapter
        // when status is true, shows the joined messages when status is false, server_error on a
        // non-2xx reply, and internet_error plus the throwable's message on failure.
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> data = new HashMap<>();
        data.put("merchant_id", merchant_id);
        Call<EmployeeListResponse> call = ApiClient.getClient().employeeList(data);
        call.enqueue(new Callback<EmployeeListResponse>() {
            @Override
            public void onResponse(Call<EmployeeListResponse> call, Response<EmployeeListResponse> response) {
                progressUtils.dismissProgressDialog();
                if (response.isSuccessful()) {
                    EmployeeListResponse myresp = response.body();
                    // The message list is joined with commas, so ["a","b"] becomes "a,b".
                    String msg = TextUtils.join(",", response.body().getMessage());
                    Log.i("callEmployeeListApi", "++" + myresp.toString());
                    if (myresp.isStatus()) {
                        mlist = myresp.getData();

                        setEmployeeAdapter();
                    } else {
                        AlertUtils.showSimpleAlert(activity, getString(R.string.app_name), msg).show();
                    }
                } else {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.app_name), getString(R.string.server_error)).show();
                }
            }

            @Override
            public void onFailure(Call<EmployeeListResponse> call, Throwable t) {
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, getString(R.string.app_name), getString(R.string.internet_error) + t.getLocalizedMessage()).show();
            }
        });

    }

    //Call Employee List API New
    private void callEmployeeListApiNew(String merchant_id) {
        progressUtils.showProgressDialog("Please wait...");
        // A fresh OkHttp client with ten-minute read, connect and ping times and connection retry
        // is built, and AndroidNetworking is initialized with it on each call before the post.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().readTimeout(10, TimeUnit.MINUTES).pingInterval(10, TimeUnit.MINUTES).retryOnConnectionFailure(true).addInterceptor(interceptor).connectTimeout(10, TimeUnit.MINUTES).build();
        AndroidNetworking.initialize(activity, okHttpClient);
        // Posts merchant_id as a body parameter with the appAuthToken preference as a header, at
        // high priority.
        AndroidNetworking.post("https://chat-api.example/api/v5/get/employee").addHeaders("appAuthToken", Pref.getValue(this, "appAuthToken", "")).addBodyParameter("merchant_id", merchant_id).setPriority(Priority.HIGH).build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply can arrive after the screen is finishing; returning here avoids
                // touching the dialog or views then.
                if (!isNotFinishingActivity()) {
                    return;
                }
                progressUtils.dismissProgressDialog();
                Log.e("onResponse", "status " + response.optBoolean("status"));
                Gson gson = new Gson();
                // Gson maps the whole JSON body onto EmployeeListResponse, so status, message and
                // data come from matching keys.
                EmployeeListResponse myresp = gson.fromJson(response.toString(),
                        EmployeeListResponse.class);
                // A null message list is joined as an empty list, giving an empty string.
                String msg = TextUtils.join(",", myresp != null && myresp.getMessage() != null ? myresp.getMessage() : new ArrayList());
                Log.i("callEmployeeListApi", "++" + myresp.toString());
                if (myresp.isStatus()) {
                    mlist = myresp.getData();
                    // Null or empty data shows the no-data text instead of the list.
                    if (mlist != null && mlist.size() > 0) {
                        setEmployeeAdapter();
                    } else {
                        rvEmployeeList.setVisibility(View.GONE);
                        tvViewNodata.setVisibility(View.VISIBLE);
                    }


                } else {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.app_name), msg).show();
                }

            }

            @Override
            public void onError(ANError error) {
                // Errors after the screen starts finishing are dropped without an alert.
                if (isNotFinishingActivity()) {
                    progressUtils.dismissProgressDialog();
                    Log.e("errrrrrr", error.toString());
                    AlertUtils.showSimpleAlert(mActivity, mActivity.getString(R.string.app_name), mActivity.getString(R.string.internet_error)).show();
                }
            }
        });

    }


    //Set Employee List Adapter
    private void setEmployeeAdapter() {

        // Makes the list visible, then attaches a new adapter over mlist with a vertical layout
        // and a divider decoration.
        rvEmployeeList.setVisibility(View.VISIBLE);
        tvViewNodata.setVisibility(View.GONE);
        mAdapter = new EmployeeListAdapter(activity, mlist, EmployeeListActivity.this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvEmployeeList.setLayoutManager(mLayoutManager);
        rvEmployeeList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvEmployeeList.setAdapter(mAdapter);

    }

    /**
     * Case-insensitive prefix match on first or last name, so "an" matches first name "Anna" or
     * last name "Andrews"; "Anna Anders" is added once, through the first-name check.
     */
    public void searchEmployee(String empName) {
        mlistSearch.clear();
        for (int i = 0; i < mlist.size(); i++) {
            EmployeeListResponse.DataBean cust = mlist.get(i);
            String fname = "";
            // A null name throws here and is caught, leaving "" which never starts with the
            // non-empty text the watcher passes.
            try {
                fname = cust.getFirst_name().toString().toLowerCase();
            } catch (Exception e) {
            }
            if (fname.startsWith(empName.toLowerCase())) {
                mlistSearch.add(cust);
            }
            String Lname = "";
            try {
                Lname = cust.getLast_name().toString().toLowerCase();
            } catch (Exception e) {
            }
            // Skip employees already matched by first name
            if (Lname.startsWith(empName.toLowerCase()) && !fname.startsWith(empName.toLowerCase())) {
                mlistSearch.add(cust);
            }
        }

        // Shows the results, or the no-data text when nothing matched.
        refresh_list_search();
    }

    /**
     * Restores the unfiltered list with a new adapter; when mlist is empty the previous adapter
     * stays set and only the no-data text is shown.
     */
    public void refresh_list() {
        if (mlist.size() > 0) {
            rvEmployeeList.setVisibility(View.VISIBLE);
            tvViewNodata.setVisibility(View.GONE);
            mAdapter = new EmployeeListAdapter(activity, mlist, EmployeeListActivity.this);
            rvEmployeeList.setAdapter(mAdapter);
        } else {
            rvEmployeeList.setVisibility(View.GONE);
            tvViewNodata.setVisibility(View.VISIBLE);

        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as refresh_list but over mlistSearch, so an empty search result hides the list and
     * shows the no-data text.
     */
    public void refresh_list_search() {
        if (mlistSearch.size() > 0) {
            rvEmployeeList.setVisibility(View.VISIBLE);
            tvViewNodata.setVisibility(View.GONE);
            mAdapter = new EmployeeListAdapter(activity, mlistSearch, EmployeeListActivity.this);
            rvEmployeeList.setAdapter(mAdapter);
        } else {
            rvEmployeeList.setVisibility(View.GONE);
            tvViewNodata.setVisibility(View.VISIBLE);

        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * TextUtils.isEmpty also rejects null, so a missing id or name gives an alert and no chat
     * screen opens; the id is checked first.
     */
    @Override
    public void onItemClick(String receiverId, String receiverName) {
        if (TextUtils.isEmpty(receiverId)) {
            AlertUtils.showSimpleAlert(activity, "Receiver id is null");
        } else if (TextUtils.isEmpty(receiverName)) {
            AlertUtils.showSimpleAlert(activity, "Receiver Name is null");
        } else {
            createChatId(receiverId, receiverName);
        }


    }

    /**
     * Starts ChatBoxActivity with the receiver's id and name as the receiverId and userName
     * extras, then logs the stored chat master list.
     */
    private void createChatId(String id, String name) {
        Intent intent = new Intent(this, ChatBoxActivity.class);
        intent.putExtra("receiverId", id);
        intent.putExtra("userName", name);
        startActivity(intent);

        Log.i("CHATMASTER_LIST_AFTER", "++" + RealmController.with(this).getChatMasterList());
    }

    /**
     * Returns the chat id of the first stored chat master whose sender and receiver match the
     * current employee and the receiver in either order, ignoring case, or null when none match;
     * it expects the emp_id preference to be set.
     */
    private String checkIfChatRoomExist(String receiverId) {
        String x= null;
        realm = RealmController.with(this).getRealm();
        Log.i("CHATMASTER_LIST_BEFORE", "++" + RealmController.with(this).getChatMasterList());
        chatList = RealmController.with(this).getChatMasterList();
        String senderId = Pref.getValue(this, "emp_id", null);
        for (int i = 0; i < chatList.size(); i++) {
            // && binds tighter than ||, so each pair is tested as a whole; sender "7" and receiver
            // "9" match a row saved as sender "9", receiver "7".
            if (senderId.equalsIgnoreCase(chatList.get(i).getSenderId()) && receiverId.equalsIgnoreCase(chatList.get(i).getReceiverId()) ||
                senderId.equalsIgnoreCase(chatList.get(i).getReceiverId()) && receiverId.equalsIgnoreCase(chatList.get(i).getSenderId())) {
                Log.i("CHATMASTER", "IDSSS------ " + chatList.get(i).getChatId());
                x = chatList.get(i).getChatId();
                break;

            }
        }
        return x;
    }


}
