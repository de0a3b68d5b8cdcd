/*
 * RecyclerView adapter for the main server list, where the first rows can also carry section
 * headers chosen purely by position. When isServerAvailble is true, positions 0, 1 and 2 can head
 * the Smart, Recent and Recommended sections. When it is false, position 0 can show Smart and
 * position 1 Recommended. filterList swaps the list and switches each header on or off together,
 * then rebinds everything. Taps go out through ServerSelection with adapter positions, and
 * updateServer flips a server's favourite flag in place.
 */
package com.telrevan.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrevan.app.R;
import com.telrevan.app.model.Datum;

import java.util.ArrayList;

public class RecommendedListAdapter extends RecyclerView.Adapter<RecommendedListAdapter.ViewHolder> {
    public static final String TAG = "RecommendedListAdapter";
    Context context;
    LayoutInflater inflter;
    private Filter filter;
    ServerSelection serverSelectionInterface;

    /**
     * Set once in the constructor; it picks which of the two header schemes onBindViewHolder uses.
     */
    boolean isServerAvailble;
    private ArrayList<Datum> filteredList;

    ArrayList<Datum> serverList;
    /**
     * Each header shows by default until filterList turns it off.
     */
    private boolean showSmartLocationHeader = true;
    private boolean showRecentLocationHeader = true;
    private boolean showRecommendedLocationHeader = true;

    public RecommendedListAdapter(Context applicationContext, ServerSelection serverSelectionInterface, ArrayList<Datum> serverList, boolean isServerAvailble) {
        this.context = applicationContext;
        this.serverList = serverList;
        this.serverSelectionInterface = serverSelectionInterface;
        this.isServerAvailble = isServerAvailble;
        inflter = (LayoutInflater.from(applicationContext));
    }

    /**
     * The Boolean arguments are unboxed into the header flags, so passing null throws. Example:
     * filterList(list, false, true, true) with a server available gives row 0 no header, row 1
     * "Recent Location" and row 2 "Recommended Location".
     */
    public void filterList(ArrayList<Datum> filterlist,Boolean Smart, Boolean RecentLocation, Boolean Recommend) {
        showSmartLocationHeader = Smart;
        showRecentLocationHeader = RecentLocation;
        showRecommendedLocationHeader = Recommend;
        serverList = filterlist;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // to set data to textview and imageview of each card layout
        final Datum data = serverList.get(position);
        // Reset on every bind because a recycled row that last showed a Smart or Recent header had
        // its favourite box hidden.
        holder.favBtn.setVisibility(View.VISIBLE);
        if (isServerAvailble) {

            // The headers sit inside ordinary item rows. The Smart and Recent rows hide the
            // favourite box, but the Recommended header row keeps it.
            if (position == 0 && showSmartLocationHeader) {
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerIcon.setImageResource(R.drawable.smart_location_icon);
                holder.headerText.setText("Smart Location");
                holder.favBtn.setVisibility(View.GONE);
            } else if (position == 1 && showRecentLocationHeader) {
               holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerIcon.setImageResource(R.drawable.recent_location_icon);
                holder.headerText.setText("Recent Location");
                holder.favBtn.setVisibility(View.GONE);
            } else if (position == 2 && showRecommendedLocationHeader) {
              holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerIcon.setImageResource(R.drawable.recommended_location_icon);
                holder.headerText.setText("Recommended Location");
            } else {
               // Must be hidden explicitly, or a recycled header row would keep showing its old
               // header on a plain row.
               holder.headerLayout.setVisibility(View.GONE);
            }
        } else {
            if (position == 0 && showSmartLocationHeader) {
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerIcon.setImageResource(R.drawable.smart_location_icon);
                holder.headerText.setText("Smart Location");
                holder.favBtn.setVisibility(View.GONE);
            } else if (position == 1 && showRecommendedLocationHeader) {
                holder.headerLayout.setVisibility(View.VISIBLE);
                holder.headerIcon.setImageResource(R.drawable.recommended_location_icon);
                holder.headerText.setText("Recommended Location");
            } else {
               holder.headerLayout.setVisibility(View.GONE);
            }
        }
        Glide.with(context).load(data.getFlag()).into(holder.flag_icon);
        holder.countryNameTextView.setText(data.getName());
        Log.e("countryName", String.valueOf(data));
        // The box is only touched when it disagrees with the data, so the row always ends up
        // showing the stored favourite state.
        if (holder.favBtn.isChecked() != data.getIsFavourited()) {
            holder.favBtn.setChecked(data.getIsFavourited());
        }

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

        // Tags keep the bind-time position; the favourite listener reads its tag only for logging
        // and reports getAdapterPosition to the host.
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
                // The tag was stored as an Integer and is unboxed here; it indexes serverList as
                // it stands when the tap happens.
                int pos = (int) view.getTag();
                Datum fav = serverList.get(pos);
                Log.i(TAG, "onCheckedChanged: data.getIsFavourited: " + fav.getIsFavourited());
                serverSelectionInterface.onFavServer(holder.getAdapterPosition());
            }
        });
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.country_list_design, parent, false);

        return new ViewHolder(view);
    }


    @Override
    public int getItemCount() {
            return serverList.size();

    }

    /**
     * Mutates the Datum inside whichever list is current, which is the caller's own list after
     * filterList, then rebinds all rows. Example: updateServer(3, true) shows row 3's box checked
     * after the rebind.
     */
    public void updateServer(int pos, boolean b) {
        serverList.get(pos).setIsFavourited(b);
        notifyDataSetChanged();
    }

    /**
     * Positions index into the adapter's current serverList, so they refer to filtered rows once
     * filterList has run.
     */
    public interface ServerSelection {
        public void onServerSelection(int pos);

        public void onFavServer(int pos);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        // init the item view's
        public ImageView flag_icon;
        public TextView countryNameTextView;
        public CheckBox favBtn;
        public TextView isStreaming;
        public TextView isGaming;
        public ConstraintLayout rootLayout;
        LinearLayout headerLayout;
        ImageView headerIcon;
        TextView headerText;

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
