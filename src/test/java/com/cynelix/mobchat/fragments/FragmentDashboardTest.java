/*
 * Robolectric tests of the dashboard that MainNewActivity shows after login: today's chats of the
 * logged-in employee, the business's employee list, the screens each row opens, and the replies to
 * a business without employees. Each test starts from a cleared store and a fresh login, then
 * stores rooms or changes the merchant id before the activity starts.
 */
package com.cynelix.mobchat.fragments;

import static com.cynelix.mobchat.TestSupport.startMain;
import static com.cynelix.mobchat.TestSupport.app;
import static com.cynelix.mobchat.TestSupport.assertNotLogged;
import static com.cynelix.mobchat.TestSupport.awaitAlert;
import static com.cynelix.mobchat.TestSupport.awaitProgressDone;
import static com.cynelix.mobchat.TestSupport.clearStore;
import static com.cynelix.mobchat.TestSupport.loginAs;
import static com.cynelix.mobchat.TestSupport.okHttpLog;
import static com.cynelix.mobchat.TestSupport.storeRoom;
import static com.cynelix.mobchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.activity.ChatBoxActivity;
import com.cynelix.mobchat.activity.EmployeeListActivity;
import com.cynelix.mobchat.activity.MainNewActivity;
import com.cynelix.mobchat.adapter.EmployeeRecentListAdapter;
import com.cynelix.mobchat.responsemodel.GetEmployeeResponseV5;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.Utility;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentDashboardTest {

    @Before
    public void setUp() throws Exception {
        clearStore();
        loginAs("anna@bluecafe.example", "anna12345", "501");
    }

    @Test
    public void showsTodaysChatsAndActiveEmployeesAndOpensThem() {
        // 86400000 ms is 24 hours, giving a timestamp from the day before in the pattern written
        // here, 12-hour with AM/PM.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa").format(new Date(System.currentTimeMillis() - 86400000L));
        storeRoom("1002_1001", "1002", "Ben Jones", "1001", "Anna Smith", Utility.getCurrentTimeStamp());
        storeRoom("1001_1004", "1001", "Anna Smith", "1004", "Cathy Brown", yesterday);
        // Only the first room is both from today and includes employee 1001. The second is from
        // yesterday and the third is between 1002 and 1004, so the chat list waits for exactly one
        // row.
        storeRoom("1002_1004", "1002", "Ben Jones", "1004", "Cathy Brown", Utility.getCurrentTimeStamp());
        List<String> log = okHttpLog();
        MainNewActivity activity = startMain();
        RecyclerView rvChatList = activity.findViewById(R.id.rvChatList);
        RecyclerView rvUserList = activity.findViewById(R.id.rvUserList);
        waitFor(() -> rvUserList.getChildCount() == 3 && rvChatList.getChildCount() == 1);
        // The auth token and another employee's email must not appear in the logged traffic.
        assertNotLogged(log, Pref.getValue(app(), "appAuthToken", ""), "cathy@bluecafe.example");
        assertEquals("Ben Jones", ((TextView) rvChatList.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        rvChatList.getChildAt(0).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatBoxActivity.class.getName(), chat.getComponent().getClassName());
        // The room was stored with 1002 first, yet the intent names the logged-in 1001 as sender
        // and Ben as receiver.
        assertEquals("1002_1001", chat.getStringExtra("chatId"));
        assertEquals("1001", chat.getStringExtra("senderId"));
        assertEquals("1002", chat.getStringExtra("receiverId"));
        assertEquals("Ben Jones", chat.getStringExtra("toolbarTitile"));

        // The employee row shows only the first name, and index 2 is the third employee the server
        // listed.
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
        // Merchant 504 has no employees, and the server answers "Employee not found" for it. The
        // alert checked below is the app's own wording for that answer.
        Pref.setValue(app(), "m_id", "504");
        Robolectric.buildActivity(MainNewActivity.class).setup();
        assertEquals("Employee list is empty. Please add employee under Manage Employees.",
                shadowOf(awaitAlert()).getMessage().toString());
    }

    @Test
    public void leftBeforeTheEmployeesAnswerItLetsGoOfItsProgressAndShowsNothing() {
        Pref.setValue(app(), "m_id", "504"); // answered "Employee not found"
        // The activity is only created and started, not resumed, and the chats tab is chosen while
        // the employee request is still out.
        MainNewActivity activity = Robolectric.buildActivity(MainNewActivity.class).create().start().get();
        shadowOf(activity).clickMenuItem(R.id.menu_chats); // as soon as the dashboard asked
        awaitProgressDone();
        // After the answer, the latest dialog is still the progress dialog, so no alert was shown
        // for the employees reply.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void anEmployeeWithoutFirstNameShowsWithoutInitial() {
        GetEmployeeResponseV5.DataBean employee = new Gson().fromJson(
                "{\"employee_id\":\"1005\",\"first_name\":\"\",\"last_name\":\"Lee\",\"is_active\":\"1\"}", GetEmployeeResponseV5.DataBean.class);
        EmployeeRecentListAdapter adapter = new EmployeeRecentListAdapter(Collections.singletonList(employee));
        // The FrameLayout only serves as the parent for inflating the row, and 0 is the view type.
        EmployeeRecentListAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
        adapter.onBindViewHolder(holder, 0);
        // An empty first name yields an empty initial in the row.
        assertEquals("", holder.tvProfile.getText().toString());
    }
}
