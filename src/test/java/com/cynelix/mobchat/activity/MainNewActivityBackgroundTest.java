/*
 * Checks the chat background picker opened from the main menu. Its list must show one swatch per
 * entry of the bg_colors array, each painted with that entry's colour. Tapping a swatch must save
 * that colour string in Pref under bg_color.
 */
package com.cynelix.mobchat.activity;

import static com.cynelix.mobchat.TestSupport.startMain;
import static com.cynelix.mobchat.TestSupport.app;
import static com.cynelix.mobchat.TestSupport.loginAs;
import static com.cynelix.mobchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.utils.Pref;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainNewActivityBackgroundTest {

    @Test
    public void chatBackgroundListsTheColoursAndKeepsTheTappedOne() throws Exception {
        loginAs("anna@bluecafe.example", "anna12345", "501");
        // bg_color is set before the activity starts, so the value read after the tap shows the
        // tap overwrote an existing choice.
        Pref.setValue(app(), "bg_color", "#E8F5E9");
        MainNewActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_chat_background);
        // The picker's alert dialog uses the RecyclerView itself as its view, so the view is cast
        // directly.
        RecyclerView rv = (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String[] colours = activity.getResources().getStringArray(R.array.bg_colors);
        waitFor(() -> rv.getChildCount() == colours.length);
        for (int i = 0; i < colours.length; i++) {
            ColorDrawable swatch = (ColorDrawable) rv.findViewHolderForAdapterPosition(i).itemView.getBackground();
            assertEquals(Color.parseColor(colours[i]), swatch.getColor());
        }

        // the first colour too, after another was chosen
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Advancing the main looper 250 ms lets any delayed task the click posted run before Pref
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(colours[0], Pref.getValue(activity, "bg_color", ""));
    }
}
