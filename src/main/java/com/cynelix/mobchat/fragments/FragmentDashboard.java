/*
 * Builds a dashboard with two lists: a horizontal strip of active employees fetched from the
 * server, and a vertical list of the logged-in user's chats that were updated today, read from the
 * local Realm store. initViews wires the views, collects chat ids from FragmentChats.getChats when
 * an "emp_id" preference is set, and fills chatMasterList through setNewDataFromRealmFromChatId.
 * It then always calls GetEmployeesAPI, whose response fills empPOJOs and redraws the strip
 * through refresh_list. Tapping a chat row or an employee opens ChatBoxActivity with intent
 * extras, and the add button opens EmployeeListActivity.
 */
package com.cynelix.mobchat.fragments;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.cynelix.mobchat.R;
import com.cynelix.mobchat.activity.ChatBoxActivity;
import com.cynelix.mobchat.activity.EmployeeListActivity;
import com.cynelix.mobchat.adapter.EmployeeRecentListAdapter;
import com.cynelix.mobchat.adapter.RecentChatListAdapter;
import com.cynelix.mobchat.listeners.OnItemClick2Listener;
import com.cynelix.mobchat.listeners.OnItemClick3NewListener;
import com.cynelix.mobchat.model.ChatMasterModel;
import com.cynelix.mobchat.responsemodel.GetEmployeeResponseV5;
import com.cynelix.mobchat.utils.AlertUtils;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.RealmController;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

/**
 * The fragment is its own listener for both adapters: the seven-argument onItemClick serves chat
 * rows and the two-argument one serves employee cards.
 */
