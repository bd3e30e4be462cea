/*
 * Keeps a socket.io chat connection alive inside a foreground service, stores each incoming
 * "send_message" event that involves the current user in Realm, and tells the app's screens
 * through broadcasts. When the app is not in the foreground, it also posts a system notification
 * and starts the chat-head service. onCreate only prepares a worker thread. onStartCommand starts
 * that thread once, moves the service to the foreground and re-arms two handler/alarm timers that
 * re-trigger the service and show connection toasts. The worker opens the socket, registers the
 * message listener and a daily alarm whose receiver purges old messages and empty chats; Realm
 * writes are posted to the main looper.
 */
package com.cynelix.mobchat.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.cynelix.mobchat.R;
import com.cynelix.mobchat.activity.ChatBoxActivity;
import com.cynelix.mobchat.model.ChatMasterModel;
import com.cynelix.mobchat.model.MessageModel;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.RealmController;
import com.cynelix.mobchat.utils.Utility;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketBackgroundService extends Service {

    /**
     * Handed to bound clients by onBind; getService returns this running instance, so a client can
     * reach getSocket.
     */
    private final IBinder mBinder = new MyLocalBinder();
    private Socket mSocket;
    public static final String MY_ACTION = "MY_ACTION";
    public static final String DASHBOARD_ACTION = "DASHBOARD_ACTION";
    public static final String DASHBOARD_ACTION_DELETE = "DASHBOARD_ACTION_DELETE";
    /**
     * Each message written by saveDatatoRealm is appended here as its unmanaged copy, on the main
     * thread.
     */
    private ArrayList<MessageModel> msgList = new ArrayList<>();

    // Constant
    private static final int NOTIFICATION_ID_BACKGROUND = 1008;
    private static final int NOTIFICATION_ID_MESSAGE = 1009;
    /**
     * When true, both toast timers also arm an exact AlarmManager wake-up that sends a start
     * command back to this service, so the loop can continue while the handler is not running.
     */
    private static boolean useAlarm = true;

    /**
     * Created in onCreate and started in onStartCommand at most once per service instance; the
     * isRunning flag guards it because a Thread object can be started only once.
     */
    private Thread backgroundThread;
    private boolean isRunning;
    /**
     * Last raw payload from the socket, overwritten by every event; saveDatatoRealm copies the
     * reference before posting work so a later event cannot change what that work broadcasts.
     */
    private JSONObject jsonSocketOn;
    private NotificationManager mNotificationManager;
    /**
     * Reassigned by deleteDataAfter10Days, saveDatatoRealm and checkIfChatRoomExist;
     * setNDeleteDataFromRealm uses it only after deleteDataAfter10Days has set it.
     */
    public Realm realm;
    private List<ChatMasterModel> chatMasterList;
    AlarmManager alarmManager;
    PendingIntent myPendingIntent;
    BroadcastReceiver myBroadcastReceiver;
    /**
     * Both handlers bind to the looper of the thread that builds the service, which is the main
     * thread, so the toast runnables run there as Toast requires.
     */
    final Handler handler = new Handler();
    final Handler networkhandler = new Handler();


    public class MyLocalBinder extends Binder {
        public SocketBackgroundService getService() {
            return SocketBackgroundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        // The worker thread is only constructed below; onStartCommand decides when it starts.
        isRunning = false;
        Log.i("ServiceOnCreate", "isRunning:-- " + isRunning);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        chatMasterList = new ArrayList<>();

        backgroundThread = new Thread(myTask);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        Log.i("ServiceDestroy", "called");
        // mSocket stays null until the worker thread reaches IO.socket, so a service destroyed
        // early has nothing to disconnect.
        if (mSocket != null) {
            mSocket.off("send_message", onIncomingCustomerRequest);
            mSocket.disconnect();
        }
        // The receiver exists only after the worker has run registerMyAlarmBroadcast;
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
        // Cancels both handler callbacks and the pending service alarm, so no 4-second or
        // 60-second wake-up restarts the service after it is destroyed.
        clearToastEvent();
        clearNetworkToastEvent();
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, including the ones sent by the timer alarms, so each one
        // clears and re-arms both timers. On the very first start mSocket is still null because
        // the worker has not run yet; with no network, that start shows the
        // network_connection_issue toast.
        scheduleToastEvent();
        scheduleNetworkToastEvent(mSocket);
        // Later start commands skip this block, so the socket and alarm setup in myTask happen
        // once per service instance.
        if (!this.isRunning) {

            this.isRunning = true;

            this.backgroundThread.start();
        }

        // From API 26, a foreground notification needs a channel, which startMyOwnForeground
        // creates; older versions build one without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentText("App is running in the background")
                    .setAutoCancel(true).build();

            // Notification id 1 here and id 2 in startMyOwnForeground; each is the ongoing
            // notification that keeps the service in the foreground.
            startForeground(1, notification);
        }


        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again with a null intent; the intent is not read here.
        return START_STICKY;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.cynelix.mobchat";
        String channelName = "My Background Service";
        // IMPORTANCE_NONE keeps this channel silent. Creating a channel whose id already exists
        // keeps the user's existing settings for it.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.conversation1)
                .setContentTitle("App is running in background")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);
    }

    /**
     * Get the instance of my socket
     */

    public Socket getSocket() {
        // Returns null until the worker thread has built the socket, and the socket may still be
        // disconnected, so callers must check both.
        return mSocket;
    }

    private Runnable myTask = new Runnable() {
        @Override
        public void run() {
            Log.i("INFO", "SOCKET BACKGROUND SERVICE IS RUNNING");
            // Runs before the socket is built: it installs the default TLS socket factory for
            // every HttpsURLConnection the process creates afterwards.
            connectToHttpsServer();
            try {
                // IO.socket throws URISyntaxException only for a malformed URI; it is rethrown
                // unchecked, which ends the worker thread.
                mSocket = IO.socket("https://socket.chatserver.example/");
                mSocket.connect();

                // Setup the alarm to repeat daily
                Calendar cal = Calendar.getInstance();
                // Moves the calendar to 1 PM today in local time: AM_PM=PM plus HOUR=1 gives
                // 13:00:00.000. If that time has already passed, AlarmManager fires the first
                // repeat immediately.
                cal.set(Calendar.AM_PM, Calendar.PM);
                cal.set(Calendar.HOUR, 1);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                long intendedTime = cal.getTimeInMillis();

                // Must come before setRepeating because it assigns alarmManager and
                // myPendingIntent. The interval 86,400,000 ms is 24 × 60 × 60 × 1000, one day.
                registerMyAlarmBroadcast();
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, intendedTime, 86400000L, myPendingIntent);


                // Register the socket io listener
                mSocket.on("send_message", onIncomingCustomerRequest);

                // This loop only logs the connection state; it neither reconnects nor ends early.
                // 2000 passes × 2000 ms is 4,000,000 ms, about 66.7 minutes, after which the final
                // check runs and the thread ends.
                int number_retries = 2000;

                for (int i = 0; i < number_retries; i++) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mSocket.connected()) {
                        Log.i("Socket", "Connected" + i);
                    } else {
                        Log.i("Socket", "Not Connected" + i);
                    }
                }

                if (mSocket.connected() == false) {
                    // Toasts must be shown from the main thread
                    networkhandler.post(toastNetworkRunnable);
                }
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
    };

    /**
     * toastRunnable calls doToastEvent, which calls scheduleToastEvent, which posts toastRunnable
     * again 4000 ms later; this forms a repeating loop until clearToastEvent removes it.
     */
    private Runnable toastRunnable = new Runnable() {
        @Override
        public void run() {
            doToastEvent();
        }
    };

    /**
     * Runs scheduleNetworkToastEvent on the main thread, which shows a toast for the current
     * connection state and re-posts itself 60,000 ms later.
     */
    private Runnable toastNetworkRunnable = new Runnable() {
        @Override
        public void run() {
            doNetworkToastEvent();
        }
    };

    /**
     * Handles one "send_message" event. It parses the payload, saves it when the stored emp_id is
     * the sender or receiver, and, while the app is in the background and login is set, shows a
     * notification and starts the chat-head service.
     */
    private Emitter.Listener onIncomingCustomerRequest = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject jsonObject;
            // Assumes the first argument is a JSONObject. The field is written before parsing, so
            // saveDatatoRealm later broadcasts this exact payload.
            jsonSocketOn = (JSONObject) args[0];
            Log.i("JSON_OBJ", "+++" + jsonSocketOn);

            String message = "";
            String sender_id = "";
            String sender_name = "";
            String time = "";
            String date = "";
            int type = 0;
            String strBase64 = "", strFileUrl = "", strMerchantId = "", strReceiverId = "", strReceiverName = "", chatId = "",
                    strCreatedAT = "";

            try {
                // Works on a re-parsed copy, so later reads in this method do not depend on the
                // shared field.
                jsonObject = new JSONObject(jsonSocketOn.toString());

                String messageId = "";
                // messageId, imageString and fileUrl are optional and keep "" when absent.
                if (jsonObject.has("messageId"))
                    messageId = jsonObject.getString("messageId");

                // These keys are required: getString or getInt throws JSONException for any
                // missing one, and the catch below drops the whole event before anything is saved
                // or shown.
                message = jsonObject.getString("message");
                sender_id = jsonObject.getString("sender_id");
                sender_name = jsonObject.getString("sender_name");
                // Time, date and createdAt come from the device clock at receipt, not from the
                // payload. deleteDataAfter10Days later parses the stored date as MM/dd/yyyy and
                // skips any message whose date does not parse.
                time = Utility.getSystemTimeAMPM();
                date = Utility.getSystemDate();
                type = jsonObject.getInt("type");
                strMerchantId = jsonObject.getString("merchant_id");
                strReceiverId = jsonObject.getString("receiver_id");
                strReceiverName = jsonObject.getString("receiver_name");
                strCreatedAT = Utility.getCurrentTimeStamp();

                if (jsonObject.has("imageString"))
                    strBase64 = jsonObject.getString("imageString");

                if (jsonObject.has("fileUrl"))
                    strFileUrl = jsonObject.getString("fileUrl");

                chatId = jsonObject.getString("chatId");


                Log.i("NEW_JSON",
                        "jsonObject:- " + jsonSocketOn + " " +
                        "message:- " + message + "" +
                        "Id:- " + sender_id + "" +
                        "Name:- " + sender_name
                );

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // Only events where the user stored under "emp_id" is the receiver or the sender are
            // written to Realm; the same test gates each notification and chat-head branch below.
            if (strReceiverId.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))
                    || sender_id.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))) {
                saveDatatoRealm(message, sender_id, sender_name, time, date, type,
                        strBase64, strFileUrl,
                        strMerchantId, strReceiverId, strReceiverName, chatId, strCreatedAT);
            }

            // Used only for the log line; the branch below queries the process list a second time.
            boolean isAppOnForeground = isAppOnForeground(getApplicationContext());
            Log.i("isAppOnForeground", "++" + isAppOnForeground);

            if (!isAppOnForeground(getApplicationContext())) {
                // A default of true means that, when no "is_login" value has been stored,
                // notifications still go out.
                if (Pref.getValueboolean(getApplicationContext(), "is_login", true)) {

                    Log.i("isForeground", "From Service");
                    // Seconds since the epoch, reduced below Integer.MAX_VALUE. For
                    // 1,234,567,890,000 ms this is 1,234,567,890, already below 2,147,483,647, so
                    // it is kept. Two events within the same second share an id, and the second
                    // notification replaces the first.
                    int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

                    // Notification
                    if (type == 0) {
                        if (strReceiverId.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))
                                || sender_id.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))) {
                            mNotificationManager.notify(notificationId, getNotification(message, chatId, strReceiverId, strReceiverName,
                                    sender_id, sender_name, time, type));
                        }

                    } else if (type == 1) {
                        // Image Url
                        if (strReceiverId.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))
                                || sender_id.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))) {
                            // The replaced text also goes into the chat-head intent's "message"
                            // extra further down.
                            message = "Received an image";
                            mNotificationManager.notify(notificationId, getNotification(message, chatId, strReceiverId, strReceiverName,
                                    sender_id, sender_name, time, type));
                        }

                    } else if (type == 2) {
                        // File Url
                        if (strReceiverId.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))
                                || sender_id.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))) {
                            message = "Received a file";
                            mNotificationManager.notify(notificationId, getNotification(message, chatId, strReceiverId, strReceiverName,
                                    sender_id, sender_name, time, type));
                        }

                    }

                    // Chat Head
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(getApplication())) {
                            if (strReceiverId.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))
                                    || sender_id.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))) {
                                // ChatHeadServiceWindow receives the chat identity and message
                                // through these extras; "from" marks this service as the sender.
                                Intent intent = new Intent(SocketBackgroundService.this, ChatHeadServiceWindow.class);
                                intent.putExtra("from", "service");
                                intent.putExtra("chatId", chatId);
                                intent.putExtra("senderId", sender_id);
                                intent.putExtra("senderName", sender_name);
                                intent.putExtra("message", message);
                                intent.putExtra("receiverId", strReceiverId);
                                intent.putExtra("userName", strReceiverName);
                                intent.putExtra("message_type", type);

                                //start the floating service from here
                                startService(intent);
                            }
                        }
                    } else {
                        if (strReceiverId.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))
                                || sender_id.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))) {
                            Intent intent = new Intent(SocketBackgroundService.this, ChatHeadServiceWindow.class);
                            intent.putExtra("from", "service");
                            intent.putExtra("chatId", chatId);
                            intent.putExtra("senderId", sender_id);
                            intent.putExtra("senderName", sender_name);
                            intent.putExtra("message", message);
                            intent.putExtra("receiverId", strReceiverId);
                            intent.putExtra("userName", strReceiverName);
                            intent.putExtra("message_type", type);

                            //start the floating service from here
                            startService(intent);
                        }
                    }
                }
            }

            Log.i("AppSocket Service ", jsonSocketOn + "message " + message + "Emp_id " + sender_id);
        }


    };


    private static void trustAllHosts() {
        // Install a TLS socket factory backed by the platform's default trust store
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers and null trust managers make the TLS context use the platform's
            // default ones. Any failure is only printed, and the previous default factory stays in
            // place.
            sc.init(null, null, new SecureRandom());

            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // verify the host name with the platform's default verifier
    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        // Delegates each check to the default verifier, so it accepts exactly the hosts the
        // default verifier accepts.
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Opens a connection to the socket server
     */
    private void connectToHttpsServer() {
        // The URL is a fixed literal, so the MalformedURLException branch does not occur for it.
        URL url = null;

        try {
            url = new URL("https://socket.chatserver.example/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // openConnection creates a connection object without contacting the server; the verifier
        // set below applies only to that object.
        if (url.getProtocol().toLowerCase().equals("https")) {
            trustAllHosts();
            HttpsURLConnection https = null;
            try {
                https = (HttpsURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
            https.setHostnameVerifier(DO_NOT_VERIFY);
        } else {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the worker thread. A receiver registered without a handler still gets onReceive on
     * the main thread.
     */
    private void registerMyAlarmBroadcast() {
        //This is the call back function(BroadcastReceiver) which will be call when your
        //alarm time will reached.
        Log.i("SERVICE", "Going to register Intent.RegisterAlramBroadcast");
        myBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("SERVICE", "BroadcastReceiver::OnReceive()");
                // DeleteDataFromRealm
                setNDeleteDataFromRealm();
                // Sent after the purge has finished, so any receiver of DASHBOARD_ACTION_DELETE
                // sees the database as it is after the deletions.
                sendBroadcastToDashboardForDelete10DaysHistory();
            }
        };
        //register the broadcast with Intent action as com.cynelix.mobchat, so
        //if any intent is fired with action as com.cynelix.mobchat, your call back
        //function will be call
        registerReceiver(myBroadcastReceiver, new IntentFilter("com.cynelix.mobchat"));
        //You have to create the PendingIntent for that, and it will call the broadcast
        //as we discussed above.
        myPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.cynelix.mobchat"), 0);
        // Here, I am getting the reference of the AlaramManager.
        // We will get the reference as we do in other System services
        alarmManager = (AlarmManager) (AlarmManager) getSystemService(Context.ALARM_SERVICE);

    }

    public void sendBroadcastToDashboardForDelete10DaysHistory() {
        Intent intent = new Intent();
        intent.setAction(DASHBOARD_ACTION_DELETE);
        sendBroadcast(intent);
    }

    /**
     * First deletes old messages, then removes every chat row that no longer has messages. The
     * order matters: deleteDataAfter10Days empties the histories and also sets the realm field
     * used below.
     */
    private void setNDeleteDataFromRealm() {
        Log.i("DELETE_DASHBOARD", "SERVICE");
        deleteDataAfter10Days();
        chatMasterList.clear();
        RealmResults<ChatMasterModel> chatList = RealmController.with(this.getApplication()).getChatMasterList();
        Log.i("GET_ID", "CHAT_LIST_SIZE " + chatList.size());
        // Copies each row into a plain model because RealmResults are live and update as rows are
        // deleted; the copy keeps the list stable while it is being walked and shortened.
        for (int i = 0; i < chatList.size(); i++) {
            ChatMasterModel chatMasterModel = new ChatMasterModel();
            chatMasterModel.setChatId(chatList.get(i).getChatId());
            chatMasterModel.setSenderId(chatList.get(i).getSenderId());
            chatMasterModel.setReceiverId(chatList.get(i).getReceiverId());
            chatMasterModel.setSenderName(chatList.get(i).getSenderName());
            chatMasterModel.setReceiverName(chatList.get(i).getReceiverName());
            chatMasterModel.setLastUpdatedAt(chatList.get(i).getLastUpdatedAt());
            chatMasterModel.setLastMessage(chatList.get(i).getLastMessage());
            chatMasterModel.setCreatedByUserId(chatList.get(i).getCreatedByUserId());
            chatMasterModel.setCreatedAt(chatList.get(i).getCreatedAt());
            chatMasterModel.setMessageType(chatList.get(i).getMessageType());
            chatMasterList.add(chatMasterModel);
        }
        Log.i("GET_ID", "CHAT__MASTERLIST_SIZE " + chatMasterList.size());
        // Walks backwards so that remove(finalI) shifts only entries that have already been
        // visited.
        for (int i = chatMasterList.size() - 1; i >= 0; i--) {
            int finalI = i;
            RealmResults<MessageModel> msgRealmList = RealmController.with(this.getApplication()).getChatHistory(chatMasterList.get(i).getChatId());
            Log.i("GET_ID", "MSG__LIST_SIZE " + msgRealmList.size());


            if (msgRealmList.size() == 0) {
                Log.i("GET_ID", "++" + chatMasterList.get(finalI).getChatId());

                // Queries the live results to get the managed row; only a managed object can be
                // deleted from Realm.
                ChatMasterModel userdatabase = chatList.where().equalTo("chatId", chatMasterList.get(finalI).getChatId()).findFirst();

                if (userdatabase != null) {
                    // Opens a transaction only if none is active; commitTransaction then closes
                    // whichever transaction is open.
                    if (!realm.isInTransaction()) {
                        realm.beginTransaction();
                    }
                    userdatabase.deleteFromRealm();
                    realm.commitTransaction();
                }

                chatMasterList.remove(finalI);
                Log.i("inside delete", "for");
            }
        }
    }

    /**
     * Deletes every message whose stored date is ten or more whole days before today, judged by
     * calendar date alone.
     */
    private void deleteDataAfter10Days() {
        realm = RealmController.with(this.getApplication()).getRealm();
        Log.i("deleteDataAfter10Days", "Service");

        Date c = Calendar.getInstance().getTime();
        System.out.println("Current time => " + c);

        // Both today and each stored date pass through the same MM/dd/yyyy pattern, so time of day
        // drops out and each value is midnight of its day.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String formattedDate = df.format(c);

        System.out.println("Current Date => " + formattedDate);
        RealmResults<MessageModel> msgRealmList = RealmController.with(this.getApplication()).getMessageList();
        Log.i("FINAL_LIST", "LIST" + msgRealmList + msgRealmList.size());

        for (int i = 0; i < msgRealmList.size(); i++) {
            Date date1 = null;

            try {
                date1 = df.parse(formattedDate);
                Date date2 = df.parse(msgRealmList.get(i).getDate());

                long difference = date1.getTime() - date2.getTime();
                // Integer division by 86,400,000 ms per day. Ten days apart gives 864,000,000 /
                // 86,400,000 = 10, which is deleted; nine days gives 9, which is kept; a future
                // date gives a negative value, which is kept.
                int differenceDates = (int) (difference / (24 * 60 * 60 * 1000));
                System.out.println("difference between days: " + differenceDates);

                // Another calculation
                long diff = date1.getTime() - date2.getTime();
                System.out.println("difference between days new: " + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));

                if (differenceDates >= 10) {
                    MessageModel messageModel = msgRealmList.get(i);
                    String title = messageModel.getMessage();
                    String date = messageModel.getDate();
                    messageModel.getMessage();
                    Log.i("GET_BOOK", "TITLE:- " + title + " DATE:- " + date);

                    // Deletes every message that shares this date string, not just the current
                    // one, in a single transaction.
                    final RealmResults<MessageModel> messageList =
                            realm.where(MessageModel.class)
                                    .equalTo("date", date)
                                    .findAll();
                    Log.i("GET_BOOK_SIZE", "++" + messageList.size());
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            if (messageList != null) {
                                messageList.deleteAllFromRealm();
                            }
                        }
                    });

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Re-arms the 4000 ms cycle: it clears any earlier schedule, posts toastRunnable and, with
     * useAlarm set, adds an exact wake-up alarm that sends a start command to this service.
     */
    private void scheduleToastEvent() {
        clearToastEvent();
        int delay_millis = 4000;
        handler.postDelayed(toastRunnable, delay_millis);
        if (useAlarm) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(getApplicationContext(),
                    SocketBackgroundService.class);
            i.putExtra("callType", "Alarm");
            // PendingIntent matching ignores extras, so this intent matches the one built in
            // clearToastEvent and both network-timer methods. All four refer to the same alarm,
            // and the most recent schedule decides when it fires.
            PendingIntent scheduledIntent = PendingIntent.getService(
                    getApplicationContext(), 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // From API 19, set() may be delayed by the system, so setExact is used there; on older
            // versions set() is already exact.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + delay_millis, scheduledIntent);
            } else {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + delay_millis, scheduledIntent);
            }
        }
    }

    /**
     * Removes the pending handler callback and cancels the shared service alarm; cancelling when
     * nothing is pending has no effect.
     */
    private void clearToastEvent() {
        handler.removeCallbacks(toastRunnable);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(getApplicationContext(),
                SocketBackgroundService.class);
        PendingIntent scheduledIntent = PendingIntent.getService(
                getApplicationContext(), 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(scheduledIntent);
    }

    /**
     * Works like scheduleToastEvent with a 60,000 ms delay, then shows at most one toast. With no
     * network, a socket that exists but is disconnected gives chat_server_internet_error, and a
     * null socket gives network_connection_issue. With network, a disconnected socket gives
     * chat_server_error, and a null socket shows nothing.
     */
    private void scheduleNetworkToastEvent(Socket mSocket) {
        clearNetworkToastEvent();
        int delay_millis = 60000;
        networkhandler.postDelayed(toastNetworkRunnable, delay_millis);
        if (useAlarm) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(getApplicationContext(),
                    SocketBackgroundService.class);
            i.putExtra("callType", "Alarm");
            PendingIntent scheduledIntent = PendingIntent.getService(
                    getApplicationContext(), 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + delay_millis, scheduledIntent);
            } else {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + delay_millis, scheduledIntent);
            }
        }
        if (!isNetworkConnected()) {
            Log.i("ServiceNtwork", "isNetworkConnected");

            if (mSocket != null) {
                if (mSocket.connected() == false)
                    Toast.makeText(SocketBackgroundService.this,
                            getString(R.string.chat_server_internet_error),
                            Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SocketBackgroundService.this,
                        getString(R.string.network_connection_issue),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            if (mSocket != null) {
                if (mSocket.connected() == false) {
                    Toast.makeText(SocketBackgroundService.this,
                            getString(R.string.chat_server_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only checks that an active network exists; it does not check whether that network can
        // reach the server.
        return cm.getActiveNetworkInfo() != null;
    }

    private void clearNetworkToastEvent() {
        networkhandler.removeCallbacks(toastNetworkRunnable);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(getApplicationContext(),
                SocketBackgroundService.class);
        PendingIntent scheduledIntent = PendingIntent.getService(
                getApplicationContext(), 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(scheduledIntent);
    }

    private void doToastEvent() {
        scheduleToastEvent();
    }

    private void doNetworkToastEvent() {
        scheduleNetworkToastEvent(mSocket);
    }

    /**
     * Below API 23 overlay permission is granted at install time, so the method returns true
     * there.
     */
    private boolean hasOverlayPermission(Context context) {
        return (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context));
    }

    public boolean isForeground(String myPackage) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task; get(0) assumes the returned list is not empty.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        return componentInfo.getPackageName().equals(myPackage);
    }

    /**
     * True only when a running process whose name equals this package has foreground importance; a
     * null process list counts as not in the foreground.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callers pass plain values; all Realm work and both broadcasts happen in a Runnable posted to
     * the main looper, so they run on the main thread whatever thread delivers the socket event.
     */
    private void saveDatatoRealm(String message, String sender_id, String sender_name, String time, String date,
                                 int type, String strBase64, String strFileUrl, String strMerchantId, String
                                         strReceiverId, String strReceiverName, String chatId, String strCreatedAT) {

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Captured now because jsonSocketOn may already hold a newer payload by the time the
        // posted Runnable runs.
        final JSONObject jsonMessage = jsonSocketOn;

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                realm = RealmController.with(SocketBackgroundService.this.getApplication()).getRealm();
                realm.beginTransaction();
                MessageModel msgModel = new MessageModel();
                msgModel.setMessage(message);
                msgModel.setSenderId(sender_id);
                msgModel.setSenderName(sender_name);
                msgModel.setTime(time);
                msgModel.setDate(date);
                msgModel.setType(type);
                msgModel.setMerchantId(strMerchantId);
                msgModel.setReceiverId(strReceiverId);
                msgModel.setReceiverName(strReceiverName);
                msgModel.setCreatedAt(strCreatedAT);

                // Empty strings leave the image and file fields unset, so only payloads that
                // carried those keys store them.
                if (!TextUtils.isEmpty(strBase64)) {
                    msgModel.setBase64Image(strBase64);
                }

                if (!TextUtils.isEmpty(strFileUrl)) {
                    msgModel.setFileUrl(strFileUrl);
                }

                msgModel.setChatId(chatId);
                msgList.add(msgModel);
                // copyToRealm stores a managed copy; the instance added to msgList stays
                // unmanaged.
                realm.copyToRealm(msgModel);
                realm.commitTransaction();

                // A second transaction updates the chat summary row for this chatId; if no such
                // row exists, the message is still saved and no summary changes.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        ChatMasterModel user = realm.where(ChatMasterModel.class).equalTo("chatId", chatId).
                                findFirst();
                        if (user != null) {
                            user.setMessageType(type);
                            user.setLastMessage(message);
                            user.setLastUpdatedAt(Utility.getCurrentTimeStamp());
                        }

                    }
                });

                Log.i("AddingItemService", "++" + RealmController.with(SocketBackgroundService.this.getApplication()).getMessageList());
                Intent intent = new Intent();
                intent.setAction(MY_ACTION);
                // setPackage limits MY_ACTION, and DASHBOARD_ACTION below, to receivers inside
                // this app.
                intent.setPackage(getPackageName());
                if (jsonMessage != null)
                    intent.putExtra("DataToChatBox", jsonMessage.toString());
                sendBroadcast(intent);

                sendBroadcastToDashboard(jsonMessage);
            }
        };
        mainHandler.post(myRunnable);

    }

    /**
     * Returns the chatId of the first chat row linking the two ids in either direction, compared
     * without case, or null when none matches. It reassigns the realm field to the default
     * instance.
     */
    private String checkIfChatRoomExist(String senderId, String receiverId) {
        String chatId = null;
        realm = Realm.getDefaultInstance();
        Log.i("CHATMASTER_LIST_BEFORE", "++" + String.valueOf(realm.where(ChatMasterModel.class).findAll()));
        RealmResults<ChatMasterModel> chatList = realm.where(ChatMasterModel.class).findAll();

        for (int i = 0; i < chatList.size(); i++) {
            if ((senderId.equalsIgnoreCase(chatList.get(i).getSenderId()) &&
                    receiverId.equalsIgnoreCase(chatList.get(i).getReceiverId())) ||
                    ((senderId.equalsIgnoreCase(chatList.get(i).getReceiverId()) &&
                            receiverId.equalsIgnoreCase(chatList.get(i).getSenderId())))) {
                Log.i("CHATMASTER_FRAg", "IDSSS------ " + chatList.get(i).getChatId());
                chatId = chatList.get(i).getChatId();
                break;
            }
        }

        return chatId;
    }

    /**
     * Delivers the raw payload as a string extra, which is left out when the payload is null.
     */
    public void sendBroadcastToDashboard(JSONObject jsonMessage) {
        Intent intent = new Intent();
        intent.setAction(DASHBOARD_ACTION);
        intent.setPackage(getPackageName());
        if (jsonMessage != null)
            intent.putExtra("DataToDashboard", jsonMessage.toString());
        sendBroadcast(intent);
    }

    public void sendNotification(String message) {
        Uri notification = null;
        try {
            // Plays the default notification sound directly and also sets it on the notification;
            // any failure here is only printed.
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.mipmap.app_icon);

        Intent notificationIntent = new Intent(this, ChatBoxActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        builder.setContentIntent(contentIntent);

        builder.setLargeIcon((BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon)));

        builder.setContentTitle(this.getResources().getString(R.string.app_name));

        builder.setContentText(message);

        builder.setSound(notification);

        builder.setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the fixed id NOTIFICATION_ID_MESSAGE, so each call replaces the previous
        // notification from this method.
        notificationManager.notify(NOTIFICATION_ID_MESSAGE, builder.build());

    }

    /**
     * Builds, but does not post, the message notification with a custom RemoteViews layout; the
     * caller posts it under its own id.
     */
    private Notification getNotification(String message, String chatId, String strReceiverId,
                                         String strReceiverName, String strSenderId, String strSenderName,
                                         String time, int type) {
        Log.i("NOTIFICA", "message:- " + message);
        Log.i("NOTIFICA", "sender:- " + message);
        Log.i("NOTIFICA", "receiver:- " + strReceiverName);

        Uri notification = null;
        try {
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, ChatBoxActivity.class);
        intent.putExtra("from_notification", "notification");
        intent.putExtra("chatId", chatId);
        intent.putExtra("senderId", strSenderId);
        intent.putExtra("senderName", strSenderName);
        intent.putExtra("receiverId", strReceiverId);
        intent.putExtra("userName", strReceiverName);
        intent.putExtra("message", message);
        intent.putExtra("message_type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A random request code from 0 to 499 keeps most notifications' PendingIntents, and so
        // their extras, apart; FLAG_ONE_SHOT lets each be used only once.
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, new Random().nextInt(500),
                intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = "com.cynelix.mobchat";// The id of the channel.
            CharSequence name = getString(R.string.app_name); // The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // The channel is created without its own sound. Re-creating an existing channel keeps
            // the settings it already has.
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);

            Notification noti = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(name)
                    .setContentText(message)
                    .setContentIntent(activityPendingIntent)
                    .setSound(notification)
                    .setAutoCancel(true)
                    .setContent(remoteViews)
                    .build();

            remoteViews.setImageViewResource(R.id.ivAppIcon, R.mipmap.app_icon);
            remoteViews.setTextViewText(R.id.tvMessage, message);
            remoteViews.setTextViewText(R.id.tvTime, time);

            // Shows the other party's name: the sender when the current user is the receiver,
            // otherwise the receiver.
            if (strReceiverId.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))) {
                remoteViews.setTextViewText(R.id.tvName, strSenderName);
            } else {
                remoteViews.setTextViewText(R.id.tvName, strReceiverName);
            }

            return noti;

        } else {
            remoteViews.setImageViewResource(R.id.ivAppIcon, R.mipmap.app_icon);
            remoteViews.setTextViewText(R.id.tvMessage, message);
            remoteViews.setTextViewText(R.id.tvTime, time);

            if (strReceiverId.equalsIgnoreCase(Pref.getValue(getApplicationContext(), "emp_id", null))) {
                remoteViews.setTextViewText(R.id.tvName, strSenderName);
            } else {
                remoteViews.setTextViewText(R.id.tvName, strReceiverName);
            }

            // Below API 26 the message text is the title and the app name is the content text, the
            // reverse of the channel branch above.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setContentText(getString(R.string.app_name))
                            .setContentTitle(message)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setSmallIcon(R.mipmap.app_icon)
                            .setAutoCancel(true)
                            .setSound(notification)
                            .setContent(remoteViews);
            return builder.build();
        }
    }

}
