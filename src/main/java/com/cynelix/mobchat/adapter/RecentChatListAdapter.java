/*
 * Binds a list of chat summaries to RecyclerView rows. Each row shows the other participant's name
 * and initial, the last update date and time, and a preview of the last message. The code decides
 * whether the signed-in user is the sender or the receiver by comparing the row's receiver id with
 * the stored "emp_id" preference, once when binding and again when the row is tapped. Taps go to
 * the supplied listener with ids and names ordered so the user's own side comes first. The backing
 * list is held by reference: getData returns it, and removeItem and restoreItem edit it in place
 * and notify the view.
 */
package com.cynelix.mobchat.adapter;

import android.graphics.Color;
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
import com.cynelix.mobchat.listeners.OnItemClick3NewListener;
import com.cynelix.mobchat.listeners.OnItemLongClickListener;
import com.cynelix.mobchat.model.ChatMasterModel;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.Utility;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.List;
import java.util.Random;

public class RecentChatListAdapter extends RecyclerView.Adapter<RecentChatListAdapter.MyViewHolder> {

    /**
     * Shared with callers through getData, so edits made outside this adapter need a matching
     * notify call before they show.
     */
    private List<ChatMasterModel> modelList;
    private FragmentActivity activity;
    private OnItemClick3NewListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Stored from the constructor; no method here reads it.
     */
    private String from;

    public RecentChatListAdapter(FragmentActivity activity, List<ChatMasterModel> modelList, String from, OnItemClick3NewListener onItemClickListener) {
        this.activity = activity;
        this.modelList = modelList;
        this.onItemClickListener = onItemClickListener;
        this.onItemLongClickListener = onItemLongClickListener;
        this.from = from;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recent_todays_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Position must be a valid index into modelList. The model is captured final so the click
        // listener below acts on the data this row was bound with. Its receiver id must be
        // non-null for the comparison below.
        final ChatMasterModel model = modelList.get(position);

        // show the other party of the conversation
        if (model.getReceiverId().equalsIgnoreCase(Pref.getValue(activity, "emp_id", null))) {
            holder.tvName.setText(model.getSenderName());
            // The first character of the displayed name becomes the avatar letter, so the name
            // must have at least one character.
            holder.tvProfile.setText(model.getSenderName().charAt(0) + "");
        } else {
            holder.tvName.setText(model.getReceiverName());
            holder.tvProfile.setText(model.getReceiverName().charAt(0) + "");
        }
        // A new random opaque tint is drawn on every bind, so the same row's avatar color changes
        // whenever it is rebound after scrolling. Each channel is 0 to 255 inclusive.
        Random rnd=new Random();
        int color= Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        holder.ivProfile.setColorFilter(color);
        String timeStamp = model.getLastUpdatedAt();
        Log.i("TIME_STAMP","++" +timeStamp);
        Log.i("TIME_STAMP_DATE","++" +Utility.convertDateTime("yyyy-MM-dd hh:mm:ss aa", "MM/dd/yy", timeStamp));
        Log.i("TIME_STAMP_TIME","++" +Utility.convertDateTime("yyyy-MM-dd hh:mm:ss aa", "hh:mm aa", timeStamp));
        // The stored stamp is parsed as "yyyy-MM-dd hh:mm:ss aa" and split into a short date and a
        // 12-hour time, so a time part of 05:30:00 PM shows as 05:30 PM. An empty stamp blanks
        // both fields, so a recycled row shows no stale time.
        if (!TextUtils.isEmpty(timeStamp)){
            holder.tvDate.setText(Utility.convertDateTime("yyyy-MM-dd hh:mm:ss aa", "MM/dd/yy", timeStamp));
            holder.tvTime.setText(Utility.convertDateTime("yyyy-MM-dd hh:mm:ss aa", "hh:mm aa", timeStamp));
        } else {
            holder.tvDate.setText("");
            holder.tvTime.setText("");
        }

        // Type 0 shows the message text itself, while types 1 and 2 show a label with an icon. A
        // type outside 0 to 2 sets neither, so the row keeps the message and icon last bound to
        // this holder.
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
                // The preference is read again at click time. Both branches pass values in the
                // same order: the user's id and name, the other party's id and name, the user's
                // name again, then the name shown on the row.
                if (model.getReceiverId().equalsIgnoreCase(Pref.getValue(activity, "emp_id", null))) {
                    onItemClickListener.onItemClick(
                            model.getChatId(),
                            model.getReceiverId(),
                            model.getReceiverName(),
                            model.getSenderId(),
                            model.getSenderName(),
                            model.getReceiverName(),
                            holder.tvName.getText().toString());

                    Log.i("onItemClickListener","If-Sender:- "+model.getSenderId()+" Receiver:- "+model.getReceiverId());
                } else {
                    Log.i("onItemClickListener","Else-Sender:- "+model.getSenderId()+" Receiver:- "+model.getReceiverId());
                    onItemClickListener.onItemClick(
                            model.getChatId(),
                            model.getSenderId(),
                            model.getSenderName(),
                            model.getReceiverId(),
                            model.getReceiverName(),
                            model.getSenderName(),
                            holder.tvName.getText().toString());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding only has to set values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public ImageView ivProfile;
        public EmojiconTextView tvMessage;
        public ImageView ivFile;
        public TextView tvDate;
        public TextView tvTime;
        public TextView tvProfile;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvMessage = view.findViewById(R.id.tvMessage);
            ivFile = view.findViewById(R.id.ivFile);
            tvDate = view.findViewById(R.id.tvDate);
            tvTime = view.findViewById(R.id.tvTime);
            tvProfile = view.findViewById(R.id.tvProfile);
            ivProfile = view.findViewById(R.id.ivProfile);
        }
    }

    public List<ChatMasterModel> getData() {
        return modelList;
    }

    /**
     * Position must be a current index. Later items shift down by one, and only that row animates
     * out.
     */
    public void removeItem(int position) {
        modelList.remove(position);
        // notify the item removed by position
        notifyItemRemoved(position);
    }

    /**
     * Position may be anywhere from 0 to the list size. Restoring at the index removeItem used
     * puts the item back in place; for example, removing at 2 and restoring at 2 restores the
     * original order.
     */
    public void restoreItem(ChatMasterModel item, int position) {
        modelList.add(position, item);
        // notify item added by position
        notifyItemInserted(position);
    }
}
