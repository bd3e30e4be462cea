/*
 * Shared helpers for Robolectric tests that drive the app against the servers the tests reach over
 * HTTP and socket.io. They capture OkHttp's log lines and pump the main looper while waiting for
 * conditions that other threads make true. They log in by calling the login endpoint and writing
 * the preferences the app reads, seed and empty the Realm store, and set up the socket service and
 * a second socket client. A test typically clears the store and logs in, starts the service or
 * opens a screen, relays messages, and closes the sockets at the end so the next test begins with
 * no open connection.
 */
package com.cynelix.mobchat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.cynelix.mobchat.activity.MainNewActivity;
import com.cynelix.mobchat.model.ChatMasterModel;
import com.cynelix.mobchat.model.MessageModel;
import com.cynelix.mobchat.model.PredefinedMsgModel;
import com.cynelix.mobchat.service.SocketBackgroundService;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.Utility;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import io.realm.Realm;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/* Helpers shared by the tests: they run against the stand-in servers (stubs/server) */
public class TestSupport {

    /* OkHttp logs through java.util.logging here: what the app's logging interceptors write */
    private static final Logger OKHTTP = Logger.getLogger("okhttp3.OkHttpClient");
    /**
     * A CopyOnWriteArrayList is used because OkHttp logs from its call threads while the test
     * thread reads and streams the list.
     */
    private static final List<String> OKHTTP_LOG = new CopyOnWriteArrayList<>();

