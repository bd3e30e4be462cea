/*
 * Lists the logged-in employee's chat rooms from Realm and turns gestures into actions. A tap
 * opens ChatBoxActivity with the room's ids and names. A long press asks for confirmation, then
 * deletes the room together with its messages. getChats is static so MainNewActivity can run the
 * same query to choose between this fragment and the empty-state one. When a deletion empties the
 * list, the host is asked to show the chats section again, and that picks the empty-state
 * fragment.
 */
package com.cynelix.mobchat.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.activity.ChatBoxActivity;
import com.cynelix.mobchat.activity.MainNewActivity;
import com.cynelix.mobchat.adapter.ChatListAdapter1;
import com.cynelix.mobchat.listeners.OnItemClick3Listener;
import com.cynelix.mobchat.listeners.OnItemLongClickListener;
import com.cynelix.mobchat.model.ChatMasterModel;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.RealmController;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class FragmentChats extends BaseFragment implements OnItemClick3Listener, OnItemLongClickListener {

    private ChatListAdapter1 chatListAdapter;

    /* All chat rooms of the logged-in employee (its sender or its receiver) */
    public static RealmResults<ChatMasterModel> getChats(Context context) {
        // The or() matches rooms the employee started and rooms the employee received. With emp_id
        // 1001, a room from 1001 to 1002 and a room from 1002 to 1001 both match, but a room
        // between 1002 and 1003 does not.
        String empId = Pref.getValue(context, "emp_id", "");
        return RealmController.with(context).getRealm().where(ChatMasterModel.class)
                .equalTo("senderId", empId).or().equalTo("receiverId", empId).findAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chats, container, false);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Title and subtitle go on the host's support action bar, wrapped in small tags to reduce
        // the text size.
        ab.setTitle(Html.fromHtml("<small>Chat -</small>"));
        ab.setSubtitle(Html.fromHtml("<small> Chats</small>"));

        RecyclerView rvChatList = rootView.findViewById(R.id.rvChatList);
        rvChatList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The Realm results are copied into an ArrayList, so the adapter holds a snapshot. Rooms
        // stored later appear only when the fragment is built again, for example by showSection.
        chatListAdapter = new ChatListAdapter1(getActivity(), new ArrayList<>(getChats(getActivity())), this, "Chats", this);
        rvChatList.setAdapter(chatListAdapter);
        return rootView;
    }

    @Override
    public void onItemClick(String chatId, String senderId, String receiverId, String senderName, String receiverName) {
        Intent intent = new Intent(getActivity(), ChatBoxActivity.class);
        // The receiver's name is put twice: once under receiverName and once under the
        // toolbarTitile key.
        intent.putExtra("chatId", chatId);
        intent.putExtra("senderId", senderId);
        intent.putExtra("senderName", senderName);
        intent.putExtra("receiverId", receiverId);
        intent.putExtra("receiverName", receiverName);
        intent.putExtra("toolbarTitile", receiverName);
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(final String chatId, final int position) {
        // Nothing is deleted unless OK is pressed; cancel only dismisses the dialog.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.delete_chat_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteChat(chatId, position);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deleteChat(final String chatId, int position) {
        // executeTransaction wraps both deletions in one write transaction, so messages and room
        // go together. If the block throws, Realm cancels the transaction and nothing is removed.
        RealmController.with(mActivity).getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Messages go first, through getChatHistory for this chatId. Then every room row
                // with that chatId is deleted.
                RealmController.with(mActivity).getChatHistory(chatId).deleteAllFromRealm();
                realm.where(ChatMasterModel.class).equalTo("chatId", chatId).findAll().deleteAllFromRealm();
            }
        });
        // position is the one captured at long-press time. The row leaves the adapter only after
        // the Realm delete has committed.
        chatListAdapter.removeItem(position);
        // Once the last row is gone, showSection reruns getChats, finds no rooms and puts
        // FragmentNoRecentChat in place of this fragment.
        if (chatListAdapter.getItemCount() == 0) {
            ((MainNewActivity) mActivity).showSection(R.id.menu_chats);
        }
    }
}
