/*
 * Runs the main screen. It swaps a dashboard fragment or a chat-list fragment into one container
 * and remembers which one is current, so broadcasts can redraw it. onCreate starts
 * SocketBackgroundService and registers a receiver for the service's dashboard and delete actions.
 * A dashboard broadcast first stores a Realm chat room for its message when none exists, and every
 * broadcast then rebuilds the current section. The options menu either switches section or opens
 * the quick-reply, background-colour, share and ticket dialogs. The receiver is unregistered in
 * onDestroy, which ties registration to the activity's lifecycle.
 */
package com.cynelix.mobchat.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.adapter.BackgroundColorAdapter;
import com.cynelix.mobchat.dialogs.PredefinedMsgDialog;
import com.cynelix.mobchat.dialogs.PreviewCreateTicketDialog;
import com.cynelix.mobchat.dialogs.ShareChatAppDialog;
import com.cynelix.mobchat.fragments.FragmentChats;
import com.cynelix.mobchat.fragments.FragmentDashboard;
import com.cynelix.mobchat.fragments.FragmentNoRecentChat;
import com.cynelix.mobchat.model.BackGroundColorsModel;
import com.cynelix.mobchat.model.ChatMasterModel;
import com.cynelix.mobchat.service.SocketBackgroundService;
import com.cynelix.mobchat.utils.RealmController;
import com.cynelix.mobchat.utils.Utility;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainNewActivity extends BaseActivity {

    /**
     * Holds the section shown last, so a broadcast redraws that same one. It starts as the
     * dashboard, and onCreate shows it first.
     */
    private int currentSection = R.id.menu_dashboard;

    /**
     * Gets both actions registered in onCreate. Only the dashboard action stores a room. The
     * delete action only redraws, so a room deleted elsewhere drops out of the chat list.
     */
    private final BroadcastReceiver dashboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SocketBackgroundService.DASHBOARD_ACTION.equals(intent.getAction())) {
                createChatRoom(intent.getStringExtra("DataToDashboard"));
            }
            showSection(currentSection);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        // Keeps the socket service running alongside the main screen. Calling startService on a
        // service that is already running only delivers another start command.
        startService(new Intent(this, SocketBackgroundService.class));

        IntentFilter filter = new IntentFilter(SocketBackgroundService.DASHBOARD_ACTION);
        filter.addAction(SocketBackgroundService.DASHBOARD_ACTION_DELETE);
        // only this app (signed alike) may send them: the receiver stores what they carry
        registerReceiver(dashboardReceiver, filter, getPackageName() + ".permission.DASHBOARD", null);

        // currentSection is not restored from savedInstanceState, so a recreated activity also
        // opens on the dashboard.
        showSection(currentSection);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(dashboardReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Both section items pass their own menu id to showSection, which uses it as the
            // section key.
            case R.id.menu_dashboard:
            case R.id.menu_chats:
                showSection(item.getItemId());
                return true;
            case R.id.menu_quick_replies:
                new PredefinedMsgDialog(this).show();
                return true;
            case R.id.menu_chat_background:
                showBackgroundColorDialog();
                return true;
            case R.id.menu_share_app:
                new ShareChatAppDialog(this).show();
                return true;
            case R.id.menu_create_ticket:
                new PreviewCreateTicketDialog(this).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new fragment on every call rather than reusing one. For the chats id it runs the
     * getChats query: zero rooms gives FragmentNoRecentChat, one or more gives FragmentChats. Any
     * other id, including the dashboard's, gives FragmentDashboard.
     */
    public void showSection(int section) {
        currentSection = section;
        Fragment fragment;
        if (section == R.id.menu_chats) {
            fragment = FragmentChats.getChats(this).size() > 0 ? new FragmentChats() : new FragmentNoRecentChat();
        } else {
            fragment = new FragmentDashboard();
        }
        // commitAllowingStateLoss lets a broadcast that arrives after onSaveInstanceState still
        // replace the fragment instead of throwing IllegalStateException. That replacement may be
        // lost when state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /* A message of a chat this device has no room for yet: store the room from the message */
    private void createChatRoom(String data) {
        // The lookup by chatId keeps one room per chat, so a later message of a known chat stores
        // nothing. A missing key or a wrong type throws JSONException, which is only logged. Realm
        // stays untouched in that case, because the transaction begins only after every field has
        // been read.
        try {
            JSONObject json = new JSONObject(data);
            String chatId = json.getString("chatId");
            Realm realm = RealmController.with(this).getRealm();
            if (realm.where(ChatMasterModel.class).equalTo("chatId", chatId).findFirst() == null) {
                ChatMasterModel chatMasterModel = new ChatMasterModel();
                chatMasterModel.setChatId(chatId);
                chatMasterModel.setSenderId(json.getString("sender_id"));
                chatMasterModel.setSenderName(json.getString("sender_name"));
                chatMasterModel.setReceiverId(json.getString("receiver_id"));
                chatMasterModel.setReceiverName(json.getString("receiver_name"));
                // The sender of the first message seen is recorded as the room's creator.
                chatMasterModel.setCreatedByUserId(json.getString("sender_id"));
                // Both timestamps are the local time of arrival; neither is taken from the
                // message.
                chatMasterModel.setCreatedAt(Utility.getCurrentTimeStamp());
                chatMasterModel.setLastUpdatedAt(Utility.getCurrentTimeStamp());
                chatMasterModel.setLastMessage(json.getString("message"));
                chatMasterModel.setMessageType(json.getInt("type"));
                realm.beginTransaction();
                realm.copyToRealm(chatMasterModel);
                realm.commitTransaction();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showBackgroundColorDialog() {
        ArrayList<BackGroundColorsModel> colorList = new ArrayList<>();
        // Builds one model per entry of the bg_colors array, in array order, and the grid below
        // lays them out three to a row.
        for (String colorCode : getResources().getStringArray(R.array.bg_colors)) {
            colorList.add(new BackGroundColorsModel(colorCode));
        }
        RecyclerView rvColors = new RecyclerView(this);
        rvColors.setLayoutManager(new GridLayoutManager(this, 3));
        // the adapter keeps the choice itself (Pref bg_color)
        rvColors.setAdapter(new BackgroundColorAdapter(this, colorList, null));
        // OK has no listener and only dismisses the dialog. The choice has already been kept by
        // the adapter.
        new AlertDialog.Builder(this)
                .setTitle(R.string.chat_background)
                .setView(rvColors)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