    static {
        // The static block adds the handler once per JVM, so log lines from every later test land
        // in this one list.
        OKHTTP.addHandler(new Handler() {
            public void publish(LogRecord record) { OKHTTP_LOG.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        });
    }

    /* What OkHttp logs from now on */
    public static List<String> okHttpLog() {
        // Clears the shared list and returns it as a live view: lines logged after this call keep
        // appearing in it, which callers rely on when they wait. A second call also empties the
        // list an earlier caller still holds.
        OKHTTP_LOG.clear();
        return OKHTTP_LOG;
    }

    /* Neither OkHttp's log nor the app's own holds any of the values */
    public static void assertNotLogged(List<String> okHttpLog, String... values) {
        for (String value : values) {
            // Checks each value on its own and uses the value as the failure message. A line fails
            // the check if it merely contains the value; it need not equal it.
            assertFalse(value, okHttpLog.stream().anyMatch(line -> line.contains(value))
                    || ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(value)));
        }
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /* Answers from the servers arrive on other threads: run the main looper until the condition holds */
    public static void waitFor(BooleanSupplier condition) {
        // The ceiling is 20000 ms of wall time. Each round idles the main looper for 10 ms of
        // simulated time, checks the condition, then sleeps 20 ms of real time so other threads
        // can deliver. The condition is checked before the deadline, so one that becomes true on
        // the last round still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /* The latest alert that is not a progress dialog, once it shows */
    public static AlertDialog awaitAlert() {
        // The latest dialog is re-read for each check. ProgressDialog extends AlertDialog, so
        // without the instanceof test a loading spinner would end the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /* Server answers must land in their own test: wait until no progress dialog shows */
    public static void awaitProgressDone() {
        waitFor(() -> {
            // Returns true once no shown dialog is a showing ProgressDialog, including when no
            // dialog was ever shown.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /* The main screen as the app opens it, once the dashboard's call to the server has answered */
    public static MainNewActivity startMain() {
        // setup() runs create, start, resume and visible, so the dashboard's request has already
        // been sent before the wait for its progress dialog begins.
        MainNewActivity activity = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        awaitProgressDone();
        return activity;
    }

    /* The session LoginActivity stores for the employee's entry of the given business */
    public static void loginAs(String email, String password, String merchantId) throws Exception {
        // A real HTTP call made on the test thread, with a fixed device_id.
        FormBody body = new FormBody.Builder().add("email", email).add("password", password).add("device_id", "test").build();
        String answer = new OkHttpClient().newCall(new Request.Builder()
                .url("https://api.example/api/v5/employee/login").post(body).build()).execute().body().string();
        // The answer lists one entry per business of the account, and only the entry whose
        // merchantId matches is stored. If none matches, nothing is written; if several match, the
        // last one wins.
        for (int i = 0; i < new JSONObject(answer).getJSONArray("data").length(); i++) {
            JSONObject data = new JSONObject(answer).getJSONArray("data").getJSONObject(i);
            if (data.getString("merchantId").equals(merchantId)) {
                Pref.setValue(app(), "appAuthToken", data.getString("appAuthToken"));
                Pref.setValue(app(), "merchant_id", merchantId);
                // The same id goes under both merchant keys. EmployeeListActivityTest later
                // changes only m_id to steer a single request.
                Pref.setValue(app(), "m_id", merchantId);
                Pref.setValue(app(), "emp_id", data.getString("employeeId"));
                // Stored as the first and last name joined by one space.
                Pref.setValue(app(), "emp_name", data.getString("firstName") + " " + data.getString("lastName"));
                Pref.setValue(app(), "emp_email", data.getString("email"));
                Pref.setValue(app(), "business_name", data.getString("businessName"));
                Pref.setValueboolean(app(), "is_login", true);
            }
        }
    }

    /* The store is one per process: empty it before each test */
    public static void clearStore() {
        // Deletes every room, message and quick reply in one transaction. Other model classes are
        // left as they are.
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(ChatMasterModel.class).findAll().deleteAllFromRealm();
                realm.where(MessageModel.class).findAll().deleteAllFromRealm();
                realm.where(PredefinedMsgModel.class).findAll().deleteAllFromRealm();
            }
        });
    }

    /**
     * Writes a room straight into Realm without going through the app. lastMessage is always
     * "hello", and createdAt and the message type stay unset.
     */
    public static ChatMasterModel storeRoom(String chatId, String senderId, String senderName, String receiverId,
                                            String receiverName, String lastUpdatedAt) {
        ChatMasterModel room = new ChatMasterModel();
        room.setChatId(chatId);
        room.setSenderId(senderId);
        room.setSenderName(senderName);
        room.setReceiverId(receiverId);
        room.setReceiverName(receiverName);
        room.setLastUpdatedAt(lastUpdatedAt);
        room.setLastMessage("hello");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(room);
        realm.commitTransaction();
        return room;
    }

    /**
     * date and createdAt come from the caller, while time is always the clock time of the call.
     */
    public static MessageModel storeMessage(String chatId, String senderId, String message, String date, String createdAt) {
        MessageModel msg = new MessageModel();
        msg.setChatId(chatId);
        msg.setSenderId(senderId);
        msg.setMessage(message);
        msg.setDate(date);
        msg.setTime(Utility.getSystemTimeAMPM());
        msg.setCreatedAt(createdAt);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(msg);
        realm.commitTransaction();
        return msg;
    }

    public static List<MessageModel> messages() {
        // Realm results over the messages of every chat, in no order this query sets. Calling it
        // again after a change reflects that change.
        return Realm.getDefaultInstance().where(MessageModel.class).findAll();
    }

    /* Binds to SocketBackgroundService get this instance */
    public static SocketBackgroundService bind(SocketBackgroundService service) {
        // Registers this instance's binder for the service's component name. An activity that
        // binds to SocketBackgroundService then receives this very binder instead of Robolectric
        // creating another service.
        shadowOf((Application) app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), SocketBackgroundService.class), service.onBind(null));
        return service;
    }

    /* Started, bound, connected and listening (it listens only after connect()) */
    public static SocketBackgroundService startSocketService() {
        // The service is created, given a start command and only then bound. The wait needs both a
        // connected socket and the send_message listener in place.
        SocketBackgroundService service = bind(Robolectric.buildService(SocketBackgroundService.class).create().startCommand(0, 0).get());
        waitFor(() -> service.getSocket() != null && service.getSocket().connected() && service.getSocket().hasListeners("send_message"));
        return service;
    }

    /* A second client, playing Ben Jones */
    public static Socket otherClient() throws Exception {
        IO.Options options = new IO.Options();
        // forceNew makes IO.socket open a separate manager, so this client gets its own connection
        // instead of sharing the service's.
        options.forceNew = true;
        Socket other = IO.socket("https://socket.chatserver.example/", options);
        other.connect();
        waitFor(other::connected);
        return other;
    }

    /* IO.socket gives every service of this JVM one socket: after a test, drop its listeners and close it */
    public static void closeSockets(SocketBackgroundService service, Socket other) {
        // service is null when a test bound only an idle service or none, and other is null unless
        // the test made one; the null check skips both cases. off() removes every listener before
        // disconnecting.
        for (Socket socket : new Socket[] {service == null ? null : service.getSocket(), other}) {
            if (socket != null) {
                socket.off();
                socket.disconnect();
                // Each socket must report disconnected before the method returns, so no connection
                // carries over into the next test.
                waitFor(() -> !socket.connected());
            }
        }
    }

    /* Emits, waits until the service's listener had it (this probe runs next). One at a time: the stand-in's
       polling may hold back a message relayed while writing another */
    public static void relay(Socket from, SocketBackgroundService to, JSONObject message) {
        // An AtomicBoolean is used because the probe runs on socket.io's event thread, not the
        // test thread.
        AtomicBoolean seen = new AtomicBoolean();
        Emitter.Listener probe = args -> seen.set(true);
        to.getSocket().on("send_message", probe);
        from.emit("send_message", message);
        waitFor(seen::get);
        // The probe is removed, so each relay adds and drops its own listener.
        to.getSocket().off("send_message", probe);
    }

    /* A "send_message" from Ben Jones (1002) to Anna Smith (1001) */
    public static JSONObject fromBen(int type, String text) throws Exception {
        // Every field is fixed except type and text. The chatId puts the sender first, and callers
        // add fields such as imageString or fileUrl with put.
        return new JSONObject().put("message", text).put("sender_id", "1002").put("sender_name", "Ben Jones").put("type", type)
                .put("merchant_id", "501").put("receiver_id", "1001").put("receiver_name", "Anna Smith").put("chatId", "1002_1001");
    }
}
