/*
 * Shows a row of shortcut app icons with at least four slots. A slot holding an app shows its
 * decoded icon and launches that app when tapped, and an empty slot past the list shows an add
 * icon that opens ShortcutsActivity. The app list is a static field, so all instances share it:
 * building a new adapter replaces the list every instance reads. setData clears and refills that
 * shared list under a lock, then rebinds all slots.
 */
package com.telrevan.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.app.R;
import com.telrevan.app.activity.ShortcutsActivity;
import com.telrevan.app.model.ShortcutAppSelectedModel;
import com.telrevan.app.util.GeneralMethods;

import de.hdodenhof.circleimageview.CircleImageView;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import org.strongswan.android.ui.adapter.SelectedApplicationEntry;

public class ShorcutAppListAdapter extends RecyclerView.Adapter<ShorcutAppListAdapter.ViewHolder> {
    public static final String TAG = "ShortcutsActivity";
    Context mContext;
    splitTunnel mCallBack;
    /**
     * Static and shared; the constructor stores the caller's list object itself, so setData's
     * clear and addAll change the caller's list as well.
     */
    public static List<ShortcutAppSelectedModel> apps = new ArrayList<ShortcutAppSelectedModel>();
    private final Object mLock = new Object();

    public ShorcutAppListAdapter(Context applicationContext, List<ShortcutAppSelectedModel> apps) {
        this.mContext = applicationContext;
        ShorcutAppListAdapter.apps = apps;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shortcut_app_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShorcutAppListAdapter.ViewHolder holder, int position) {
        // Positions past the app list show the add icon. With 2 apps the count is 4, so positions
        // 0 and 1 show apps and 2 and 3 show the add icon.
        if (position < apps.size()) {
            ShortcutAppSelectedModel data = apps.get(position);
            holder.appImageIV.setImageBitmap((GeneralMethods.stringToBitMap(data.getPackageIcon())));
        } else {
            holder.appImageIV.setImageResource(R.drawable.add_shortcut_icon);

        }

        holder.appImageIV.setTag(position);
        holder.appImageIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bind-time position picks the branch, and the current adapter position picks
                // the app. Any failure, including getLaunchIntentForPackage returning null for a
                // package with no launch activity, is sent to Sentry and logged instead of
                // crashing.
                if (position < apps.size()) {
                    try {
                        int pos = holder.getAdapterPosition();
                        ShortcutAppSelectedModel data = apps.get(pos);

                        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(data.getPackageName());
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        Sentry.captureException(e);
                        Log.e(TAG, "onClick: ", e);
                    }
                } else {
                    Intent i = new Intent(mContext, ShortcutsActivity.class);
                    mContext.startActivity(i);
                }

            }
        });

    }

    /**
     * Sets the content of this adapter.
     * <p>
     * The underlying dataset is modified to match the given dataset and
     * notifyDatasetChanged() is called on the adapter.
     *
     * @param data the data this adapter will represent
     */
    public void setData(List<ShortcutAppSelectedModel> data) {
        // Clear and refill happen together under mLock; the notify runs after the lock is
        // released.
        synchronized (mLock) {
            apps.clear();
            if (data != null) {
                apps.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // At least four slots are always shown. With 6 apps the count is 6, leaving no add slot,
        // and with 0 apps all four slots show the add icon.
        if (apps.size() >= 4) {
            return apps.size();
        }
        return 4;
    }


    /**
     * Only appImageIV is looked up; the name and checkbox fields stay null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView appImageIV;
        TextView appNameTV;
        CheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            appImageIV = itemView.findViewById(R.id.appImage);
        }
    }

    public interface splitTunnel {
        void selectApp(int pos, boolean isSelected, SelectedApplicationEntry appsData);
    }
}
