/*
 * Lists greeting texts from GreetingsModel entries and hands the tapped one back through
 * OnDialogItemClickListener. Each row_greetings row shows the model's title. On a tap the adapter
 * reads the text back from the row's TextView, so the listener receives exactly what was
 * displayed.
 */
package com.cynelix.mobchat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.listeners.OnDialogItemClickListener;
import com.cynelix.mobchat.model.GreetingsModel;

import java.util.List;

public class GreetingsAdapter extends RecyclerView.Adapter<GreetingsAdapter.MyViewHolder> {

    private List<GreetingsModel> greetingsList;
    private OnDialogItemClickListener itemClickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvGreetings;

        public MyViewHolder(View view) {
            super(view);
            tvGreetings = (TextView) view.findViewById(R.id.tvGreetings);
        }
    }


    public GreetingsAdapter(List<GreetingsModel> greetingsList, OnDialogItemClickListener itemClickListener) {
        this.greetingsList = greetingsList;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_greetings, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Reads the entry at this position from the list passed to the constructor, which is held
        // by reference rather than copied.
        GreetingsModel movie = greetingsList.get(position);
        holder.tvGreetings.setText(movie.getTitle());


        // Set again on every bind, so a recycled row reports the text it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(holder.tvGreetings.getText().toString());
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count follows the list size directly, so the caller must notify the adapter after
        // changing the list.
        return greetingsList.size();
    }
}
