/*
 * Robolectric tests of EmployeeListActivity. They cover loading the business's employees,
 * filtering by the search box, opening a chat from a row and closing the screen. They also check
 * that an answer arriving after the screen has finished raises no alert, and that alerts appear
 * when the merchant id or the network is missing. The first two tests log in over HTTP first; the
 * last runs without a login, so m_id is unset when it starts.
 */
package com.cynelix.mobchat.activity;

import static com.cynelix.mobchat.TestSupport.app;
import static com.cynelix.mobchat.TestSupport.assertNotLogged;
import static com.cynelix.mobchat.TestSupport.loginAs;
import static com.cynelix.mobchat.TestSupport.okHttpLog;
import static com.cynelix.mobchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.utils.Pref;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EmployeeListActivityTest {

    @Test
    public void listsTheBusinessSearchesByNamePrefixAndOpensTheChat() throws Exception {
        loginAs("anna@bluecafe.example", "anna12345", "501");
        // The log is taken before the activity starts, so it captures both the request and its
        // answer.
        List<String> log = okHttpLog();
        EmployeeListActivity activity = Robolectric.buildActivity(EmployeeListActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvEmployeeList);
        EditText search = activity.findViewById(R.id.edtSearch);
        // Four employees come back for merchant 501.
        waitFor(() -> rv.getChildCount() == 4);
        // Neither the auth token nor an employee's email may appear in OkHttp's log or the app's
        // own log.
        assertNotLogged(log, Pref.getValue(app(), "appAuthToken", ""), "ben@bluecafe.example");

        // Upper- and lower-case queries both match. The "br" query finding the row named Brown
        // shows that the start of a last name counts too.
        search.setText("CA");
        waitFor(() -> rv.getChildCount() == 2);
        search.setText("br");
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals("Cathy Brown", ((TextView) rv.getChildAt(0).findViewById(R.id.tvEmpName)).getText().toString());
        // With no match, the list hides and the no-data view shows at once, with no wait needed.
        search.setText("zz");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvViewNodata).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
        search.setText("");
        // Clearing the query brings back all four rows.
        waitFor(() -> rv.getVisibility() == View.VISIBLE && rv.getChildCount() == 4);

        // Row 1 is employee 1002, whose id and name reach ChatBoxActivity as receiverId and
        // userName.
        rv.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatBoxActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1002", intent.getStringExtra("receiverId"));
        assertEquals("Ben Jones", intent.getStringExtra("userName"));

        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAnswerAfterTheScreenClosedShowsNoAlert() throws Exception {
        loginAs("anna@bluecafe.example", "anna12345", "501");
        // Only m_id changes. For 504 the server answers that no employee was found, which would
        // raise an alert if the screen were still open.
        Pref.setValue(app(), "m_id", "504"); // answered "Employee not found"
        List<String> log = okHttpLog();
        // Only create() runs, and finish() is called while the request is still in flight.
        Robolectric.buildActivity(EmployeeListActivity.class).create().get().finish(); // before its answer
        // Waits until OkHttp logs a 200 response line from the chat API.
        waitFor(() -> log.stream().anyMatch(line -> line.startsWith("<-- 200 OK https://chat-api.example/")));
        Thread.sleep(300); // the answer reaches the main thread
        shadowOf(Looper.getMainLooper()).idle();
        // The latest alert is still the progress dialog, so the late answer raised no alert of its
        // own.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void withoutMerchantIdOrNetworkItSaysSo() {
        Robolectric.buildActivity(EmployeeListActivity.class).setup();
        // With no m_id stored, the first open alerts about the merchant id.
        assertEquals("Merchant id is not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Pref.setValue(app(), "m_id", "501");
        // Clearing the active network info makes the connectivity check fail on the second open.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(EmployeeListActivity.class).setup();
        assertEquals("Internet is not connected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
