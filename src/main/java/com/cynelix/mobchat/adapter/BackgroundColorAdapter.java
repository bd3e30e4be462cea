/*
 * Shows a list of background color swatches in a RecyclerView and lets the user pick one. Each row
 * is painted with its model's color code, and a check mark appears on the row whose code matches
 * the saved "bg_color" preference. A tap schedules an update 250 ms later that records the row in
 * checkedPosition, saves its color code to "bg_color" and redraws the whole list so the mark
 * moves. getSelected returns the item at checkedPosition, or null until a tap has taken effect.
 */
package com.cynelix.mobchat.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.R;
import com.cynelix.mobchat.listeners.OnItemClickListener;
import com.cynelix.mobchat.model.BackGroundColorsModel;
import com.cynelix.mobchat.utils.Pref;

import java.util.ArrayList;

public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundColorAdapter.ViewHolder> {

    private ArrayList<BackGroundColorsModel> mColorList;
    private Activity context;
    private OnItemClickListener mListener;
    /**
     * -1 means no row has been picked in this adapter instance; only the delayed click handler
     * changes it.
     */
    private int checkedPosition = -1;
    private int selectedItem;

    public BackgroundColorAdapter(Activity context, ArrayList<BackGroundColorsModel> mColorList, OnItemClickListener itemClickListener) {
        this.mColorList = mColorList;
        this.context = context;
        this.mListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bg_color_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        BackGroundColorsModel colorList = mColorList.get(position);
        viewHolder.bind(colorList);

        // Runs after bind, so the saved preference, not checkedPosition, decides whether the check
        // mark is finally shown; the match ignores case, so "#FFFFFF" and "#ffffff" are equal.
        String bgColor = Pref.getValue(context, "bg_color", "");
        if (bgColor.equalsIgnoreCase(colorList.getColorCode()))
            viewHolder.ivSelected.setVisibility(View.VISIBLE);
        else
            viewHolder.ivSelected.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mColorList.size();
    }

    public BackGroundColorsModel getSelected() {
        if (checkedPosition != -1) {
            return mColorList.get(checkedPosition);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rvParent;
        private ImageView ivSelected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rvParent = itemView.findViewById(R.id.rvParent);
            ivSelected = itemView.findViewById(R.id.ivSelected);
        }

        void bind(final BackGroundColorsModel colorList) {
            // Color.parseColor throws IllegalArgumentException for an unparseable code, so each
            // model's code must be a form such as "#RRGGBB".
            rvParent.setBackgroundColor(Color.parseColor(colorList.getColorCode()));
            if (checkedPosition == -1) {
                // nothing selected
                ivSelected.setVisibility(View.GONE);
            } else {
                if (checkedPosition == getAdapterPosition()) {
                    ivSelected.setVisibility(View.VISIBLE);
                } else {
                    ivSelected.setVisibility(View.GONE);
                }
            }

            // selection is applied after a short delay
            final Handler handler = new Handler();
            // A one-element array lets the anonymous listener assign the Runnable while the local
            // stays final.
            final Runnable[] runnable = new Runnable[1];
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    runnable[0] = new Runnable() {
                        @Override
                        public void run() {
                            ivSelected.setVisibility(View.VISIBLE);

                            // Tapping the row that is already checked only shows the mark; nothing
                            // is saved and the list is not refreshed.
                            if (checkedPosition != getAdapterPosition()) {
                                checkedPosition = getAdapterPosition();
                                // getAdapterPosition gives -1 if the row was removed or rebound
                                // during the delay; checkedPosition is then -1 and nothing is
                                // saved.
                                if (getAdapterPosition() != -1) {
                                    Pref.setValue(context, "bg_color", mColorList.get(getAdapterPosition()).getColorCode());
                                    // A full refresh rebinds every row, so the preference check in
                                    // onBindViewHolder hides the mark on the previously chosen
                                    // row.
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    };
                    // The Handler was created in bind, so the update runs on that thread after 250
                    // ms.
                    handler.postDelayed(runnable[0], 250);
                }
            });
        }
    }
}
