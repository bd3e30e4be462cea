/*
 * Tests the chat head service. Started with sender, message and chat ids, it must add one view to
 * the window manager showing the sender and the message. Tapping the view must start
 * ChatBoxActivity with all six extras copied from the start intent. The close icon must remove the
 * view and stop the service.
 */
package com.cynelix.mobchat.service;

import static com.cynelix.mobchat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.activity.ChatBoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceWindowTest {

    @Before
    public void setUp() {
        clearStore();
    }

    @Test
    public void showsSenderAndMessageATapOpensTheChatAndCloseRemovesIt() {
        Intent intent = new Intent(app(), ChatHeadServiceWindow.class).putExtra("senderName", "Ben Jones")
                .putExtra("message", "hello").putExtra("chatId", "1002_1001").putExtra("senderId", "1002")
                .putExtra("receiverId", "1001").putExtra("userName", "Anna Smith");
        // startCommand(0, 1) passes flags 0 and start id 1, and onStartCommand receives the intent
        // given to buildService.
        ChatHeadServiceWindow service = Robolectric.buildService(ChatHeadServiceWindow.class, intent).create().startCommand(0, 1).get();
        // Shadow.extract gives Robolectric's record of the window manager, whose views list holds
        // the views added and not yet removed.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(WindowManager.class));
        assertEquals(1, windows.getViews().size());
        View head = windows.getViews().get(0);
        assertEquals("Ben Jones", ((TextView) head.findViewById(R.id.tvName)).getText().toString());
        assertEquals("hello", ((TextView) head.findViewById(R.id.tvMessage)).getText().toString());

        head.performClick();
        Intent chat = shadowOf(service).getNextStartedActivity();
        assertEquals(ChatBoxActivity.class.getName(), chat.getComponent().getClassName());
        // Every extra must be passed through unchanged, compared key by key.
        for (String key : new String[] {"senderName", "message", "chatId", "senderId", "receiverId", "userName"}) {
            assertEquals(intent.getStringExtra(key), chat.getStringExtra(key));
        }

        head.findViewById(R.id.ivClose).performClick();
        // Close must both remove the view and stop the service; doing only one of them fails this
        // test.
        assertTrue(windows.getViews().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
