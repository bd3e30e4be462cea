/*
 * Base screen that keeps a reference to the running activity and gives subclasses two helpers.
 */
package com.cynelix.mobchat.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynelix.mobchat.adapter.EmployeeRecentListAdapter;

public class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    /**
     * False before onCreate has set mActivity, and false once the activity is finishing.
     */
    public boolean isNotFinishingActivity() {
        return mActivity != null && !mActivity.isFinishing();
    }

    /**
     * Takes the name-joining rule from the recent-list adapter, built with null only to reach that
     * method.
     */
    public String getJoinedName(String fName, String lName) {
        return new EmployeeRecentListAdapter(null).getJoinedName(fName, lName);
    }
}
