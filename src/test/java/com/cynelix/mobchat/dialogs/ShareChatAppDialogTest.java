/*
 * Tests the share-app dialog, which is opened from the main menu before each test. field types
 * into an EditText and returns it so its error can be read, and click presses a view by id. One
 * test shares by email and expects the server's reply in an alert with the share dialog gone. The
 * other walks the checks made before posting: a toast when no option is ticked, then field errors
 * for the email and SMS options.
 */
package com.cynelix.mobchat.dialogs;

import static com.cynelix.mobchat.TestSupport.startMain;
import static com.cynelix.mobchat.TestSupport.awaitAlert;
import static com.cynelix.mobchat.TestSupport.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.activity.MainNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareChatAppDialogTest {

    private Dialog dialog;

    @Before
    public void openFromTheMenu() throws Exception {
        loginAs("anna@bluecafe.example", "anna12345", "501");
        MainNewActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_share_app);
        dialog = ShadowDialog.getLatestDialog();
    }

    private EditText field(int id, String text) {
        EditText field = dialog.findViewById(id);
        field.setText(text);
        return field;
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void shareByEmailShowsTheServersMessage() {
        // Ticking the email box makes name and email required.
        click(R.id.cbEmail);
        field(R.id.edtName, "Ben Jones");
        field(R.id.edtEmail, "ben@bluecafe.example");
        click(R.id.btnShare);
        assertEquals("Chat app shared with Ben Jones at ben@bluecafe.example", shadowOf(awaitAlert()).getMessage().toString());
        // The share dialog must close once the share goes through.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachBoxChecksItsFields() {
        click(R.id.btnShare);
        // With neither box ticked, the check fails with a toast rather than a field error.
        assertEquals("Please select atleast one option to receive chat app", ShadowToast.getTextOfLatestToast());

        click(R.id.cbEmail);
        click(R.id.btnShare);
        assertEquals("Please enter Name", ((EditText) dialog.findViewById(R.id.edtName)).getError());
        field(R.id.edtName, "Ben Jones");
        // "ben@" has no domain, so it passes the empty check and fails the format check.
        EditText email = field(R.id.edtEmail, "ben@");
        click(R.id.btnShare);
        assertEquals("Please enter valid email.", email.getError());

        // cbEmail is clicked again to untick it, which leaves SMS as the only ticked option.
        click(R.id.cbEmail);
        click(R.id.cbSMS);
        click(R.id.btnShare);
        assertEquals("Please enter country code", ((EditText) dialog.findViewById(R.id.et_code)).getError());
        field(R.id.et_code, "+1");
        // "5550123" has seven characters, one short of the eight the length check allows.
        EditText phone = field(R.id.edtPhone, "5550123");
        click(R.id.btnShare);
        assertEquals("Phone Number length should be between 8 to 13 characters", phone.getError());
        assertSame(dialog, ShadowDialog.getLatestDialog()); // nothing posted
    }
}
