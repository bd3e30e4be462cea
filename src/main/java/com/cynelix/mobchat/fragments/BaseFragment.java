/*
 * Shared base for fragments that keeps the host activity captured in onAttach, builds a progress
 * helper in onCreate, shows a help alert, and reads the logged-in user's role from stored
 * preferences. Role checks depend on mActivity, so before attach they give an empty role and
 * false.
 */
package com.cynelix.mobchat.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.activity.BaseActivity;
import com.cynelix.mobchat.utils.AlertUtils;
import com.cynelix.mobchat.utils.Pref;
import com.cynelix.mobchat.utils.ProgressUtils;

public class BaseFragment extends Fragment {
    protected FragmentActivity mActivity;
    ProgressUtils progressUtils;

    /**
     * True only while attached to an activity that is not finishing.
     */
    public boolean isNotFinishingActivity() {
        return mActivity != null && !mActivity.isFinishing();
    }

    public void showHelpDialog(String infoStr) {
        if (mActivity != null) {
            // The alert is titled with the app name, and its button listener does nothing extra.
            AlertUtils.showSimpleAlert(mActivity, mActivity.getString(R.string.app_name), infoStr,
                    new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity stays null unless the context is an Activity, which is then assumed to be a
        // FragmentActivity.
        if (context instanceof Activity) {
            mActivity = (FragmentActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressUtils=new ProgressUtils(getActivity());
    }
    public BaseActivity getParentActivity() {
        // Throws ClassCastException if the host is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public String getLoggedUserRole() {
        return mActivity!=null ? Pref.getValue(mActivity,
                "Role", "") : "";
    }

    public boolean isAdmin() {
        String userRole=getLoggedUserRole();
        // True for role ADMIN or MANAGER with case ignored, and an empty role gives false.
        return !TextUtils.isEmpty(userRole)  &&
                userRole.equalsIgnoreCase("ADMIN")
                || userRole.equalsIgnoreCase("MANAGER");
    }

}
