/*
 * Robolectric tests of ChatBoxActivity. They cover storing a room on open, sending text through
 * the socket service and seeing it as the employee's own row, and showing received image and file
 * rows. They also cover quick replies, deleting a message, selection on a file row, the background
 * colour, and the error shown when the socket is disconnected. Each test starts with an empty
 * store and employee 1001 of merchant 501 logged in, and closes any sockets at the end. Tests that
 * need no live connection bind an idle service that was created but never started.
 */
package com.cynelix.mobchat.activity;

import static com.cynelix.mobchat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.adapter.ChatBoxAdapter;
import com.cynelix.mobchat.model.ChatMasterModel;
import com.cynelix.mobchat.model.MessageModel;
import com.cynelix.mobchat.model.PredefinedMsgModel;
import com.cynelix.mobchat.service.SocketBackgroundService;
import com.cynelix.mobchat.utils.Pref;
import com.github.nkzawa.socketio.client.Socket;

import io.realm.Realm;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatBoxActivityTest {

    /**
     * Stays null in tests that bind only an idle service, and closeSockets skips a null service.
     */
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

    /* as EmployeeListActivity opens it, unless extras are given */
    private static ChatBoxActivity open(String... extras) {
        // By default only receiver 1002 and a userName are set. Extras must come as key, value
        // pairs, and a later pair with the same key replaces the default.
        Intent intent = new Intent(app(), ChatBoxActivity.class).putExtra("receiverId", "1002").putExtra("userName", "Ben Jones");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(ChatBoxActivity.class, intent).setup().get();
    }

    private static void bindIdleService() {
        // Only create() runs here, never a start command, so there is no connected socket to wait
        // for.
        bind(Robolectric.buildService(SocketBackgroundService.class).create().get());
    }

    private static RecyclerView rows(ChatBoxActivity activity, int count) {
        RecyclerView rv = activity.findViewById(R.id.rvChat);
        // Waits instead of asserting at once, because rows are laid out as the main looper runs,
        // and waitFor idles that looper.
        waitFor(() -> rv.getChildCount() == count);
        return rv;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static EditText box(ChatBoxActivity activity) {
        return activity.findViewById(R.id.edtMessage);
    }

    private static void send(ChatBoxActivity activity, String text) {
        box(activity).setText(text);
        activity.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void newChatStoresItsRoomAndASentTextComesBackAsOwnRow() {
        service = startSocketService();
        ChatBoxActivity activity = open();
        ChatMasterModel room = Realm.getDefaultInstance().where(ChatMasterModel.class).findFirst();
        // Opening without a chatId makes the activity store a room. The test checks only that the
        // id contains both employee ids, not their order.
        assertTrue(room.getChatId().contains("1001") && room.getChatId().contains("1002"));
        assertEquals("1002", room.getReceiverId());
        assertEquals("Ben Jones", room.getReceiverName());

        send(activity, "  "); // nothing sent: it would come back first
        send(activity, "Hi Ben");
        // Waiting for exactly one row also shows that the blank text above added no row.
        View row = rows(activity, 1).getChildAt(0);
        // llSenderParent marks a row as sent by the logged-in employee.
        assertNotNull(row.findViewById(R.id.llSenderParent));
        assertEquals("Hi Ben", text(row, R.id.tvMessage));
        // A sent text clears the box; compare the last test, where a failed send keeps the text.
        assertEquals("", box(activity).getText().toString());
        assertEquals(1, messages().size());
        assertEquals(room.getChatId(), messages().get(0).getChatId());
        assertEquals("1001", messages().get(0).getSenderId());
    }

    @Test
    public void receivedImageAndFileShowAsTheirRowsAndTheFileOpens() throws Exception {
        service = startSocketService();
        other = otherClient();
        // as the notification opens it: Ben is the sender
        ChatBoxActivity activity = open("chatId", "1002_1001", "senderId", "1002", "senderName", "Ben Jones",
                "receiverId", "1001", "userName", "Anna Smith");
        assertEquals("Ben Jones", activity.getSupportActionBar().getTitle());
        // Type 1 carries an imageString and type 2 a fileUrl. They are relayed one at a time so
        // each is handled before the next one is emitted.
        relay(other, service, fromBen(1, "photo").put("imageString", "data:image/gif;base64,R0lGODlhAQABAAAAACw="));
        relay(other, service, fromBen(2, "menu").put("fileUrl", "https://files.example/menu.pdf"));
        RecyclerView rv = rows(activity, 2);
        assertNotNull(rv.getChildAt(0).findViewById(R.id.llReceiverImage));
        assertNotNull(rv.getChildAt(1).findViewById(R.id.llReceiverFile));

        // Clicking a received file row starts an ACTION_VIEW intent on that row's fileUrl.
        rv.getChildAt(1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://files.example/menu.pdf", view.getDataString());
    }

    @Test
    public void greetingsListTheQuickRepliesAndATapFillsTheBox() {
        // The quick replies are seeded straight into Realm before the screen opens.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            for (String title : new String[] {"Good morning", "On my way"}) {
                PredefinedMsgModel msg = new PredefinedMsgModel();
                msg.setTitle(title);
                realm.copyToRealm(msg);
            }
        });
        bindIdleService();
        ChatBoxActivity activity = open();
        activity.findViewById(R.id.btnGreetings).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the RecyclerView itself, and its children appear only after the
        // looper runs.
        RecyclerView list = (RecyclerView) shadowOf(dialog).getView();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Good morning", text(list.getChildAt(0), R.id.tvGreetings));

        list.getChildAt(1).performClick();
        // A tap fills the message box without sending anything and dismisses the dialog.
        assertEquals("On my way", box(activity).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void longPressThenDeleteRemovesTheMessage() {
        // the pair's room, stored the other way round, is found
        storeRoom("room-ab", "1002", "Ben Jones", "1001", "Anna Smith", null);
        // Both messages belong to room-ab, with "first" expected as row 0.
        storeMessage("room-ab", "1001", "first", "01/01/2026", "2026-01-01 10:00:01 AM");
        storeMessage("room-ab", "1002", "second", "01/01/2026", "2026-01-01 10:00:02 AM");
        bindIdleService();
        ChatBoxActivity activity = open();
        // Still exactly one room, so the activity reused the stored room rather than creating its
        // own.
        assertEquals(1, Realm.getDefaultInstance().where(ChatMasterModel.class).findAll().size());

        rows(activity, 2).getChildAt(0).performLongClick();
        // The delete goes through the action-mode menu item that the long press opened.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals(1, messages().size());
        assertEquals("second", messages().get(0).getMessage());
        // rows waits until the list shrinks from two rows to one.
        assertEquals("second", text(rows(activity, 1).getChildAt(0), R.id.tvMessage));
    }

    @Test
    public void aFileRowsLongPressSelectsWithoutOpeningAndTheSelectionOutlivesARebind() {
        storeRoom("room-ab", "1001", "Anna Smith", "1002", "Ben Jones", null);
        MessageModel file = storeMessage("room-ab", "1002", "menu", "01/01/2026", "2026-01-01 10:00:01 AM");
        // Type 2 marks a file message.
        file.setType(2);
        file.setFileUrl("https://files.example/menu.pdf");
        bindIdleService();
        ChatBoxActivity activity = open();
        RecyclerView rv = rows(activity, 1);
        // A down and up pair with one second of simulated time between them makes a long press
        // rather than a click. Both events share the same down time, so the up event belongs to
        // the same gesture.
        long down = SystemClock.uptimeMillis();
        rv.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rv.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No activity was started, so the long press did not also open the file.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ChatBoxAdapter adapter = (ChatBoxAdapter) rv.getAdapter();
        assertEquals(1, adapter.selectedMsgList.size());

        // Rebinding must keep the selection. The long press after it toggles the same message off,
        // which leaves the selection empty.
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the row is bound again
        rv.getChildAt(0).performLongClick();
        assertTrue(adapter.selectedMsgList.isEmpty());
    }

    @Test
    public void theChosenBackgroundColourIsUsed() {
        // bg_color is set before the activity is created, so the activity reads this value when it
        // builds its layout.
        Pref.setValue(app(), "bg_color", "#FF5722");
        bindIdleService();
        ColorDrawable bg = (ColorDrawable) open().findViewById(R.id.llChatParent).getBackground();
        assertEquals(Color.parseColor("#FF5722"), bg.getColor());
    }

    @Test
    public void withoutAConnectedSocketSendShowsTheErrorAndKeepsTheText() {
        service = startSocketService();
        // The service keeps its socket but that socket is no longer connected, and the activity
        // binds to this service.
        service.getSocket().disconnect();
        waitFor(() -> !service.getSocket().connected());
        ChatBoxActivity activity = open();
        send(activity, "Hi Ben");
        // The toast shows chat_server_error, and the text stays in the box for another try.
        assertEquals(activity.getString(R.string.chat_server_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Hi Ben", box(activity).getText().toString());
    }
}
