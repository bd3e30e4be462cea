/*
 * One-time help screen whose continue button records the seen flag and moves on to the main
 * screen.
 */
package com.cynelix.mobchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.utils.Pref;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the help is shown once: the next login goes straight to the main screen
                Pref.setValue(HelpActivity.this, "help_flag", "1");
                startActivity(new Intent(HelpActivity.this, MainNewActivity.class));
                // finish takes this screen off the back stack, so pressing Back on the main screen
                // does not return here.
                finish();
            }
        });
    }
}