public class FragmentDashboard extends BaseFragment implements OnItemClick2Listener,
        OnItemClick3NewListener {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back
     * into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Assigned in initViews from RealmController. It is only read by the per-chat queries in
     * setNewDataFromRealmFromChatId.
     */
    private Realm realm;
    private OnItemClick3NewListener itemClickListener;
    private View rootView;
    private ActionBar ab;
    private String mParam1;
    private String mParam2;
    private RecyclerView rvUserList;
    private OnItemClick2Listener onItemClick2Listener;
    private TextView tvTotalUserCount, tvOnlineUserCount;
    private RecyclerView rvChatList;
    private RecentChatListAdapter chatListAdapter;
    /**
     * Holds unmanaged copies of today's chat rows. It is cleared before each rebuild, so repeated
     * loads do not stack entries.
     */
    private List<ChatMasterModel> chatMasterList;
    private LinearLayout llNoChats;
    private FrameLayout frmAddEmployee;
    /**
     * Keeps the last parsed employee response so the callback can read its status, data and
     * message.
     */
    private GetEmployeeResponseV5 myresp;
    private RealmResults<GetEmployeeResponseV5.DataBean> realmList;
    private EmployeeRecentListAdapter employeeRecentListAdapter;
    RealmResults<ChatMasterModel> loggedinUserChatIdList = null;
    /**
     * Holds only employees whose is_active is "1". It is cleared before each refill and handed to
     * every EmployeeRecentListAdapter built here.
     */
    private ArrayList<GetEmployeeResponseV5.DataBean> empPOJOs = new ArrayList<>();
    /**
     * Filled in initViews with one chat id per chat returned for the logged-in user. It drives one
     * Realm query per entry.
     */
    List<String> listChatId = new ArrayList<>();
    FragmentManager fm;

    public FragmentDashboard() {
        // Required empty public constructor
    }

    /**
     * Puts both parameters into the fragment's arguments bundle rather than into fields, so the
     * framework can hand them back to a recreated instance through getArguments.
     */
    public static FragmentDashboard newInstance(String param1, String param2) {
        FragmentDashboard fragment = new FragmentDashboard();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager attaches the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.fragment_new_dashboard, container, false);
        initViews(rootView);
        return rootView;
    }


    private void initViews(View rootView) {
        // The title and subtitle are set only in portrait. In landscape the host's action bar text
        // is left unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Assumes the host is an AppCompatActivity with a support action bar.
            ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setTitle(Html.fromHtml("<small>Chat -</small>"));
            ab.setSubtitle(Html.fromHtml("<small> Dashboard</small>"));
        }

        itemClickListener = this;
        onItemClick2Listener = this;
        // This realm must be set before setNewDataFromRealmFromChatId runs below, because that
        // method queries it.
        realm = RealmController.with(getActivity()).getRealm();

        tvTotalUserCount = (TextView) rootView.findViewById(R.id.tvTotalUserCount);
        tvOnlineUserCount = (TextView) rootView.findViewById(R.id.tvOnlineUserCount);
        rvChatList = (RecyclerView) rootView.findViewById(R.id.rvChatList);
        rvUserList = (RecyclerView) rootView.findViewById(R.id.rvUserList);
        llNoChats = (LinearLayout) rootView.findViewById(R.id.llNoChats);
        frmAddEmployee = (FrameLayout) rootView.findViewById(R.id.frmAddEmployee);

        chatMasterList = new ArrayList<>();
        empPOJOs = new ArrayList<>();
        // An empty adapter is attached at once so the horizontal strip exists before the network
        // response arrives.
        employeeRecentListAdapter = new EmployeeRecentListAdapter(getActivity(),empPOJOs,onItemClick2Listener);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL,false);
        rvUserList.setLayoutManager(mLayoutManager);
        rvUserList.setAdapter(employeeRecentListAdapter);


        // here using Emp ID find the chatId from Recent Chat
        if (!TextUtils.isEmpty(Pref.getValue(getActivity(), "emp_id",""))){
            loggedinUserChatIdList = FragmentChats.getChats(getActivity());
            Log.i("EMPCHAT_LIST_2", "CHAT_LIST_SIZE " + loggedinUserChatIdList.size());
            // When chat ids exist, the list is shown and then re-evaluated by
            // setNewDataFromRealmFromChatId. Otherwise the empty placeholder is shown. If "emp_id"
            // is empty, neither branch runs and both views keep their layout visibility.
            if (loggedinUserChatIdList != null && loggedinUserChatIdList.size() > 0){
                for (int i = 0; i < loggedinUserChatIdList.size(); i++) {
                    listChatId.add(loggedinUserChatIdList.get(i).getChatId());
                }
                llNoChats.setVisibility(View.GONE);
                rvChatList.setVisibility(View.VISIBLE);
                setNewDataFromRealmFromChatId();
            }else {
                rvChatList.setVisibility(View.GONE);
                llNoChats.setVisibility(View.VISIBLE);
            }
        }

        frmAddEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EmployeeListActivity.class);
                // Uses request code 100, the same code used when opening a chat from a row.
                startActivityForResult(intent,100);
            }
        });

        // Runs whether or not an employee id is stored, so the employee strip loads even without
        // chats.
        GetEmployeesAPI();
    }

    /**
     * Turns listChatId into displayed rows. It formats today as yyyy-MM-dd in the default locale
     * and keeps only rows whose lastUpdatedAt begins with that string. For example, with two chat
     * ids where the first matches one row today and the second matches none, chatMasterList ends
     * with one item and the list is shown.
     */
    private void setNewDataFromRealmFromChatId() {
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = df.format(c);
        Log.i("CURRENT_DATE", "++" + formattedDate);
        chatMasterList.clear();
        for (int i = 0; i < listChatId.size(); i++) {
            // The query needs both an equal chatId and the date prefix. A chat last updated on an
            // earlier day yields no rows.
            RealmResults<ChatMasterModel> chatList = realm.where(ChatMasterModel.class)
                    .equalTo("chatId", listChatId.get(i)).and()
                    .beginsWith("lastUpdatedAt", formattedDate).findAll();
            Log.i("GET_ID", "CHAT_LIST_SIZE " + listChatId.get(i));
            for (int j = 0; j < chatList.size(); j++) {
                // Each field is copied into a new, unmanaged ChatMasterModel, so chatMasterList
                // holds plain objects rather than live Realm results.
                ChatMasterModel chatMasterModel = new ChatMasterModel();
                chatMasterModel.setChatId(chatList.get(j).getChatId());
                chatMasterModel.setSenderId(chatList.get(j).getSenderId());
                chatMasterModel.setReceiverId(chatList.get(j).getReceiverId());
                chatMasterModel.setSenderName(chatList.get(j).getSenderName());
                chatMasterModel.setReceiverName(chatList.get(j).getReceiverName());
                chatMasterModel.setLastUpdatedAt(chatList.get(j).getLastUpdatedAt());
                chatMasterModel.setLastMessage(chatList.get(j).getLastMessage());
                chatMasterModel.setCreatedByUserId(chatList.get(j).getCreatedByUserId());
                chatMasterModel.setCreatedAt(chatList.get(j).getCreatedAt());
                chatMasterModel.setMessageType(chatList.get(j).getMessageType());
                chatMasterList.add(chatMasterModel);
            }
            Log.i("GET_ID", "CHAT__MASTERLIST_SIZE " + chatMasterList.size());
        }
        // A new adapter is built on each call. The "Dashboard" tag and itemClickListener route row
        // taps back to the seven-argument onItemClick.
        chatListAdapter = new RecentChatListAdapter(getActivity(), chatMasterList, "Dashboard", itemClickListener);
        chatListAdapter.notifyDataSetChanged();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvChatList.setLayoutManager(mLayoutManager);
        rvChatList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        rvChatList.scrollToPosition(chatMasterList.size() - 1);
        rvChatList.setAdapter(chatListAdapter);
        // Visibility is decided again here because the caller showed the list before the date
        // filter ran. If every chat was filtered out, the placeholder returns.
        if (chatMasterList.size() == 0) {
            llNoChats.setVisibility(View.VISIBLE);
            rvChatList.setVisibility(View.GONE);
        } else {
            llNoChats.setVisibility(View.GONE);
            rvChatList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards every value of the tapped chat row to ChatBoxActivity. The extra key strings,
     * including "toolbarTitile", are spelled exactly as any reader of these extras must spell
     * them.
     */
    @Override
    public void onItemClick(String chatId, String senderId, String senderName, String receiverId, String receiverName, String userName, String toolbarTitle) {
        Intent intent = new Intent(getActivity(), ChatBoxActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("senderId", senderId);
        intent.putExtra("senderName", senderName);
        intent.putExtra("receiverId", receiverId);
        intent.putExtra("receiverName", receiverName);
        intent.putExtra("userName", userName);
        intent.putExtra("toolbarTitile", toolbarTitle);
        intent.putExtra("fromWhere", "Dashboard");
        startActivityForResult(intent, 100);
    }

    /**
     * Shows a progress dialog, then posts the merchant id and the device time zone id (for example
     * "Asia/Kolkata") with empty search and page values. The JSON reply is parsed into
     * GetEmployeeResponseV5. Each path out of the reply or error callback dismisses the dialog.
     */
    private void GetEmployeesAPI() {
        Calendar cal = Calendar.getInstance();
        TimeZone tzz = cal.getTimeZone();
        progressUtils.showProgressDialog("Please wait...");

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Read, connect and ping intervals are set to 100 minutes, and failed connections are
        // retried. A slow server therefore keeps the dialog up for a long time instead of failing
        // fast.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .readTimeout(100, TimeUnit.MINUTES)
                .pingInterval(100, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .addInterceptor(interceptor)
                .connectTimeout(100, TimeUnit.MINUTES)
                .build();

        // Re-initializes the networking library with this client on every call, so later requests
        // through it use these settings.
        AndroidNetworking.initialize(getActivity(), okHttpClient);
        AndroidNetworking.post("https://chat-backend.example/api/v5/get/employee")
                .addHeaders("appAuthToken", Pref.getValue(mActivity, "appAuthToken", ""))
                .addBodyParameter("merchant_id", Pref.getValue(getActivity(), "m_id", ""))
                .addBodyParameter("time_zone", tzz.getID())
                .addBodyParameter("search", "")
                .addBodyParameter("page", "")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("onResponse", "status " + response.optBoolean("status"));
                        // the dashboard was left: its activity may be gone or show another section
                        if (getActivity() == null) {
                            if (isNotFinishingActivity()) {
                                progressUtils.dismissProgressDialog();
                            }
                            return;
                        }
                        Gson gson = new Gson();
                        // Gson maps the whole JSON object. The reply's message list and its data
                        // list are read from the result below.
                        myresp = gson.fromJson(response.toString(), GetEmployeeResponseV5.class);

                        // Joins the message list with commas. For example, ["Employee not found"]
                        // becomes "Employee not found", and a missing list becomes "".
                        String msg = TextUtils.join(",", myresp != null && myresp.getMessage() != null ? myresp.getMessage() : new ArrayList());
                        // A null parse result dismisses the dialog and shows the server-error
                        // alert only while the activity is not finishing.
                        if (!(myresp != null)) {
                            progressUtils.dismissProgressDialog();
                            if (!getActivity().isFinishing()) {
                                AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), getString(R.string.server_error)).show();
                            }
                            return;
                        }

                        // For example, data with is_active values "1", "0" and "1" leaves two
                        // employees in empPOJOs.
                        if (myresp.isStatus()) {
                            empPOJOs.clear();
                            for (int i = 0; i < myresp.getData().size(); i++) {
                                if (myresp.getData().get(i).getIs_active().equals("1")) {
                                    empPOJOs.add(myresp.getData().get(i));
                                }
                            }
                            refresh_list();
                        } else {
                            // The comparison ignores case. Only this exact joined text is replaced
                            // with the friendlier hint, and other messages are shown as they
                            // arrived.
                            if (msg.equalsIgnoreCase("Employee not found")) {
                                msg = "Employee list is empty. Please add employee under Manage Employees.";
                            }
                            AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), msg).show();
                            // On a false status the strip is hidden, while the alert explains why.
                            rvUserList.setVisibility(View.GONE);
                        }
                        progressUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onError(ANError error) {
                        try {
                            progressUtils.dismissProgressDialog();
                        } catch (Exception e) {
                        }
                        Log.e("errrrrrr", error.toString());

                        if (getActivity() != null && !getActivity().isFinishing()) {
                            AlertUtils.showSimpleAlert(getActivity(), getString(R.string.app_name), getString(R.string.internet_error)).show();
                        }
                    }
                });
    }

    /**
     * Sets a fresh adapter over empPOJOs instead of notifying the existing one. An empty list
     * hides the strip.
     */
    public void refresh_list() {
        if (empPOJOs.size() > 0){
            rvUserList.setVisibility(View.VISIBLE);
            rvUserList.setAdapter(new EmployeeRecentListAdapter(getActivity(), empPOJOs,onItemClick2Listener));
        }else {
            rvUserList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(String receiverId, String receiverName) {
        createChatId(receiverId,receiverName);
    }

    /**
     * Starts ChatBoxActivity with a receiver, the name under "userName" and "from" set to "3". It
     * uses plain startActivity, so no result comes back to this fragment.
     */
    private void createChatId(String receiverId, String receiverName) {
            Intent intent = new Intent(getActivity(), ChatBoxActivity.class);
            // no chatId is passed here
            intent.putExtra("receiverId", receiverId);
            intent.putExtra("userName", receiverName);
            intent.putExtra("from","3");
        startActivity(intent);
        // startActivity returns before the chat screen runs, so this logs the chat-master list as
        // it stood at launch.
        Log.i("CHATMASTER_LIST_AFTER", "++" + RealmController.with(getActivity()).getChatMasterList());
    }
}
