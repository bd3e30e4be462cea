/*
 * Robolectric test of the help screen's continue button. One click must store "1" under help_flag
 * in Pref, start MainNewActivity next and finish the help screen.
 */
package com.cynelix.mobchat.activity;

import static com.cynelix.mobchat.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void continueSetsTheHelpFlagAndOpensMain() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        activity.findViewById(R.id.btnContinue).performClick();
        // LoginActivityTest sets this same value to make a later login skip the help screen.
        assertEquals("1", Pref.getValue(app(), "help_flag", ""));
        assertEquals(MainNewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
