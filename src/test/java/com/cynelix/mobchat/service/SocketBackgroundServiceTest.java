/*
 * Robolectric tests of SocketBackgroundService: a second socket client relays messages to the
 * service, and the tests check what the service stores in Realm, broadcasts, notifies and starts.
 * Other tests cover the daily purge alarm, the toast shown without a network, what onDestroy
 * releases, and the channel of the Android 8 foreground notification. The service and the other
 * client are kept in fields so tearDown closes both even when an assertion fails midway. Message
 * type 0 is text, 1 is an image and 2 is a file, as the notification texts show.
 */
package com.cynelix.mobchat.service;

import static com.cynelix.mobchat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.model.ChatMasterModel;
import com.cynelix.mobchat.model.MessageModel;
import com.cynelix.mobchat.utils.Utility;
import com.github.nkzawa.socketio.client.Socket;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SocketBackgroundServiceTest {

    private static final String FILE = "https://files.example/menu.pdf";
    private SocketBackgroundService service;
    private Socket other;

    @Before
    public void setUp() throws Exception {
        clearStore();
        loginAs("anna@bluecafe.example", "anna12345", "501");
    }

    @After
    public void tearDown() {
        closeSockets(service, other);
    }

    private static List<ChatMasterModel> rooms() {
        return Realm.getDefaultInstance().where(ChatMasterModel.class).findAll();
    }

    /**
     * Robolectric records every broadcast the app sends, so a count here also counts the
     * broadcasts of earlier relays in the same test.
     */
    private static List<Intent> broadcasts(String action) {
        return shadowOf((Application) app()).getBroadcastIntents().stream()
                .filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    /**
     * String.valueOf turns a notification without text into "null", so such a notification never
     * matches and never throws.
     */
    private static boolean notified(String text) {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    @Test
    public void messagesForThisEmployeeAreStoredAndAnnouncedOthersIgnored() throws Exception {
        storeRoom("1002_1001", "1002", "Ben Jones", "1001", "Anna Smith", null);
        service = startSocketService();
        other = otherClient();
        // This message is addressed to 1004 in room 1002_1004, not to the logged-in employee. It
        // must be neither stored nor broadcast, so only two messages are expected.
        relay(other, service, fromBen(0, "to Cathy").put("receiver_id", "1004").put("receiver_name", "Cathy Brown").put("chatId", "1002_1004"));
        relay(other, service, fromBen(0, "hello"));
        assertFalse(notified("hello")); // the app is in the foreground
        relay(other, service, fromBen(2, "menu").put("fileUrl", FILE));
        waitFor(() -> messages().size() == 2); // stored on the main thread

        assertEquals("hello", messages().get(0).getMessage());
        MessageModel msg = messages().get(1);
        assertEquals("menu", msg.getMessage());
        assertEquals("1002", msg.getSenderId());
        assertEquals("1001", msg.getReceiverId());
        assertEquals(2, msg.getType());
        assertEquals(FILE, msg.getFileUrl());
        assertEquals("1002_1001", msg.getChatId());
        assertEquals(Utility.getSystemDate(), msg.getDate());
        // The room's last message and its type follow the latest stored message, the file.
        assertEquals("menu", rooms().get(0).getLastMessage());
        assertEquals(2, rooms().get(0).getMessageType());
        for (String[] b : new String[][] {{"MY_ACTION", "DataToChatBox"}, {"DASHBOARD_ACTION", "DataToDashboard"}}) {
            // There are two broadcasts per action, one for each stored message, which confirms
            // that the message to Cathy sent none.
            assertEquals(2, broadcasts(b[0]).size());
            assertEquals("1002_1001", new JSONObject(broadcasts(b[0]).get(0).getStringExtra(b[1])).getString("chatId"));
        }
    }

    @Test
    public void inTheBackgroundEachTypeNotifiesAndTheChatHeadStarts() throws Exception {
        RunningAppProcessInfo process = new RunningAppProcessInfo(app().getPackageName(), 1, null);
        // Importance CACHED makes the app count as being in the background, so messages notify
        // instead of staying silent.
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        // Without the overlay permission, no chat head is expected.
        ShadowSettings.setCanDrawOverlays(true);
        service = startSocketService();
        other = otherClient();
        // checked one by one: the notification id is the second, a later one may replace it
        relay(other, service, fromBen(0, "hello"));
        assertTrue(notified("hello"));
        relay(other, service, fromBen(1, "photo").put("imageString", "x"));
        assertTrue(notified("Received an image"));
        relay(other, service, fromBen(2, "menu").put("fileUrl", FILE));
        assertTrue(notified("Received a file"));

        // getNextStartedService takes the earliest start not yet read, so these extras come from
        // the first message, "hello". The user name is the logged-in employee.
        Intent head = shadowOf((Application) app()).getNextStartedService();
        assertEquals(ChatHeadServiceWindow.class.getName(), head.getComponent().getClassName());
        String[][] extras = {{"chatId", "1002_1001"}, {"senderId", "1002"}, {"senderName", "Ben Jones"},
                {"message", "hello"}, {"receiverId", "1001"}, {"userName", "Anna Smith"}};
        for (String[] extra : extras) assertEquals(extra[1], head.getStringExtra(extra[0]));
    }

    private static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        // The date is written as MM/dd/yyyy. For example, daysAgo(10) is the calendar day ten days
        // before today.
        return new SimpleDateFormat("MM/dd/yyyy").format(day.getTime());
    }

    private static ScheduledAlarm dailyAlarm() {
        return shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> a.interval == AlarmManager.INTERVAL_DAY).findFirst().orElse(null);
    }

    @Test
    public void theDailyAlarmPurgesMessagesOf10DaysAndTheRoomsItEmpties() {
        storeRoom("old", "1001", "Anna Smith", "1002", "Ben Jones", null);
        storeRoom("mixed", "1001", "Anna Smith", "1004", "Cathy Brown", null);
        storeMessage("old", "1001", "ten days", daysAgo(10), "a");
        storeMessage("mixed", "1001", "eleven days", daysAgo(11), "b");
        // Messages 10 and 11 days old go, and the 9-day-old one stays, so the cut-off includes day
        // 10. Room "old" then holds no message and is deleted, while "mixed" keeps one.
        storeMessage("mixed", "1004", "nine days", daysAgo(9), "c");
        service = startSocketService();
        waitFor(() -> dailyAlarm() != null);
        shadowOf(app().getSystemService(AlarmManager.class)).fireAlarm(dailyAlarm());
        // The purge does not finish inside fireAlarm. The test waits for the count to drop and
        // then checks that exactly one message is left.
        waitFor(() -> messages().size() < 3);

        assertEquals(1, messages().size());
        assertEquals("nine days", messages().get(0).getMessage());
        assertEquals(1, rooms().size());
        assertEquals("mixed", rooms().get(0).getChatId());
        // Only the emptied room gives a delete broadcast.
        assertEquals(1, broadcasts(SocketBackgroundService.DASHBOARD_ACTION_DELETE).size());
    }

    @Test
    public void withoutNetworkTheStartToastsTheConnectionIssue() {
        // With no active network, starting the service only toasts.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        service = startSocketService();
        assertEquals(app().getString(R.string.network_connection_issue), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyedItLetsGoOfTheSocketTheAlarmReceiverAndItsTimers() {
        service = startSocketService();
        // onDestroy is called directly, so the service still exists for the checks below.
        service.onDestroy();
        waitFor(() -> !service.getSocket().connected());
        assertFalse(service.getSocket().hasListeners("send_message"));
        assertTrue(shadowOf((Application) app()).getRegisteredReceivers().stream().noneMatch(r -> r.intentFilter.hasAction("com.cynelix.mobchat")));
        // Running the main looper two minutes ahead fires any timers still posted. Afterwards only
        // the daily alarm may remain scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms().stream().allMatch(a -> a.interval == AlarmManager.INTERVAL_DAY));
    }

    @Test
    public void onAndroid8TheForegroundNotificationHasItsChannel() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to O only while the service is built, so that the channel branch runs.
        // The finally block restores it for the tests that follow, even if building fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            service = Robolectric.buildService(SocketBackgroundService.class).create().startCommand(0, 0).get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("com.cynelix.mobchat", shadowOf(service).getLastForegroundNotification().getChannelId());
        // Waiting until the socket exists and has its listener means tearDown has a connected
        // socket to close.
        waitFor(() -> service.getSocket() != null && service.getSocket().hasListeners("send_message")); // then tearDown closes it
    }
}
