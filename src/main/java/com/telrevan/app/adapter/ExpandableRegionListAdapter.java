/*
 * Binds region titles as the group rows and each region's Datum entries as the child rows of an
 * expandable list. A group's title is looked up by index in the title list, and its children come
 * from the map keyed by that title. Each title therefore needs a map entry, or getChildrenCount
 * throws. Child rows report taps through ServerSelection with the region title and the child
 * index, not the Datum itself, so the host resolves the server from its own copy of the map. Both
 * view builders inflate a layout only when no recycled view is passed in, and both catch
 * exceptions thrown while binding.
 */
package com.telrevan.app.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.telrevan.app.R;
import com.telrevan.app.model.Datum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableRegionListAdapter extends BaseExpandableListAdapter {

    ServerSelection serverSelectionInterface;
    ArrayList<Datum> serverList;

    /**
     * Maps each region title to its servers; the list order is what child positions index into.
     */
    HashMap<String, List<Datum>> expandableListDetail;
    private Context context;
    private List<String> expandableListTitle;

    public ExpandableRegionListAdapter(Context context, ServerSelection serverSelectionInterface, List<String> expandableListTitle, HashMap<String, List<Datum>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.serverSelectionInterface = serverSelectionInterface;
    }

    /**
     * Any failure, such as a title missing from the map or an index out of range, is swallowed and
     * a bare Object is returned; the Datum cast in getChildView then throws and is caught there.
     */
    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        Object result = new Object();
        try {
            result = this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                    .get(expandedListPosition);
        } catch (Exception ignored) {

        }
        return result;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Only the child index is returned, so ids repeat across groups (child 0 of every region
        // is id 0); hasStableIds reports false to match.
        return expandedListPosition;
    }

    @Override
    public View getChildView(final int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Any exception while binding is logged and convertView is returned as it stands. If
        // inflation itself fails on a null convertView, the row view returned is null.
        try {
            // A new holder is made on every bind and is stored as the tag only on fresh inflation;
            // its fields are refilled by findViewById below, so a recycled row's stored holder is
            // never read.
            ChildViewHolder holder = new ChildViewHolder();
            final Datum data = (Datum) getChild(listPosition, expandedListPosition);
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.country_list_design, null);
                convertView.setTag(holder);
            }
            final TextView childText = convertView.findViewById(R.id.countryName);

            ImageView flagIcon = convertView.findViewById(R.id.flagIcon);

            ConstraintLayout itemLayout = convertView.findViewById(R.id.itemLayout);
            CheckBox favouritedBtn = convertView.findViewById(R.id.favRadioBtn);

            {
                // Listeners are set on every bind so that a recycled row calls back with this
                // bind's group and child positions rather than those of the row it last showed.
                favouritedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This listener on the favourite checkbox is replaced further down by a
                        // second setOnClickListener on the same view, and a view keeps only one
                        // click listener, so the later one is what fires.
                        serverSelectionInterface.onFavServer(getGroup(listPosition).toString(), expandedListPosition);
                    }
                });

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        serverSelectionInterface.onServerSelection(getGroup(listPosition).toString(), expandedListPosition);
                    }
                });
            }


            childText.setText(data.getName());

            Glide.with(context).load(data.getFlag()).into(flagIcon);

            holder.favRadio = convertView.findViewById(R.id.favRadioBtn);
            // The checked state is reset from the data each bind, overwriting whatever a recycled
            // row or a user tap left on the box.
            holder.favRadio.setChecked(data.getIsFavourited());

            holder.isStreaming = convertView.findViewById(R.id.forStreaming);
            holder.isGaming = convertView.findViewById(R.id.forGaming);

            // The tag must match the exact lowercase string "streaming"; when it is absent the
            // label is GONE and frees its space.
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
                // Unlike the streaming label, an absent "gaming" tag leaves the label INVISIBLE,
                // so it still takes up its space in the row.
                holder.isGaming.setVisibility(View.INVISIBLE);

            }

            holder.favRadio.setTag(expandedListPosition);
            holder.favRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "This is finnaly ", Toast.LENGTH_SHORT).show();
                    Log.i("TAG", "onCheckedChanged: " + getGroup(listPosition).toString() + " -> " + expandedListPosition);
                    serverSelectionInterface.onFavServer(getGroup(listPosition).toString(), expandedListPosition);
                }
            });

            // The root layout reports the same selection callback as itemLayout above, keyed by
            // group title and child index.
            ConstraintLayout rootLayout = convertView.findViewById(R.id.root);
            rootLayout.setTag(expandedListPosition);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TAG", "onClick: " + getGroup(listPosition).toString() + " -> " + expandedListPosition);
                    serverSelectionInterface.onServerSelection(getGroup(listPosition).toString(), expandedListPosition);
                }
            });

        } catch (Exception e) {
            Log.e("TAG", "getChildView: ", e);
        }
        return convertView;
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // Not guarded: a title with no map entry makes get return null, and size() then throws
        // here.
        return this.expandableListDetail.get(this.expandableListTitle.get(listPosition))
                .size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        try {
            // If anything below throws, the exception is swallowed without logging and convertView
            // is returned as it stood, which may be null.
            String listTitle = (String) getGroup(listPosition);
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) this.context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.region_header, null);
            }
            ImageView groupHolder = convertView.findViewById(R.id.groupHolder);
            // The arrow is set on every bind because recycled header views keep the icon of their
            // previous group.
            if (isExpanded)
                groupHolder.setImageResource(R.drawable.group_up_icon);
            else
                groupHolder.setImageResource(R.drawable.groud_down_icon);

            TextView listTitleTextView = (TextView) convertView
                    .findViewById(R.id.regionName);
            listTitleTextView.setTypeface(null, Typeface.BOLD);
            listTitleTextView.setText(listTitle);
        } catch (Exception e) {

        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }

    /**
     * Callbacks receive the region title and the child's index within that region's list.
     */
    public interface ServerSelection {

        public void onServerSelection(String region, int position);

        public void onFavServer(String region, int position);

    }

    /**
     * Holds the favourite box and the two tag labels of a child row.
     */
    class ChildViewHolder {

        CheckBox favRadio;
        TextView isStreaming;
        TextView isGaming;
    }

}
