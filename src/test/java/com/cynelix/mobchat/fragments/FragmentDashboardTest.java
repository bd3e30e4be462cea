package com.cynelix.mobchat.fragments;

import static com.cynelix.mobchat.TestSupport.startMain;
import static com.cynelix.mobchat.TestSupport.app;
import static com.cynelix.mobchat.TestSupport.awaitAlert;
import static com.cynelix.mobchat.TestSupport.clearStore;
import static com.cynelix.mobchat.TestSupport.loginAs;
import static com.cynelix.mobchat.TestSupport.storeRoom;
import static com.cynelix.mobchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.activity.ChatBoxActivity;
import com.cynelix.mobchat.activity.EmployeeListActivity;
import com.cynelix.mobchat.activity.MainNewActivity;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks what the dashboard lists for today, the employee strip, and the empty-business message.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentDashboardTest {

    @Before
    public void setUp() throws Exception {
        clearStore();
        loginAs("anna@bluecafe.example", "anna12345", "501");
    }

    @Test
    public void showsTodaysChatsAndActiveEmployeesAndOpensThem() {
        // 86400000 ms is 24 hours. The pattern must match Utility.getCurrentTimeStamp for the
        // dashboard to compare the two.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa").format(new Date(System.currentTimeMillis() - 86400000L));
        storeRoom("1002_1001", "1002", "Ben Jones", "1001", "Anna Smith", Utility.getCurrentTimeStamp());
        storeRoom("1001_1004", "1001", "Anna Smith", "1004", "Cathy Brown", yesterday);
        // This room is today's but does not include 1001, so the chat list shows only 1002_1001.
        storeRoom("1002_1004", "1002", "Ben Jones", "1004", "Cathy Brown", Utility.getCurrentTimeStamp());
        MainNewActivity activity = startMain();
        RecyclerView rvChatList = activity.findViewById(R.id.rvChatList);
        RecyclerView rvUserList = activity.findViewById(R.id.rvUserList);
        waitFor(() -> rvUserList.getChildCount() == 3 && rvChatList.getChildCount() == 1);
        assertEquals("Ben Jones", ((TextView) rvChatList.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        rvChatList.getChildAt(0).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatBoxActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1002_1001", chat.getStringExtra("chatId"));
        // senderId is the logged-in 1001 even though the room's sender is 1002: the intent is
        // built from the user's side.
        assertEquals("1001", chat.getStringExtra("senderId"));
        assertEquals("1002", chat.getStringExtra("receiverId"));
        assertEquals("Ben Jones", chat.getStringExtra("toolbarTitile"));

        // The strip shows only the first name. The intent below carries the full name.
        assertEquals("Cathy", ((TextView) rvUserList.getChildAt(2).findViewById(R.id.tvProfilUserName)).getText().toString());
        rvUserList.getChildAt(2).performClick();
        Intent employee = shadowOf(activity).getNextStartedActivity();
        assertEquals("1004", employee.getStringExtra("receiverId"));
        assertEquals("Cathy Brown", employee.getStringExtra("userName"));

        activity.findViewById(R.id.frmAddEmployee).performClick();
        assertEquals(EmployeeListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBusinessWithoutEmployeesSaysSo() {
        // m_id 504 is a business whose employee list comes back empty. The activity is built
        // afterwards so it starts with that value.
        Pref.setValue(app(), "m_id", "504");
        Robolectric.buildActivity(MainNewActivity.class).setup();
        assertEquals("Employee list is empty. Please add employee under Manage Employees.",
                shadowOf(awaitAlert()).getMessage().toString());
    }
}
