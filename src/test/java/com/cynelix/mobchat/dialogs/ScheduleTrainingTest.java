/*
 * Robolectric tests for the training-booking dialog opened from the empty chats screen, run
 * against a server that keeps booked slots between requests. The steps must run in a fixed order:
 * open() shows the dialog, pickDay() confirms a date, which loads that date's slots from the
 * server, slots() waits for the spinner to fill, and only then may Save book one. Each run books
 * on a random far-off date. This keeps runs from meeting slots that earlier runs took.
 */
package com.cynelix.mobchat.dialogs;

import static com.cynelix.mobchat.TestSupport.startMain;
import static com.cynelix.mobchat.TestSupport.assertNotLogged;
import static com.cynelix.mobchat.TestSupport.awaitAlert;
import static com.cynelix.mobchat.TestSupport.awaitProgressDone;
import static com.cynelix.mobchat.TestSupport.loginAs;
import static com.cynelix.mobchat.TestSupport.okHttpLog;
import static com.cynelix.mobchat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.TestSupport;
import com.cynelix.mobchat.activity.MainNewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTrainingTest {

    private MainNewActivity activity;
    // the server keeps bookings: a date of its own per run
    private final Calendar day = Calendar.getInstance();

    @Before
    public void openNoRecentChat() throws Exception {
        TestSupport.clearStore();
        loginAs("anna@bluecafe.example", "anna12345", "501");
        // nextInt(2901) gives 0 to 2900, so the day is 101 to 3001 days ahead. For example, a draw
        // of 0 gives 101 days from today. The shift is made before the activity starts, and every
        // test of the run uses this one date.
        day.add(Calendar.DAY_OF_YEAR, 101 + new Random().nextInt(2901));
        activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_chats); // no chats: FragmentNoRecentChat
        // The schedule link exists only once the no-chats fragment is shown. Waiting for it keeps
        // open() from clicking a null view.
        waitFor(() -> activity.findViewById(R.id.tvSchedule) != null);
    }

    private Dialog open() {
        activity.findViewById(R.id.tvSchedule).performClick();
        // The latest dialog is the booking dialog only if the click shows it right away. A later
        // call to open() replaces it as the latest.
        return ShadowDialog.getLatestDialog();
    }

    private DatePickerDialog pickDay(Dialog dialog) {
        dialog.findViewById(R.id.tvStartDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming is what writes the date into the dialog and starts the slot request. Without
        // it, slots() would time out.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return picker;
    }

    private List<Object> slots(Dialog dialog, int count) {
        Spinner spinner = dialog.findViewById(R.id.spSlote);
        // The spinner fills only when the server answers. Waiting for the exact count means a list
        // of another length times out instead of being compared while half filled: 6 on a free
        // date, 5 after one booking.
        waitFor(() -> spinner.getCount() == count);
        List<Object> slots = new ArrayList<>();
        for (int i = 0; i < count; i++) slots.add(spinner.getItemAtPosition(i));
        return slots;
    }

    @Test
    public void pickedDateLoadsItsSlotsAndSaveBooksTheChosenOne() {
        Dialog dialog = open();
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(pickDay(dialog).getDatePicker().getMinDate());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // A day of the year is at most 366, so year * 1000 + day of year gives one number per
        // calendar day. Comparing these numbers checks that the minimum date is tomorrow while
        // ignoring the time of day.
        assertEquals(tomorrow.get(Calendar.YEAR) * 1000 + tomorrow.get(Calendar.DAY_OF_YEAR),
                min.get(Calendar.YEAR) * 1000 + min.get(Calendar.DAY_OF_YEAR));
        List<Object> all = Arrays.asList("09:00 AM", "10:00 AM", "11:00 AM", "02:00 PM", "03:00 PM", "04:00 PM");
        assertEquals(all, slots(dialog, 6));

        ((Spinner) dialog.findViewById(R.id.spSlote)).setSelection(4);
        ((EditText) dialog.findViewById(R.id.et_training_note)).setText("Menu setup");
        // the stand-in books only for the employee and business that the login stored; none of them is logged
        List<String> log = okHttpLog();
        dialog.findViewById(R.id.btnSave).performClick();
        // Calendar.MONTH counts from 0, so 1 is added. For example, MONTH 0 and day 5 give
        // "01/05/" followed by the year.
        String date = String.format("%02d/%02d/%d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.YEAR));
        assertEquals("Training booked on " + date + " at 03:00 PM", shadowOf(awaitAlert()).getMessage().toString());
        assertFalse(dialog.isShowing());
        // Form values are URL-encoded, so the space and "@" appear in the log as %20 and %40.
        assertNotLogged(log, "Blue%20Cafe", "Anna%20Smith", "anna%40bluecafe.example");

        Dialog again = open();
        pickDay(again);
        List<Object> left = new ArrayList<>(all);
        left.remove("03:00 PM");
        // The same date asked for again loses only the booked slot, which shows that the booking
        // is kept per date.
        assertEquals(left, slots(again, 5));
    }

    @Test
    public void aRefusedBookingKeepsTheSlotsForAnotherTry() {
        Dialog first = open();
        pickDay(first);
        // Both dialogs load all six slots before either one saves. So both keep the default
        // selection, index 0.
        slots(first, 6);
        Dialog second = open();
        pickDay(second);
        slots(second, 6);
        for (Dialog dialog : new Dialog[] {first, second}) { // both ask for 09:00 AM
            ((EditText) dialog.findViewById(R.id.et_training_note)).setText("Menu setup");
            dialog.findViewById(R.id.btnSave).performClick();
            // Waiting after each save makes the first request finish before the second is sent, so
            // the second one is the one refused.
            awaitProgressDone();
        }
        assertEquals("This slot is not available", shadowOf(awaitAlert()).getMessage().toString());
        // After the refusal, the second dialog still holds its selection, so the user can retry.
        assertEquals("09:00 AM", ((Spinner) second.findViewById(R.id.spSlote)).getSelectedItem());
    }

    @Test
    public void saveNeedsADateThenANote() {
        Dialog dialog = open();
        dialog.findViewById(R.id.btnSave).performClick();
        // Without a date, Save sets the date error first and sends nothing.
        assertEquals(activity.getString(R.string.et_start_date), ((TextView) dialog.findViewById(R.id.tvStartDate)).getError());

        pickDay(dialog);
        slots(dialog, 6);
        // This is captured after the slots have loaded. An unchanged latest dialog after Save then
        // shows that no progress or alert dialog was opened.
        Dialog latest = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals(activity.getString(R.string.et_hint_brief_tarining), ((EditText) dialog.findViewById(R.id.et_training_note)).getError());
        assertSame(latest, ShadowDialog.getLatestDialog()); // nothing posted
        assertTrue(dialog.isShowing());
    }
}
