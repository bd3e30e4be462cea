/*
 * Shows and sends the messages of one two-person conversation. onCreate works out the other party
 * and a chat id, makes sure a room record exists in the local Realm store, lists that chat's
 * stored messages, and then listens for broadcasts from the background socket service. Sending
 * goes out over the service's socket, and the list reloads when the service's broadcast names this
 * chat. Long-pressed messages collect in a selection list; while it is non-empty a delete menu
 * item shows, and deleting removes those messages from Realm by their createdAt value.
 */
package com.cynelix.mobchat.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.socketio.client.Socket;
import com.cynelix.mobchat.R;
import com.cynelix.mobchat.adapter.ChatBoxAdapter;
import com.cynelix.mobchat.adapter.GreetingsAdapter;
import com.cynelix.mobchat.listeners.OnDialogItemClickListener;
import com.cynelix.mobchat.listeners.OnItemLongClickMsgDeleteListener;
import com.cynelix.mobchat.listeners.ShowDocumentListener;
import com.cynelix.mobchat.model.ChatMasterModel;
import com.cynelix.mobchat.model.GreetingsModel;
import com.cynelix.mobchat.model.MessageModel;
import com.cynelix.mobchat.model.PredefinedMsgModel;
import com.cynelix.mobchat.service.SocketBackgroundService;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.RealmController;
import com.cynelix.mobchat.utils.Utility;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatBoxActivity extends BaseActivity implements View.OnClickListener, ShowDocumentListener,
        OnItemLongClickMsgDeleteListener, OnDialogItemClickListener {

    private Realm realm;
    private RecyclerView rvChat;
    private EditText edtMessage;
    private AlertDialog greetingsDialog;
    /**
     * chatId identifies the conversation in Realm; empId and empName are the logged-in employee
     * read from Pref; otherId and otherName are the other party chosen in onCreate.
     */
    private String chatId, empId, empName, otherId, otherName;
    /**
     * Holds the createdAt values of the long-pressed messages; loadMessages replaces it with the
     * new adapter's own list, so the menu follows the adapter's selection.
     */
    private List<String> selectedMsgList = new ArrayList<>();
    /**
     * Set while the activity is bound to the background service and null otherwise; sendMessage
     * checks it before it reaches the socket.
     */
    private SocketBackgroundService socketService;

    /**
     * The binder is the service's MyLocalBinder, which hands back the service object itself, so
     * the activity can reach its socket directly.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            socketService = ((SocketBackgroundService.MyLocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            socketService = null;
        }
    };

    /* The service stored a message: reload when it belongs to this chat */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The broadcast carries the stored message as a JSON string under DataToChatBox; a
                // payload that cannot be parsed is only logged and nothing reloads.
                if (chatId.equals(new JSONObject(intent.getStringExtra("DataToChatBox")).optString("chatId"))) {
                    loadMessages();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_box);
        realm = RealmController.with(this).getRealm();
        empId = Pref.getValue(this, "emp_id", "");
        empName = Pref.getValue(this, "emp_name", "");

        // the other party is whichever of receiverId / senderId is not the logged-in employee
        Intent intent = getIntent();
        String receiverId = intent.getStringExtra("receiverId");
        // For example, logged in as 12 and opened with receiverId 12 and senderId 30, the else
        // branch picks 30 as the other party; a missing receiverId also falls to senderId.
        if (receiverId != null && !receiverId.equalsIgnoreCase(empId)) {
            otherId = receiverId;
            // receiverName wins, and userName is the fallback when the opener passed only that
            // extra.
            otherName = intent.getStringExtra("receiverName") != null ? intent.getStringExtra("receiverName") : intent.getStringExtra("userName");
        } else {
            otherId = intent.getStringExtra("senderId");
            otherName = intent.getStringExtra("senderName");
        }
        String title = intent.getStringExtra("toolbarTitile");
        // A non-empty toolbarTitile extra overrides the other party's name as the title.
        getSupportActionBar().setTitle(TextUtils.isEmpty(title) ? otherName : title);

        // The chat id is resolved in order: the chatId extra, then an existing room for this pair
        // in either direction, and finally a new id of the form empId_otherId, such as 12_30.
        chatId = intent.getStringExtra("chatId");
        if (TextUtils.isEmpty(chatId)) {
            chatId = checkIfChatRoomExist();
        }
        if (TextUtils.isEmpty(chatId)) {
            chatId = empId + "_" + otherId;
        }
        // A room record is written only when no ChatMasterModel has this chat id, so reopening a
        // chat does not duplicate it.
        if (realm.where(ChatMasterModel.class).equalTo("chatId", chatId).findFirst() == null) {
            createChatRoom();
        }

        rvChat = findViewById(R.id.rvChat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages in view at the bottom.
        layoutManager.setStackFromEnd(true);
        rvChat.setLayoutManager(layoutManager);
        edtMessage = findViewById(R.id.edtMessage);
        findViewById(R.id.btnSend).setOnClickListener(this);
        findViewById(R.id.btnGreetings).setOnClickListener(this);
        // An empty value keeps the layout's own background.
        String bgColor = Pref.getValue(this, "bg_color", "");
        if (!TextUtils.isEmpty(bgColor)) {
            findViewById(R.id.llChatParent).setBackgroundColor(Color.parseColor(bgColor));
        }
        loadMessages();

        // Both the receiver and the service binding are released in onDestroy; BIND_AUTO_CREATE
        // creates the service if it is not already running.
        registerReceiver(messageReceiver, new IntentFilter(SocketBackgroundService.MY_ACTION));
        bindService(new Intent(this, SocketBackgroundService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Must mirror the two registrations at the end of onCreate.
        unregisterReceiver(messageReceiver);
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Scans every stored room and returns the id of the first one linking the employee and otherId
     * in either role, ignoring case; it returns null when none matches, which sends onCreate on to
     * the composed id.
     */
    private String checkIfChatRoomExist() {
        for (ChatMasterModel room : RealmController.with(this).getChatMasterList()) {
            if (empId.equalsIgnoreCase(room.getSenderId()) && otherId.equalsIgnoreCase(room.getReceiverId())
                    || empId.equalsIgnoreCase(room.getReceiverId()) && otherId.equalsIgnoreCase(room.getSenderId())) {
                return room.getChatId();
            }
        }
        return null;
    }

    /**
     * Records the new room with the employee as sender and creator, stamped with the current time;
     * copyToRealm must run inside the surrounding transaction.
     */
    private void createChatRoom() {
        ChatMasterModel chatMasterModel = new ChatMasterModel();
        chatMasterModel.setChatId(chatId);
        chatMasterModel.setSenderId(empId);
        chatMasterModel.setSenderName(empName);
        chatMasterModel.setReceiverId(otherId);
        chatMasterModel.setReceiverName(otherName);
        chatMasterModel.setCreatedByUserId(empId);
        chatMasterModel.setCreatedAt(Utility.getCurrentTimeStamp());
        realm.beginTransaction();
        realm.copyToRealm(chatMasterModel);
        realm.commitTransaction();
    }

    /**
     * Rebuilds the adapter from this chat's stored history instead of updating the old one, and
     * takes over its selection list, so later long presses and the delete action share that list.
     */
    private void loadMessages() {
        ChatBoxAdapter chatBoxAdapter = new ChatBoxAdapter(this, RealmController.with(this).getChatHistory(chatId), this, this);
        selectedMsgList = chatBoxAdapter.selectedMsgList;
        rvChat.setAdapter(chatBoxAdapter);
        rvChat.scrollToPosition(chatBoxAdapter.getItemCount() - 1);
        // Makes onCreateOptionsMenu run again, so the delete item follows the new selection list.
        invalidateOptionsMenu();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSend) {
            sendMessage();
        } else if (view.getId() == R.id.btnGreetings) {
            showGreetingsDialog();
        }
    }

    /* The server relays the message to every client, this one included: the service stores it */
    private void sendMessage() {
        // The text is trimmed, so blank or whitespace-only input sends nothing.
        String message = edtMessage.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The socket exists only after the service has connected; until then, or while the socket
        // is disconnected, the user sees a toast and the text stays in the box.
        Socket socket = socketService != null ? socketService.getSocket() : null;
        if (socket == null || !socket.connected()) {
            Toast.makeText(this, R.string.chat_server_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Payload keys use the server's snake_case names, except chatId; type is always 0 from
        // this screen, and merchant_id comes from Pref.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message", message);
            jsonObject.put("sender_id", empId);
            jsonObject.put("sender_name", empName);
            jsonObject.put("type", 0);
            jsonObject.put("merchant_id", Pref.getValue(this, "m_id", ""));
            jsonObject.put("receiver_id", otherId);
            jsonObject.put("receiver_name", otherName);
            jsonObject.put("chatId", chatId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        socket.emit("send_message", jsonObject);
        // The box is cleared right after emitting, without waiting for the server; the list
        // updates later through messageReceiver.
        edtMessage.setText("");
    }

    /**
     * Wraps the title of each stored predefined message in a GreetingsModel and lists them in a
     * plain dialog, kept in greetingsDialog so onItemClick can close it.
     */
    private void showGreetingsDialog() {
        List<GreetingsModel> greetingsList = new ArrayList<>();
        for (PredefinedMsgModel msgModel : RealmController.with(this).getGreetingList()) {
            greetingsList.add(new GreetingsModel(msgModel.getTitle()));
        }
        RecyclerView rvGreetings = new RecyclerView(this);
        rvGreetings.setLayoutManager(new LinearLayoutManager(this));
        rvGreetings.setAdapter(new GreetingsAdapter(greetingsList, this));
        greetingsDialog = new AlertDialog.Builder(this).setTitle(R.string.quick_replies).setView(rvGreetings).show();
    }

    @Override
    public void onItemClick(String text) {
        // A chosen quick reply replaces the typed text instead of being sent, and the cursor goes
        // to its end.
        edtMessage.setText(text);
        edtMessage.setSelection(text.length());
        greetingsDialog.dismiss();
    }

    @Override
    public void onItemLongClick(List<String> selectedList, String message, int position) {
        // Takes the adapter's current selection and redraws the menu, so the delete item appears
        // or hides.
        selectedMsgList = selectedList;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_box, menu);
        // The delete item shows only while at least one message is selected.
        menu.findItem(R.id.action_delete).setVisible(!selectedMsgList.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Deletes, in one transaction, every message of this chat whose createdAt equals a
            // selected value; messages that share a createdAt are removed together.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (String createdAt : selectedMsgList) {
                        realm.where(MessageModel.class).equalTo("chatId", chatId)
                                .equalTo("createdAt", createdAt).findAll().deleteAllFromRealm();
                    }
                }
            });
            // The reload shows the result and, through loadMessages, takes a fresh selection list
            // from the new adapter.
            loadMessages();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void displayDocument(String url, String fileName, String extension) {
        // Hands the document URL to whatever app handles ACTION_VIEW; fileName and extension play
        // no part.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
