/*
 * Tests the chats list reached from the main menu. Rooms and messages are written to the store
 * before the screen starts. The tests check that a row tap opens ChatBoxActivity with the room's
 * extras and that a confirmed long press deletes a room and its history. When no room remains, the
 * screen must fall back to FragmentNoRecentChat, and its empty state must offer adding people and
 * scheduling a training.
 */
package com.cynelix.mobchat.fragments;

import static com.cynelix.mobchat.TestSupport.startMain;
import static com.cynelix.mobchat.TestSupport.awaitAlert;
import static com.cynelix.mobchat.TestSupport.clearStore;
import static com.cynelix.mobchat.TestSupport.loginAs;
import static com.cynelix.mobchat.TestSupport.storeMessage;
import static com.cynelix.mobchat.TestSupport.storeRoom;
import static com.cynelix.mobchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.activity.ChatBoxActivity;
import com.cynelix.mobchat.activity.EmployeeListActivity;
import com.cynelix.mobchat.activity.MainNewActivity;
import com.cynelix.mobchat.dialogs.ScheduleTraining;
import com.cynelix.mobchat.utils.RealmController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentChatsTest {

    private MainNewActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clearing before login keeps the second test's screen empty, so it shows the no-chat
        // fragment.
        clearStore();
        loginAs("anna@bluecafe.example", "anna12345", "501");
    }

    private void openChats() {
        activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_chats);
        waitFor(() -> true);
    }

    @Test
    public void listsTheChatsOpensThemAndDeletesAfterConfirm() {
        storeRoom("1001_1002", "1001", "Anna Smith", "1002", "Ben Jones", null);
        // In this room Anna is the receiver, yet the tap below expects receiverId 1004 and title
        // Cathy Brown, so the extras name the other party rather than the stored receiver.
        storeRoom("1004_1001", "1004", "Cathy Brown", "1001", "Anna Smith", null);
        storeMessage("1001_1002", "1001", "hi Ben", "01/01/2030", "c1");
        openChats();
        RecyclerView rv = activity.findViewById(R.id.rvChatList);
        // The checks below rely on row 0 being 1001_1002 and row 1 being 1004_1001.
        waitFor(() -> rv.getChildCount() == 2);

        rv.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatBoxActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1004_1001", intent.getStringExtra("chatId"));
        assertEquals("1004", intent.getStringExtra("receiverId"));
        assertEquals("Cathy Brown", intent.getStringExtra("toolbarTitile"));

        // A long press asks for confirmation, and only the positive button deletes.
        rv.getChildAt(0).performLongClick();
        awaitAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rv.getChildCount() == 1);
        // Deleting 1001_1002 must remove the room and its stored message and leave the other room.
        assertEquals(1, RealmController.with(activity).getChatMasterList().size());
        assertEquals(0, RealmController.with(activity).getChatHistory("1001_1002").size());

        // Deleting the last room must replace the list with the empty-state fragment rather than
        // leave an empty list.
        rv.getChildAt(0).performLongClick();
        awaitAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(0, RealmController.with(activity).getChatMasterList().size());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentNoRecentChat);
    }

    @Test
    public void withNoChatItOffersAddingPeopleAndATraining() {
        openChats();
        // The add-people link must open the employee list, and the schedule link must open the
        // training dialog.
        activity.findViewById(R.id.tvAddPeople).performClick();
        assertEquals(EmployeeListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tvSchedule).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScheduleTraining);
    }
}
