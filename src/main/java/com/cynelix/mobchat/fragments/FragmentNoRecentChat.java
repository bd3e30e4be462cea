/*
 * Shows the screen for when there are no recent chats. It inflates a layout with two underlined
 * text links and, in portrait only, sets the action bar title. Clicks on the links either open the
 * employee list activity, expecting a result, or show a scheduling dialog. Arguments come in
 * through newInstance's Bundle and are copied into fields in onCreate, which runs before
 * onCreateView builds the views.
 */
package com.cynelix.mobchat.fragments;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.activity.EmployeeListActivity;
import com.cynelix.mobchat.dialogs.ScheduleTraining;

public class FragmentNoRecentChat extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ActionBar ab;
    private View rootView;
    private String mParam1;
    private String mParam2;
    private TextView tvAddPeople;
    private TextView tvSchedule;
    FragmentManager fm;


    public FragmentNoRecentChat() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle, which the system keeps when it recreates the
     * fragment, unlike values passed to a constructor.
     */
    public static FragmentNoRecentChat newInstance(String param1, String param2) {
        FragmentNoRecentChat fragment = new FragmentNoRecentChat();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // There are no arguments when the fragment is built through the empty constructor rather
        // than newInstance, so both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_no_recent_chat, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // The title is only changed in portrait; in landscape the action bar keeps whatever the
        // activity set.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Assumes the host is an AppCompatActivity; any other host throws ClassCastException
            // on this cast.
            ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.setTitle(Html.fromHtml("<small>Chat -</small>"));
            ab.setSubtitle(Html.fromHtml("<small> Chats</small>"));
        }
        tvAddPeople = (TextView) rootView.findViewById(R.id.tvAddPeople);
        tvSchedule = (TextView) rootView.findViewById(R.id.tvSchedule);

        SpannableString content = new SpannableString(getString(R.string.add_people));
        // The underline covers the whole string, from index 0 to its length, with no span flags,
        // so the text reads as a link.
        content.setSpan(new UnderlineSpan(),0,content.length(),0);
        tvAddPeople.setText(content);

        SpannableString content1 = new SpannableString(getString(R.string.click_here));
        content1.setSpan(new UnderlineSpan(),0,content1.length(),0);
        tvSchedule.setText(content1);

        tvAddPeople.setOnClickListener(this);
        tvSchedule.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Both text views share this listener, so the view id picks the action; any other id falls
        // through and does nothing.
        switch (view.getId()){
            case R.id.tvAddPeople:
                Intent intent = new Intent(getActivity(), EmployeeListActivity.class);
                // Request code 100 tags this launch so a result handler can tell its reply apart
                // from others.
                startActivityForResult(intent,100);
                break;

            case R.id.tvSchedule:
                ScheduleTraining scheduleTraining = new ScheduleTraining(getActivity());
                scheduleTraining.show();
                break;
        }
    }
}
