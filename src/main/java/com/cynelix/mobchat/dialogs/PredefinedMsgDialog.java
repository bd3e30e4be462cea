/*
 * Manages the stored quick-reply messages. init copies the stored entries into messageList, which
 * the adapter shows; adds, removals and title edits are written to Realm and then mirrored in that
 * list. OnRemoveClick deletes by position in the stored list, so it relies on both lists keeping
 * the same order. Drag handles in the adapter call requestDrag, which starts an ItemTouchHelper
 * drag whose moves go back to the adapter through ItemMoveCallback.
 */
package com.cynelix.mobchat.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.adapter.PredefinedMsgAdapter;
import com.cynelix.mobchat.listeners.RemoveClickListner;
import com.cynelix.mobchat.listeners.SendListListener;
import com.cynelix.mobchat.listeners.StartDragListener;
import com.cynelix.mobchat.listeners.UpdateItemClickListener;
import com.cynelix.mobchat.model.PredefinedMsgModel;
import com.cynelix.mobchat.utils.ItemMoveCallback;
import com.cynelix.mobchat.utils.RealmController;

import io.realm.Realm;

import java.util.ArrayList;

/* Quick replies: add, edit, remove and drag to reorder the stored messages */
public class PredefinedMsgDialog extends Dialog implements RemoveClickListner, UpdateItemClickListener,
        StartDragListener, SendListListener {

    /**
     * The host activity, which supplies the Realm controller and is the context for the lists and
     * the add dialog.
     */
    private final Activity activity;
    /**
     * Unmanaged copies in display order; the positions the adapter reports index into this list.
     */
    private final ArrayList<PredefinedMsgModel> messageList = new ArrayList<>();
    private PredefinedMsgAdapter mAdapter;
    /**
     * Created in init and used by requestDrag, so it must exist before any drag starts.
     */
    private ItemTouchHelper touchHelper;
    private Realm realm;

    public PredefinedMsgDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_quick_replies);
        init();
    }

    private void init() {
        realm = RealmController.with(activity).getRealm();
        // unmanaged copies: the adapter rewrites the store after a drag
        for (PredefinedMsgModel stored : RealmController.with(activity).getGreetingList()) {
            // Copying the title and both positions gives an entry detached from Realm, which the
            // adapter may change outside a transaction.
            PredefinedMsgModel msgModel = new PredefinedMsgModel();
            msgModel.setTitle(stored.getTitle());
            msgModel.setOldPosition(stored.getOldPosition());
            msgModel.setNewPosition(stored.getNewPosition());
            messageList.add(msgModel);
        }
        RecyclerView rvPredefinedMsg = findViewById(R.id.rvPredefinedMsg);
        rvPredefinedMsg.setLayoutManager(new LinearLayoutManager(activity));
        mAdapter = new PredefinedMsgAdapter(activity, messageList, this, this, this, this);
        // The callback gets the adapter, so drag moves reorder the adapter's rows.
        touchHelper = new ItemTouchHelper(new ItemMoveCallback(mAdapter));
        touchHelper.attachToRecyclerView(rvPredefinedMsg);
        rvPredefinedMsg.setAdapter(mAdapter);

        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddMessageDialog();
            }
        });
    }

    /**
     * Small input dialog: the close icon and Cancel only dismiss it, and OK stores the trimmed
     * text when it is not empty.
     */
    private void showAddMessageDialog() {
        final Dialog dialogMsg = new Dialog(activity);
        dialogMsg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMsg.setContentView(R.layout.dialog_add_message);
        final EditText edtMessage = dialogMsg.findViewById(R.id.edtMessage);
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMsg.dismiss();
            }
        };
        dialogMsg.findViewById(R.id.ivClose).setOnClickListener(dismissListener);
        dialogMsg.findViewById(R.id.tvCancel).setOnClickListener(dismissListener);
        dialogMsg.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = edtMessage.getText().toString().trim();
                if (!TextUtils.isEmpty(title)) {
                    PredefinedMsgModel msgModel = new PredefinedMsgModel();
                    msgModel.setTitle(title);
                    // The new entry goes to the end; with 3 entries it gets 3 as both its old and
                    // new position, the next free index.
                    msgModel.setOldPosition(messageList.size());
                    msgModel.setNewPosition(messageList.size());
                    // Written to Realm first, then appended here; the list keeps the unmanaged
                    // object, since copyToRealm returns a separate managed copy.
                    realm.beginTransaction();
                    realm.copyToRealm(msgModel);
                    realm.commitTransaction();
                    messageList.add(msgModel);
                    mAdapter.notifyItemInserted(messageList.size() - 1);
                }
                // Blank input closes the dialog without storing anything.
                dialogMsg.dismiss();
            }
        });
        dialogMsg.show();
    }

    @Override
    public void OnRemoveClick(int position) {
        // Removes the stored entry at this position, then the same position here; both lists must
        // be in the same order for the two removals to match.
        realm.beginTransaction();
        // deleteFromRealm must run inside the open transaction.
        RealmController.with(activity).getGreetingList().get(position).deleteFromRealm();
        realm.commitTransaction();
        messageList.remove(position);
        mAdapter.notifyItemRemoved(position);
    }

    @Override
    public void OnUpdateItemClick(int position, String title) {
        // the adapter has stored the new title already
        messageList.get(position).setTitle(title);
        // Redraws just this row with its new title.
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag for the row that the adapter reports.
        touchHelper.startDrag(viewHolder);
    }
}
