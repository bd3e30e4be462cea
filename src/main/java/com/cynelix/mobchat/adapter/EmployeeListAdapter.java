/*
 * Shows employees in a RecyclerView, one row per entry of the supplied list, with full name and
 * email, and reports row taps through OnItemClick2Listener. onCreateViewHolder inflates
 * employee_list_item and MyViewHolder caches its two text views. onBindViewHolder fills them and
 * attaches the click handler. The list is held by reference, so the caller must notify the adapter
 * after changing it.
 */
package com.cynelix.mobchat.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.listeners.OnItemClick2Listener;
import com.cynelix.mobchat.responsemodel.EmployeeListResponse;

import java.util.List;

public class EmployeeListAdapter extends RecyclerView.Adapter<EmployeeListAdapter.MyViewHolder> {

    private List<EmployeeListResponse.DataBean> modelList;
    private Activity activity;
    private OnItemClick2Listener onItemClickListener;

    public EmployeeListAdapter(Activity activity, List<EmployeeListResponse.DataBean> modelList, OnItemClick2Listener onItemClickListener) {
        this.activity = activity;
        this.modelList = modelList;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Only sets the list, so activity and the click listener stay null.
     */
    public EmployeeListAdapter(List<EmployeeListResponse.DataBean> modelList) {
        this.modelList = modelList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvEmpName, tvEmpEmail;


        public MyViewHolder(View view) {
            super(view);
            tvEmpName = (TextView) view.findViewById(R.id.tvEmpName);
            tvEmpEmail = (TextView) view.findViewById(R.id.tvEmpEmail);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.employee_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final EmployeeListResponse.DataBean model = modelList.get(position);

        // The name is first and last joined by one space, so "Ana" and "Ruiz" give "Ana Ruiz".
        holder.tvEmpName.setText(model.getFirst_name() + " " + model.getLast_name());

        // TextUtils.isEmpty treats both null and "" as empty, so a missing email is shown as empty
        // text.
        holder.tvEmpEmail.setText(!TextUtils.isEmpty(model.getEmail()) ? model.getEmail() : "");

        // A new listener is set on every bind because recycled views are reused for other
        // positions. The captured model ties the tap to the employee now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the employee id and the same full-name string built for display.
                onItemClickListener.onItemClick(model.getEmployee_id(), model.getFirst_name() + " " + model.getLast_name());
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

}
