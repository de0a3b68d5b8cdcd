/*
 * Shows application entries as rows with an icon, a name and a switch, and reports each switch
 * toggle to a splitTunnel callback. The adapter reads straight from the list it is given, and
 * setData clears and refills that same list object, so the caller's list changes as well. On each
 * toggle the entry's selected flag is set first and the callback then receives the row position,
 * the new state and the entry.
 */
package com.telrevan.app.split_tunnel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.strongswan.android.ui.adapter.SelectedApplicationEntry;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    Context mContext;
    List<SelectedApplicationEntry> apps;
    splitTunnel mCallBack;

    /**
     * Taken only around the clear-and-refill in setData.
     */
    private final Object mLock = new Object();

    public AppListAdapter(Context context, List<SelectedApplicationEntry> apps, splitTunnel callBack) {
        this.mContext = context;
        this.apps = apps;
        mCallBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SelectedApplicationEntry app = apps.get(position);
        // The previous entry's listener is dropped first, so showing this entry's state reports
        // no change.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(app.isSelected());
        holder.appImageIV.setImageDrawable(app.getIcon());
        holder.appNameTV.setText(app.getmName());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the toggle happens rather than captured at bind time,
                // so a recycled or moved row still updates the entry it shows now.
                int position = holder.getAdapterPosition();
                // The entry is updated before the callback, so the receiver already sees the new
                // state on the entry it is passed.
                apps.get(position).setSelected(isChecked);
                mCallBack.selectApp(position, isChecked, apps.get(position));
            }
        });
    }

    /**
     * Change the backing data of this adapter.
     */
    public void setData(List<SelectedApplicationEntry> data) {
        synchronized (mLock) {
            apps.clear();
            // A null argument leaves the list empty instead of failing.
            if (data != null) {
                apps.addAll(data);
            }
        }
        // Called after the lock is released and redraws every row.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SwitchCompat checkBox;
        CircleImageView appImageIV;
        TextView appNameTV;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            appImageIV = itemView.findViewById(R.id.appImage);
            appNameTV = itemView.findViewById(R.id.appName);
        }
    }

    /**
     * Receives the row position, the new checked state and the entry that was toggled.
     */
    public interface splitTunnel {
        void selectApp(int position, boolean isChecked, SelectedApplicationEntry obj);
    }
}
