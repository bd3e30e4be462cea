/*
 * Checks the create-ticket dialog opened from the main menu before each test. Its WebView must
 * load a bundled HTML form chosen by orientation, and the close icon must dismiss the dialog.
 * loadedForm takes the URL the WebView last loaded, opens that file from the app's assets, checks
 * it before returning the URL.
 */
package com.cynelix.mobchat.dialogs;

import static com.cynelix.mobchat.TestSupport.startMain;
import static com.cynelix.mobchat.TestSupport.loginAs;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.activity.MainNewActivity;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreviewCreateTicketDialogTest {

    private MainNewActivity activity;
    private Dialog dialog;

    @Before
    public void openFromTheMenu() throws Exception {
        loginAs("anna@bluecafe.example", "anna12345", "501");
        activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_create_ticket);
        dialog = ShadowDialog.getLatestDialog();
    }

    /* The page the WebView loaded, once its asset is checked to be a form posting to the portal */
    private String loadedForm() throws Exception {
        String url = shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl();
        try (InputStream page = activity.getAssets().open(url.replace("file:///android_asset/", ""))) {
            // The page is read whole as UTF-8 and must contain this exact tag, attribute order and
            // quotes included.
            assertTrue(new String(page.readAllBytes(), UTF_8).contains("<form method=\"post\" action=\"https://universal.portal.example/\">"));
        }
        return url;
    }

    @Test
    public void portraitLoadsThePortraitFormAndCloseDismisses() throws Exception {
        assertEquals("file:///android_asset/html/create_ticket_port.html", loadedForm());
        dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeLoadsTheWideForm() throws Exception {
        assertEquals("file:///android_asset/html/create_ticket.html", loadedForm());
    }
}
