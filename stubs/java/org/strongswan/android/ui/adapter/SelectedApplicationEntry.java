// Stands in for strongSwan's SelectedApplicationEntry (org.strongswan.android.ui.adapter), which
// is not available here.
package org.strongswan.android.ui.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An installed app in a selection list: its label, icon and whether it is selected. Entries sort
 * by label, ignoring case.
 */
public class SelectedApplicationEntry implements Comparable<SelectedApplicationEntry> {

    private final ApplicationInfo mInfo;
    private final Drawable mIcon;
    private final String mName;
    private boolean mSelected;

    public SelectedApplicationEntry(PackageManager packageManager, ApplicationInfo info) {
        mInfo = info;
        mIcon = info.loadIcon(packageManager);
        mName = info.loadLabel(packageManager).toString();
    }

    public ApplicationInfo getInfo() {
        return mInfo;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getmName() {
        return mName;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public int compareTo(SelectedApplicationEntry another) {
        return mName.compareToIgnoreCase(another.mName);
    }

    @Override
    public String toString() {
        return mName;
    }
}
