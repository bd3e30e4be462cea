/*
 * Tests the main screen after a stored login. setUp empties the store, logs in and starts
 * MainNewActivity for each test, and tearDown waits for any progress dialog to finish. One test
 * walks the navigation menu and checks which fragment fills the container or which dialog opens.
 * The other sends a dashboard broadcast for a chat with no room yet and expects a room in Realm
 * and a row on the dashboard.
 */
package com.cynelix.mobchat.activity;

import static com.cynelix.mobchat.TestSupport.startMain;
import static com.cynelix.mobchat.TestSupport.app;
import static com.cynelix.mobchat.TestSupport.awaitProgressDone;
import static com.cynelix.mobchat.TestSupport.clearStore;
import static com.cynelix.mobchat.TestSupport.loginAs;
import static com.cynelix.mobchat.TestSupport.storeRoom;
import static com.cynelix.mobchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.dialogs.PredefinedMsgDialog;
import com.cynelix.mobchat.dialogs.PreviewCreateTicketDialog;
import com.cynelix.mobchat.dialogs.ShareChatAppDialog;
import com.cynelix.mobchat.fragments.FragmentChats;
import com.cynelix.mobchat.fragments.FragmentDashboard;
import com.cynelix.mobchat.fragments.FragmentNoRecentChat;
import com.cynelix.mobchat.model.ChatMasterModel;
import com.cynelix.mobchat.service.SocketBackgroundService;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainNewActivityTest {

    private MainNewActivity activity;

    @Before
    public void setUp() throws Exception {
        // The store is cleared before login and start, so no room left from an earlier test
        // decides which chats fragment appears.
        clearStore();
        loginAs("anna@bluecafe.example", "anna12345", "501");
        activity = startMain();
    }

    @After
    public void tearDown() {
        awaitProgressDone();
    }

    private Fragment shown() {
        // The condition is always true, so this call is made for what waitFor does before it tests
        // the condition, not to wait for a state.
        waitFor(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startsTheServiceShowsTheDashboardAndTheMenuReachesEachSection() {
        // Starting the main screen must start the socket service, and it must be the first service
        // started.
        assertEquals(SocketBackgroundService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(shown() instanceof FragmentDashboard);

        shadowOf(activity).clickMenuItem(R.id.menu_chats);
        // With no chat rooms stored, the chats item shows the empty-state fragment instead of a
        // list.
        assertTrue(shown() instanceof FragmentNoRecentChat);
        // Once one room is stored, the same menu item gives FragmentChats, so the fragment is
        // chosen on each click from what Realm holds.
        storeRoom("1001_1002", "1001", "Anna Smith", "1002", "Ben Jones", null);
        shadowOf(activity).clickMenuItem(R.id.menu_chats);
        assertTrue(shown() instanceof FragmentChats);
        shadowOf(activity).clickMenuItem(R.id.menu_dashboard);
        assertTrue(shown() instanceof FragmentDashboard);

        // These items open dialogs instead of replacing the fragment, so the latest dialog is
        // checked.
        shadowOf(activity).clickMenuItem(R.id.menu_quick_replies);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PredefinedMsgDialog);
        shadowOf(activity).clickMenuItem(R.id.menu_share_app);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareChatAppDialog);
        shadowOf(activity).clickMenuItem(R.id.menu_create_ticket);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PreviewCreateTicketDialog);
        shadowOf(activity).clickMenuItem(R.id.menu_chat_background);
        // The background picker is an alert dialog with a list, not a dialog class of its own, so
        // it is only checked to be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMessageOfANewChatCreatesItsRoomOnTheDashboard() {
        // The broadcast is limited to the app's package and carries the payload under
        // DataToDashboard.
        Intent intent = new Intent(SocketBackgroundService.DASHBOARD_ACTION).setPackage(app().getPackageName());
        // The message goes from Ben (1002) to Anna (1001) in chat 1002_1001; clearStore left no
        // room for that chat.
        intent.putExtra("DataToDashboard", "{\"chatId\":\"1002_1001\",\"sender_id\":\"1002\",\"sender_name\":\"Ben Jones\","
                + "\"receiver_id\":\"1001\",\"receiver_name\":\"Anna Smith\",\"message\":\"hi Anna\",\"type\":0}");
        app().sendBroadcast(intent);
        waitFor(() -> true);

        // The receiver must create the room keyed by the payload's chatId and keep the message
        // text as its last message.
        ChatMasterModel room = Realm.getDefaultInstance().where(ChatMasterModel.class).equalTo("chatId", "1002_1001").findFirst();
        assertNotNull(room);
        assertEquals("hi Anna", room.getLastMessage());
        // The dashboard stays shown and its list gets exactly one row, named after the sender
        // rather than Anna.
        assertTrue(shown() instanceof FragmentDashboard);
        RecyclerView rvChatList = activity.findViewById(R.id.rvChatList);
        waitFor(() -> rvChatList.getChildCount() == 1);
        assertEquals("Ben Jones", ((TextView) rvChatList.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
    }
}
