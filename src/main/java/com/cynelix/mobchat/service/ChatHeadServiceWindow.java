/*
 * Started service that keeps one floating overlay view showing the latest sender and message. The
 * first start inflates the view and adds it; every start replaces the text and the intent a tap
 * opens, copying all extras of the starting intent into a ChatBoxActivity launch. The close icon
 * removes the view and stops the service, and onDestroy removes the view too if it is still there.
 */
package com.cynelix.mobchat.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.activity.ChatBoxActivity;

/* A small overlay window with the latest message; a tap opens its chat */
public class ChatHeadServiceWindow extends Service {

    private WindowManager windowManager;
    private View chatHeadView;
    private TextView tvName, tvMessage;
    private Intent chatIntent;

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered, so the service is driven by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The view is added only once; later starts reuse it, so new messages update one bubble
        // instead of stacking windows.
        if (chatHeadView == null) {
            showChatHead();
        }
        // NEW_TASK is needed to start an activity from a service; the extras pass through
        // unchanged, so ChatBoxActivity reads chatId, senderId and the rest from them.
        chatIntent = new Intent(this, ChatBoxActivity.class).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tvName.setText(intent.getStringExtra("senderName"));
        tvMessage.setText(intent.getStringExtra("message"));
        // If the process is killed, the service is not recreated until a new start arrives.
        return START_NOT_STICKY;
    }

    private void showChatHead() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        chatHeadView = LayoutInflater.from(this).inflate(R.layout.chat_head, null);
        tvName = chatHeadView.findViewById(R.id.tvName);
        tvMessage = chatHeadView.findViewById(R.id.tvMessage);
        chatHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(chatIntent);
            }
        });
        chatHeadView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeChatHead();
                stopSelf();
            }
        });

        // From Android O onward TYPE_APPLICATION_OVERLAY is required, and older versions use
        // TYPE_PHONE; FLAG_NOT_FOCUSABLE leaves key input with the app behind.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pins the bubble to the top-left corner of the screen.
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(chatHeadView, params);
    }

    private void removeChatHead() {
        // The null check makes a second call do nothing; both the close icon and onDestroy call
        // this method.
        if (chatHeadView != null) {
            windowManager.removeView(chatHeadView);
            chatHeadView = null;
        }
    }

    @Override
    public void onDestroy() {
        removeChatHead();
        super.onDestroy();
    }
}
