/*
 * RecyclerView adapter for favourite servers, built on the same row layout as the other server
 * lists. Each row shows a flag, a name, the favourite state and streaming or gaming labels. Taps
 * on the row and on the favourite box go out through RecommendedListAdapter.ServerSelection with
 * the holder's current adapter position. filterList swaps in a new list reference and rebinds
 * every row. The holder looks up the header views but does not set them.
 */
package com.telrevan.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrevan.app.R;
import com.telrevan.app.model.Datum;

import java.util.ArrayList;

public class FavouriteListAdapter extends RecyclerView.Adapter<FavouriteListAdapter.ViewHolder> {
    Context context;
    LayoutInflater inflter;
    RecommendedListAdapter.ServerSelection serverSelectionInterface;

    ArrayList<Datum> serverList;

    public FavouriteListAdapter(Context applicationContext, RecommendedListAdapter.ServerSelection serverSelectionInterface, ArrayList<Datum> serverList) {
        this.context = applicationContext;
        this.serverList = serverList;
        this.serverSelectionInterface = serverSelectionInterface;
        inflter = (LayoutInflater.from(applicationContext));
    }

    /**
     * The given list itself becomes the backing list, not a copy, so later changes to it show on
     * the next notify.
     */
    public void filterList(ArrayList<Datum> filterlist) {
        // replace the shown list with the filtered one
        serverList = filterlist;
        // refresh the recycler view
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // to set data to textview and imageview of each card layout
        final Datum data = serverList.get(position);
        if (data != null && data.getTags() != null && !data.getTags().isEmpty() && data.getTags().contains("streaming")) {

            holder.isStreaming.setText("Streaming");
            holder.isStreaming.setVisibility(View.VISIBLE);
        } else {
            holder.isStreaming.setVisibility(View.GONE);
        }

        if (data != null && data.getTags() != null && !data.getTags().isEmpty() && data.getTags().contains("gaming")) {

            holder.isGaming.setText("Gaming");
            holder.isGaming.setVisibility(View.VISIBLE);

        } else {
            holder.isGaming.setVisibility(View.INVISIBLE);

        }
        holder.countryNameTextView.setText(data.getName());


        Glide.with(context).load(data.getFlag()).into(holder.flag_icon);

        holder.favBtn.setChecked(data.getIsFavourited());
        // Tags keep the bind-time position, but the listeners below use getAdapterPosition, which
        // stays current after items move without a rebind and is -1 (NO_POSITION) while a removed
        // item awaits layout.
        holder.rootLayout.setTag(position);

        holder.favBtn.setTag(position);
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                serverSelectionInterface.onServerSelection(holder.getAdapterPosition());
            }
        });

        holder.favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serverSelectionInterface.onFavServer(holder.getAdapterPosition());

            }
        });

    }

    @Override
    public FavouriteListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach false gives the row the parent's layout params
        // without adding it, as RecyclerView requires.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.country_list_design, parent, false);

        return new ViewHolder(view);
    }

    // Total number of rows
    @Override
    public int getItemCount() {
        // serverList must not be null; only the constructor and filterList set it.
        return serverList.size();
    }
    /**
     * Resolves each row's views once when the row is created, so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ListView listView;
        // init the item view's
        public ImageView flag_icon;
        public TextView countryNameTextView;
        public CheckBox favBtn;
        public ConstraintLayout rootLayout;
        LinearLayout headerLayout;
        ImageView headerIcon;
        TextView headerText;
        public TextView isStreaming;
        public TextView isGaming;

        public ViewHolder(View itemView) {
            super(itemView);
            flag_icon = itemView.findViewById(R.id.flagIcon);
            countryNameTextView = itemView.findViewById(R.id.countryName);
            favBtn = itemView.findViewById(R.id.favRadioBtn);
            rootLayout = itemView.findViewById(R.id.root);
            headerLayout = itemView.findViewById(R.id.headingLayout);
            headerIcon = itemView.findViewById(R.id.headerIcon);
            headerText = itemView.findViewById(R.id.heading);
            isStreaming = itemView.findViewById(R.id.forStreaming);
            isGaming = itemView.findViewById(R.id.forGaming);
        }
    }
}
