/*
 * Shows an editable, reorderable list of predefined messages and keeps Realm in step with the
 * on-screen order. Rows are dragged through ItemMoveCallback: a press calls
 * StartDragListener.requestDrag, and onRowMoved reorders the in-memory list as the row passes
 * others. When the drag ends, onRowClear rewrites the stored messages in the new order. Tapping a
 * title opens an edit dialog that writes the new text to Realm and reports it through
 * UpdateItemClickListener, and the remove icon reports its position through RemoveClickListner.
 * The realm field is set during binding, so onRowClear and the dialog rely on at least one row
 * having been bound.
 */
package com.cynelix.mobchat.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.listeners.RemoveClickListner;
import com.cynelix.mobchat.listeners.SendListListener;
import com.cynelix.mobchat.listeners.StartDragListener;
import com.cynelix.mobchat.listeners.UpdateItemClickListener;
import com.cynelix.mobchat.model.PredefinedMsgModel;
import com.cynelix.mobchat.utils.ItemMoveCallback;
import com.cynelix.mobchat.utils.RealmController;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PredefinedMsgAdapter extends RecyclerView.Adapter<PredefinedMsgAdapter.RecyclerItemViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {
    /**
     * Position of the most recently bound row, set in onBindViewHolder.
     */
    int mLastPosition = 0;
    private ArrayList<PredefinedMsgModel> messageList;
    private RemoveClickListner mRemoveListner;
    private Activity activity;
    private UpdateItemClickListener updateItemClickListener;
    private StartDragListener mStartDragListener;
    private int oldPosition, newPosition;
    private String getTitle;
    /**
     * Realm instance taken from RealmController on each bind and shared with onRowClear and the
     * edit dialog.
     */
    private Realm realm;
    private SendListListener sendListListener;
    private PredefinedMsgModel msgModel;

    public PredefinedMsgAdapter(Activity activity, ArrayList<PredefinedMsgModel> messageList, RemoveClickListner mRemoveListner, UpdateItemClickListener updateItemClickListener, StartDragListener mStartDragListener, SendListListener sendListListener) {
        this.activity = activity;
        this.messageList = messageList;
        this.mRemoveListner = mRemoveListner;
        this.updateItemClickListener = updateItemClickListener;
        this.mStartDragListener = mStartDragListener;
        this.sendListListener = sendListListener;
    }

    @NonNull
    @Override
    public RecyclerItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_predefined_msg, parent, false);
        final RecyclerItemViewHolder holder = new RecyclerItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerItemViewHolder holder, final int position) {


        Log.d("onBindViewHoler ", messageList.size() + "");
        holder.tvTitle.setText(messageList.get(position).getTitle());

        mLastPosition = position;
        // Fetched here rather than in the constructor, so realm stays null until the first row is
        // bound.
        realm = RealmController.getInstance().getRealm();
        msgModel = new PredefinedMsgModel();
        // ACTION_DOWN anywhere on the row starts a drag through the listener. Returning false
        // leaves the event unconsumed, so the row's normal touch handling continues.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartDragListener.requestDrag(holder);
                }
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return messageList != null ? messageList.size() : 0;
    }


    /**
     * Replaces the data set and refreshes the adapter
     **/
    public void notifyData(ArrayList<PredefinedMsgModel> myList) {
        Log.d("notifyData ", myList.size() + "");
        // Replaces the reference rather than copying it. notifyDataSetChanged rebinds every
        // visible row because no finer-grained change is known.
        this.messageList = myList;
        notifyDataSetChanged();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Moves the item by swapping neighbours so the rows in between shift by one. For example,
        // moving from 1 to 3 on [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B]. Moving upward runs
        // the same steps toward lower indexes.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(messageList, i, i + 1);

            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(messageList, i, i - 1);
            }
        }

        // Reports the single move, so RecyclerView animates it instead of redrawing all rows.
        notifyItemMoved(fromPosition, toPosition);
        oldPosition = fromPosition;
        newPosition = toPosition;

        for (int i = 0; i < messageList.size(); i++) {
            Log.i("ROW_MOVED_LIst", "++" + messageList.get(i).getTitle());
        }
    }

    @Override
    public void onRowSelected(RecyclerItemViewHolder myViewHolder) {
        myViewHolder.itemView.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onRowClear(RecyclerItemViewHolder myViewHolder) {
        // Clears the grey set in onRowSelected once the drag ends.
        myViewHolder.itemView.setBackgroundColor(Color.WHITE);
        RealmController.with(activity).refresh();
        Log.i("AdapterBefore", "++" + RealmController.with(activity).getGreetingList());
        // Deletes every record returned by getGreetingList in its own transaction before the rows
        // are written back.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmController.with(activity).getGreetingList().deleteAllFromRealm();
            }
        });


        // In one transaction, writes a new PredefinedMsgModel for each list entry in current list
        // order, copying the title and both position fields. The stored order then matches what
        // the user just arranged.
        realm.beginTransaction();
        for (int i = 0; i < messageList.size(); i++) {
            PredefinedMsgModel msgModel = new PredefinedMsgModel();
            msgModel.setTitle(messageList.get(i).getTitle());
            msgModel.setNewPosition(messageList.get(i).getNewPosition());
            msgModel.setOldPosition(messageList.get(i).getOldPosition());

            realm.insertOrUpdate(msgModel);
        }
        realm.commitTransaction();

        // Reads back one stored entry per list index for logging.
        for (int i = 0; i < messageList.size(); i++) {
            Log.i("AdapterAfter", "++" + RealmController.with(activity).getGreetingList().get(i).getTitle());
        }
    }

    /**
     * Returns the adapter's live list, including any reordering done by drags.
     */
    public List<PredefinedMsgModel> returnList() {
        Log.i("Retrun List", "" + messageList);
        return messageList;
    }


    /**
     * Item row view Holder
     */
    public class RecyclerItemViewHolder extends RecyclerView.ViewHolder {


        private final TextView tvTitle;
        private ImageView ivRemove;
        private RelativeLayout mainLayout;

        public RecyclerItemViewHolder(View parent) {
            super(parent);
            tvTitle = (TextView) parent.findViewById(R.id.tvTitle);
            ivRemove = (ImageView) parent.findViewById(R.id.ivRemove);
            mainLayout = (RelativeLayout) parent.findViewById(R.id.mainLayout);

            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time, so it reflects moves made since the
                    // row was bound.
                    mRemoveListner.OnRemoveClick(getAdapterPosition());
                }
            });

            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the editor prefilled with the title currently shown in the row.
                    showUpdateMessageDialog(getAdapterPosition(), tvTitle.getText().toString());
                }
            });

        }

    }

    private void showUpdateMessageDialog(final int position, String tvTitle) {
        final Dialog dialogMsg = new Dialog(activity);
        dialogMsg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMsg.setContentView(R.layout.dialog_add_message);
        dialogMsg.setTitle("Update Message");

        final EditText edtMessage = (EditText) dialogMsg.findViewById(R.id.edtMessage);
        TextView tvCancel = (TextView) dialogMsg.findViewById(R.id.tvCancel);
        TextView tvOK = (TextView) dialogMsg.findViewById(R.id.tvOK);
        ImageView ivClose = (ImageView) dialogMsg.findViewById(R.id.ivClose);
        edtMessage.setText(tvTitle);


        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMsg.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMsg.dismiss();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = edtMessage.getText().toString();

                // Picks the stored record by the same index as the tapped row, so this relies on
                // Realm returning records in the list's order.
                RealmResults<PredefinedMsgModel> results = realm.where(PredefinedMsgModel.class).findAll();

                // The title change has to run inside a transaction because the results hold
                // managed Realm objects.
                realm.beginTransaction();
                results.get(position).setTitle(title);
                realm.commitTransaction();

                // messageList is not changed here. The listener receives the position and the new
                // text.
                updateItemClickListener.OnUpdateItemClick(position, title);

                dialogMsg.dismiss();
            }
        });
        dialogMsg.show();


    }


}
