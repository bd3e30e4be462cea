/*
 * Shows employees from GetEmployeeResponseV5.DataBean entries as employee_recent_list_item rows.
 * Each row has the first name, a one-letter avatar tinted with a random colour and a click
 * handler. On a tap, onBindViewHolder hands the employee id and full name to OnItemClick2Listener.
 * The one-argument constructor sets only the list, leaving activity and the listener null.
 */
package com.cynelix.mobchat.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.listeners.OnItemClick2Listener;
import com.cynelix.mobchat.responsemodel.GetEmployeeResponseV5;

import java.util.List;
import java.util.Random;

public class EmployeeRecentListAdapter extends RecyclerView.Adapter<EmployeeRecentListAdapter.MyViewHolder> {

    private List<GetEmployeeResponseV5.DataBean> modelList;
    private Activity activity;
    private OnItemClick2Listener onItemClickListener;

    public EmployeeRecentListAdapter(Activity activity, List<GetEmployeeResponseV5.DataBean> modelList, OnItemClick2Listener onItemClickListener) {
        this.activity = activity;
        this.modelList = modelList;
        this.onItemClickListener = onItemClickListener;
    }

    public EmployeeRecentListAdapter(List<GetEmployeeResponseV5.DataBean> modelList) {
        this.modelList = modelList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvProfile, tvProfilUserName;
        public ImageView ivProfile;

        public MyViewHolder(View view) {
            super(view);
            tvProfile = (TextView) view.findViewById(R.id.tvProfile);
            tvProfilUserName = (TextView) view.findViewById(R.id.tvProfilUserName);
            ivProfile = (ImageView) view.findViewById(R.id.ivProfile);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.employee_recent_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final GetEmployeeResponseV5.DataBean model = modelList.get(position);

        holder.tvProfilUserName.setText(model.getFirst_name());

        // The avatar letter is the first character of the first name. It is empty when the name is
        // null or empty, which avoids calling charAt(0) on an empty string.
        holder.tvProfile.setText(TextUtils.isEmpty(model.getFirst_name()) ? "" : "" + model.getFirst_name().charAt(0));

        /* random tint for each item's avatar */
        Random rnd = new Random();
        // A fresh Random is drawn on every bind, so the same employee gets a new fully opaque
        // colour, each channel 0 to 255, whenever its row is rebound, such as after scrolling away
        // and back.
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        holder.ivProfile.setColorFilter(color);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name passed on is the first name, one space and the last name joined
                // directly. By Java string concatenation, a null part appears as the text "null".
                onItemClickListener.onItemClick(model.getEmployee_id(), model.getFirst_name() + " " + model.getLast_name());
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    /**
     * Joins the first and last name with one space when both are non-empty. Otherwise it returns
     * whichever one is non-empty, or an empty string if neither is. For example, ("Ana", null)
     * gives "Ana" and (null, "") gives "".
     */
    public String getJoinedName(String fName, String lName){
        String name = "";

        if(fName != null && lName != null && !TextUtils.isEmpty(fName) && !TextUtils.isEmpty(lName))
            name = fName +" "+lName;
        else if (fName != null && !TextUtils.isEmpty(fName))
            name =  fName;
        else if (lName != null && !TextUtils.isEmpty(lName))
            name = lName;

        return name;
    }

}
