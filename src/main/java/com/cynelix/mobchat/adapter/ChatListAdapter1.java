/*
 * Binds a list of ChatMasterModel conversations into chat_list_item rows for a RecyclerView,
 * showing the other party's name, the last update date and time, and a preview of the last
 * message. onCreateViewHolder inflates a row and MyViewHolder caches its views. onBindViewHolder
 * fills those views and attaches click and long-click handlers that report the row's chat through
 * the two listeners. The list given to the constructor is held by reference, so getData,
 * removeItem and restoreItem all read or change the caller's list. The remove and restore calls
 * notify the RecyclerView so its rows stay in step with that list.
 */
package com.cynelix.mobchat.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.listeners.OnItemClick3Listener;
import com.cynelix.mobchat.listeners.OnItemLongClickListener;
import com.cynelix.mobchat.model.ChatMasterModel;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.Utility;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.List;

public class ChatListAdapter1 extends RecyclerView.Adapter<ChatListAdapter1.MyViewHolder> {

    private List<ChatMasterModel> modelList;
    private FragmentActivity activity;
    private OnItemClick3Listener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private String from;

    public ChatListAdapter1(FragmentActivity activity, List<ChatMasterModel> modelList, OnItemClick3Listener onItemClickListener, String from, OnItemLongClickListener onItemLongClickListener) {
        this.activity = activity;
        this.modelList = modelList;
        this.onItemClickListener = onItemClickListener;
        this.onItemLongClickListener = onItemLongClickListener;
        this.from = from;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvTime, tvDate;
        public EmojiconTextView tvMessage;
        public ImageView ivFile;

        public MyViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvMessage = (EmojiconTextView) view.findViewById(R.id.tvMessage);
            ivFile = (ImageView) view.findViewById(R.id.ivFile);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ChatMasterModel model = modelList.get(position);

        // The id stored in Pref under emp_id is compared with the receiver id, ignoring case. When
        // they match, the row shows the sender's name, otherwise the receiver's, so the name shown
        // is the other side of the chat.
        if (model.getReceiverId().equalsIgnoreCase(Pref.getValue(activity, "emp_id", null))) {
            holder.tvName.setText(model.getSenderName());
        } else {
            holder.tvName.setText(model.getReceiverName());
        }

        String timeStamp = model.getLastUpdatedAt();

        Log.i("TIME_STAMP", "++" + timeStamp);
        Log.i("TIME_STAMP_DATE", "++" + Utility.convertDateTime("yyyy-MM-dd hh:mm:ss aa", "MM/dd/yy", timeStamp));
        Log.i("TIME_STAMP_TIME", "++" + Utility.convertDateTime("yyyy-MM-dd hh:mm:ss aa", "hh:mm aa", timeStamp));

        // Both fields are cleared on a null or empty timestamp because holders are recycled and
        // would otherwise keep the previous row's date and time. A non-empty value is read with
        // the pattern yyyy-MM-dd hh:mm:ss aa and shown as MM/dd/yy and hh:mm aa.
        if (!TextUtils.isEmpty(timeStamp)) {
            holder.tvDate.setText(Utility.convertDateTime("yyyy-MM-dd hh:mm:ss aa", "MM/dd/yy", timeStamp));
            holder.tvTime.setText(Utility.convertDateTime("yyyy-MM-dd hh:mm:ss aa", "hh:mm aa", timeStamp));
        } else {
            holder.tvDate.setText("");
            holder.tvTime.setText("");
        }

        // Type 0 shows the message text and hides the icon. Types 1 and 2 replace the text with a
        // fixed label and show the gallery or file icon. Any other value sets neither view,
        // leaving whatever the recycled holder last showed.
        if (model.getMessageType() == 0) {
            holder.tvMessage.setText(model.getLastMessage());
            holder.ivFile.setVisibility(View.GONE);
        } else if (model.getMessageType() == 1) {
            holder.tvMessage.setText("Image");
            holder.ivFile.setVisibility(View.VISIBLE);
            holder.ivFile.setImageResource(R.drawable.ic_gallery);
        } else if (model.getMessageType() == 2) {
            holder.tvMessage.setText("File");
            holder.ivFile.setVisibility(View.VISIBLE);
            holder.ivFile.setImageResource(R.drawable.ic_file);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same emp_id test picks the argument order. On a match, the receiver id,
                // sender id and receiver name are passed; otherwise the sender id, receiver id and
                // sender name. The last argument is always the name already shown in tvName.
                if (model.getReceiverId().equalsIgnoreCase(Pref.getValue(activity, "emp_id", null))) {
                    onItemClickListener.onItemClick(model.getChatId(), model.getReceiverId(), model.getSenderId(), model.getReceiverName(), holder.tvName.getText().toString());
                    Log.i("onItemClickListener", "If-" + "Sender:- " + model.getSenderId() + " Receiver:- " + model.getReceiverId());
                } else {
                    Log.i("onItemClickListener", "Else-" + "Sender:- " + model.getSenderId() + " Receiver:- " + model.getReceiverId());
                    onItemClickListener.onItemClick(model.getChatId(), model.getSenderId(), model.getReceiverId(), model.getSenderName(), holder.tvName.getText().toString());
                }

            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // getAdapterPosition is read at click time rather than captured at bind time, so
                // the index reflects rows removed or restored since this row was bound.
                onItemLongClickListener.onItemLongClick(model.getChatId(), holder.getAdapterPosition());
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }


    /**
     * Returns the live list rather than a copy; changes made through it are not announced to the
     * RecyclerView.
     */
    public List<ChatMasterModel> getData() {
        return this.modelList;
    }


    /**
     * Removes the entry from the shared list and notifies only that row. position must lie in
     * 0..size-1, or List.remove throws.
     */
    public void removeItem(int position) {
        modelList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Inserts item at position, shifting later rows down, and notifies that single insertion.
     * position may range from 0 to the current size.
     */
    public void restoreItem(ChatMasterModel item, int position) {
        modelList.add(position, item);
        notifyItemInserted(position);
    }
}
