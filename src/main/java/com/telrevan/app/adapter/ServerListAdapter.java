/*
 * Read-only RecyclerView adapter that shows each server's flag, loaded through Glide, and its
 * name. It uses the same row layout as the other server lists. No click listeners are attached,
 * and the row's other views (favourite box, tag labels, header) are left as the layout inflates
 * them.
 */
package com.telrevan.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrevan.app.R;
import com.telrevan.app.model.Datum;

import java.util.ArrayList;

public class ServerListAdapter extends RecyclerView.Adapter<ServerListAdapter.ViewHolder> {
    Context context;
    LayoutInflater inflter;

    ArrayList<Datum> serverList;

    public ServerListAdapter(Context applicationContext, ArrayList<Datum> serverList) {
        this.context = applicationContext;
        this.serverList = serverList;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public void onBindViewHolder(final ServerListAdapter.ViewHolder holder, int position) {
        // to set data to textview and imageview of each card layout
        final Datum data = serverList.get(position);
        // Glide loads are tied to the context given to the constructor rather than the row's own
        // view.
        Glide.with(context).load(data.getFlag()).into(holder.flag_icon);
        holder.countryNameTextView.setText(data.getName());
    }

    @Override
    public ServerListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.country_list_design, parent, false);

        return new ViewHolder(view);
    }

    // Total number of rows
    @Override
    public int getItemCount() {
        return serverList.size();
    }
    /**
     * rootLayout is looked up but not used in binding.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // init the item view's
        public ImageView flag_icon;
        public TextView countryNameTextView;
        public ConstraintLayout rootLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            flag_icon = itemView.findViewById(R.id.flagIcon);
            countryNameTextView = itemView.findViewById(R.id.countryName);
            rootLayout = itemView.findViewById(R.id.root);
        }
    }
}
