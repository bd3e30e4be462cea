package com.cynelix.mobchat.activity;

import static com.cynelix.mobchat.TestSupport.app;
import static com.cynelix.mobchat.TestSupport.loginAs;
import static com.cynelix.mobchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.utils.Pref;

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
        EmployeeListActivity activity = Robolectric.buildActivity(EmployeeListActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvEmployeeList);
        EditText search = activity.findViewById(R.id.edtSearch);
        // Business 501 has four employees.
        waitFor(() -> rv.getChildCount() == 4);

        // Matching ignores case: "CA" keeps two rows, and "br" keeps only the one whose last name
        // starts with it.
        search.setText("CA");
        waitFor(() -> rv.getChildCount() == 2);
        search.setText("br");
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals("Cathy Brown", ((TextView) rv.getChildAt(0).findViewById(R.id.tvEmpName)).getText().toString());
        search.setText("zz");
        // With no match, the no-data text shows and the list hides.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvViewNodata).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
        search.setText("");
        waitFor(() -> rv.getVisibility() == View.VISIBLE && rv.getChildCount() == 4);

        // The second row is employee 1002.
        rv.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatBoxActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1002", intent.getStringExtra("receiverId"));
        assertEquals("Ben Jones", intent.getStringExtra("userName"));

        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutMerchantIdOrNetworkItSaysSo() {
        // With no m_id stored the merchant check fails first; m_id is then set so the network
        // check is reached.
        Robolectric.buildActivity(EmployeeListActivity.class).setup();
        assertEquals("Merchant id is not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Pref.setValue(app(), "m_id", "501");
        // A null active network counts as no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(EmployeeListActivity.class).setup();
        assertEquals("Internet is not connected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
