/*
 * Robolectric tests of the login screen. Most of them go through login, which builds a fresh
 * LoginActivity, fills email and password and clicks login. The main test covers a login that
 * answers with two businesses: the business picked in a list dialog is stored in Pref, and the
 * next screen is HelpActivity, or MainNewActivity once help_flag is "1". The other tests check
 * that local field validation shows errors and posts nothing, and that server error texts appear
 * in an alert for a wrong password and for forgot-password. Expected ids, names and messages are
 * what the server answers for these credentials.
 */
package com.cynelix.mobchat.activity;

import static com.cynelix.mobchat.TestSupport.app;
import static com.cynelix.mobchat.TestSupport.awaitAlert;
import static com.cynelix.mobchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.utils.Pref;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Each call builds a new activity, so tests that call it several times read errors and started
     * activities from the returned instance, not from the first one.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void loginListsBusinessesStoresTheChoiceAndOpensHelpFirstThenMain() {
        LoginActivity activity = login("anna@bluecafe.example", "anna12345");
        // The business list arrives in an alert dialog only after the login post answers.
        AlertDialog dialog = awaitAlert();
        // one dialog for both businesses, besides the progress dialog
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        RecyclerView rv = dialog.findViewById(R.id.rvBusinessList);
        waitFor(() -> rv.getChildCount() == 2);
        // Row index 1 is the second business. Choosing it through the radio button inside the row
        // must store that business's ids (m_id 502) rather than the first row's.
        rv.getChildAt(1).findViewById(R.id.rd_button).performClick();
        dialog.findViewById(R.id.btnOk).performClick();

        assertEquals("502", Pref.getValue(app(), "m_id", ""));
        assertEquals("2001", Pref.getValue(app(), "emp_id", ""));
        assertEquals("Green Market", Pref.getValue(app(), "business_name", ""));
        assertEquals("Anna Smith", Pref.getValue(app(), "emp_name", ""));
        assertTrue(Pref.getValueboolean(app(), "is_login", false));
        // help_flag is not set yet, so the first screen after this login is HelpActivity.
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Marking help as seen changes where the same login leads: the second login below must go
        // straight to MainNewActivity.
        Pref.setValue(app(), "help_flag", "1");
        activity = login("anna@bluecafe.example", "anna12345");
        // Only the destination matters here, so the business dialog is confirmed without tapping a
        // row.
        awaitAlert().findViewById(R.id.btnOk).performClick();
        assertEquals(MainNewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fieldChecksShowTheirErrors() {
        // Both layouts are asserted after one click, so validation reports every empty field
        // rather than stopping at the first.
        LoginActivity activity = login("", "");
        TextInputLayout email = activity.findViewById(R.id.input_layout_email);
        TextInputLayout password = activity.findViewById(R.id.input_layout_password);
        assertEquals(activity.getString(R.string.enter_email), email.getError());
        assertEquals(activity.getString(R.string.enter_password), password.getError());

        // A filled but malformed email gets the valid-email error instead of the enter-email one.
        activity = login("not-an-email", "anna12345");
        assertEquals(activity.getString(R.string.enter_valid_email), ((TextInputLayout) activity.findViewById(R.id.input_layout_email)).getError());

        // "short" has five characters and is rejected by the length check. The email is valid, so
        // only the password layout is asserted.
        activity = login("anna@bluecafe.example", "short");
        assertEquals(activity.getString(R.string.enter_length_password), ((TextInputLayout) activity.findViewById(R.id.input_layout_password)).getError());
        assertEquals(0, ShadowAlertDialog.getShownDialogs().size()); // nothing posted
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // Same email with a wrong password; the alert shows the server's text word for word, not a
        // local string.
        login("anna@bluecafe.example", "wrongpass1");
        assertEquals("Invalid email or password", shadowOf(awaitAlert()).getMessage().toString());
    }

    @Test
    public void forgotPasswordPostsTheEmail() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtEmail)).setText("nobody@nowhere.example");
        // Forgot-password sends the email already typed, with no password, and shows the server's
        // reply in an alert.
        activity.findViewById(R.id.tvForgotPwd).performClick();
        assertEquals("Email not found", shadowOf(awaitAlert()).getMessage().toString());
    }
}
