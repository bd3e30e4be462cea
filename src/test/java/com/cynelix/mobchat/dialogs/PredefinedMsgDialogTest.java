/*
 * Tests the quick-replies dialog against its Realm store. open seeds PredefinedMsgModel rows whose
 * old and new positions equal their index, starts the main screen, opens the dialog and waits
 * until the rows show the seeded titles in order. stored reads titles in the order Realm's findAll
 * returns them, and shown reads them from the list. assertKept requires both to match, so each
 * add, edit, remove and drag test checks that Realm changed and that the list was redrawn.
 */
package com.cynelix.mobchat.dialogs;

import static com.cynelix.mobchat.TestSupport.startMain;
import static com.cynelix.mobchat.TestSupport.loginAs;
import static com.cynelix.mobchat.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.TestSupport;
import com.cynelix.mobchat.activity.MainNewActivity;
import com.cynelix.mobchat.model.PredefinedMsgModel;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PredefinedMsgDialogTest {

    /**
     * rv and dialog are set by open and used by the helpers and the tests.
     */
    private RecyclerView rv;
    private Dialog dialog;

    /* Stores the quick replies, then opens them from the main menu */
    private void open(String... titles) throws Exception {
        TestSupport.clearStore();
        loginAs("anna@bluecafe.example", "anna12345", "501");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Positions follow the argument order, so open("A", "B", "C") puts A at 0, B at 1 and C at
        // 2.
        for (int i = 0; i < titles.length; i++) {
            PredefinedMsgModel msg = new PredefinedMsgModel();
            msg.setTitle(titles[i]);
            msg.setOldPosition(i);
            msg.setNewPosition(i);
            realm.copyToRealm(msg);
        }
        realm.commitTransaction();
        MainNewActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.menu_quick_replies);
        dialog = ShadowDialog.getLatestDialog();
        rv = dialog.findViewById(R.id.rvPredefinedMsg);
        waitFor(() -> shown().equals(asList(titles)));
    }

    private List<String> stored() {
        List<String> titles = new ArrayList<>();
        for (PredefinedMsgModel msg : Realm.getDefaultInstance().where(PredefinedMsgModel.class).findAll()) titles.add(msg.getTitle());
        return titles;
    }

    private List<String> shown() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(i);
            // A row that is not laid out has no view holder and is recorded as null, so the
            // comparison fails until every row is bound.
            titles.add(row == null ? null : ((TextView) row.itemView.findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /* Types into the latest dialog_add_message and presses OK */
    private void answer(String text) {
        // The add and edit dialogs open on top of the list, so the latest dialog is the editor,
        // not the quick-replies dialog.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edtMessage)).setText(text);
        edit.findViewById(R.id.tvOK).performClick();
    }

    private void assertKept(String... titles) {
        // The store is checked at once, so the change must be written before the click returns;
        // the list may update later and is waited for.
        assertEquals(asList(titles), stored());
        waitFor(() -> shown().equals(asList(titles)));
    }

    @Test
    public void addStoresAndShowsTheMessage() throws Exception {
        open("Hello");
        // Add opens an empty editor, and the new reply must come after the existing one.
        dialog.findViewById(R.id.btnAdd).performClick();
        answer("Thanks for waiting");
        assertKept("Hello", "Thanks for waiting");
    }

    @Test
    public void editUpdatesStoreAndRow() throws Exception {
        open("Hello", "Bye");
        // Tapping a title opens the editor filled with that reply, and OK replaces it at position
        // 1.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTitle).performClick();
        assertEquals("Bye", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtMessage)).getText().toString());
        answer("See you");
        assertKept("Hello", "See you");
    }

    @Test
    public void removeDeletesFromStoreAndList() throws Exception {
        open("Hello", "Bye", "Later");
        // Removing the middle row must keep the other two in their order.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivRemove).performClick();
        assertKept("Hello", "Later");
    }

    @Test
    public void dragKeepsTheNewOrderInTheStore() throws Exception {
        open("A", "B", "C");
        // The drag callback is read from ItemTouchHelper's private mCallback field. The helper is
        // taken as the list's first item decoration, so it must be the first decoration added.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(rv.getItemDecorationAt(0));
        RecyclerView.ViewHolder dragged = rv.findViewHolderForAdapterPosition(0);
        // One move from position 0 to 2, followed by clearView, stands for a whole drag and drop.
        // B, C, A shows that B and C each shifted up by one; a swap of A and C would give C, B, A.
        callback.onMove(rv, dragged, rv.findViewHolderForAdapterPosition(2));
        callback.clearView(rv, dragged);
        assertKept("B", "C", "A");
    }
}
