/*
 * Shows a ticket form bundled as a local HTML asset inside a WebView popup, picking the portrait
 * or wide page and zoom from the activity's current orientation. Every link the page follows loads
 * in this same WebView. When a finished page's URL starts with a fixed portal prefix or is
 * about:blank, the dialog dismisses itself 1.5 seconds later. Tapping the close icon or outside
 * the dialog closes it at once.
 */
package com.cynelix.mobchat.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelix.mobchat.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewCreateTicketDialog extends Dialog implements View.OnClickListener {
    static public String COMMON_DATE_FORMAT = "MM/dd/yyyy";
    List<String> spList = new ArrayList<>();
    private final Activity activity;
    private TextView txtBodySMSTemplate;
    private Button btnCancel;
    private WebView webView;
    private ImageView ivClose;

    public PreviewCreateTicketDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_preview_create_ticket);
        // Clears the default window background, so only the views drawn by the layout are visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        init();
    }

    private void init() {
        webView = findViewById(R.id.webView);
        ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);

        WebSettings settings = webView.getSettings();
        // Lets the bundled form's scripts run.
        settings.setJavaScriptEnabled(true);
        // Zoom is 80 percent in portrait and 90 percent otherwise.
        if (isPort()) {
            webView.setInitialScale(80);
        } else {
            webView.setInitialScale(90);
        }
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            webView.loadUrl("file:///android_asset/html/create_ticket_port.html");
        } else {
            webView.loadUrl("file:///android_asset/html/create_ticket.html");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String urlNewString) {
                // Loading the URL here and returning true keeps every navigation in this WebView
                // instead of handing it to another app.
                webView.loadUrl(urlNewString);
                Log.i("webView:-  ", "shouldOverrideUrlLoading");
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("webView:-  ", "onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // close the dialog shortly after the form leaves the local page
                if (webView.getUrl().startsWith("https://universal.portal.example/") || webView.getUrl().equalsIgnoreCase("about:blank")) {
                    // The 1500 ms delay leaves the final page visible briefly before dismiss()
                    // closes the dialog.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 1500);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the close icon registers this listener, so other views never reach this check.
        if (view.getId() == R.id.ivClose) {
            dismiss();
        }
    }

    /**
     * Square or undefined orientations return false and get the landscape zoom.
     */
    public boolean isPort() {
        int orientation = activity.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
