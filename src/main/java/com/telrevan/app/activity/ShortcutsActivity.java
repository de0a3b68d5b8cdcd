/*
 * Lets the user switch app shortcuts on and pick installed apps for them, saving each pick in a
 * local database. init reads the stored shortcuts flag. If the flag is on and the shared app list
 * is empty, InstallAppData scans packages off the main thread, marks apps already saved, sorts
 * them and attaches the adapter. The adapter calls selectApp for each toggle, which updates
 * selectedApp and runs InsertAppData to add or delete a row keyed by package name. The app and
 * selection lists are static, so they outlive this activity within the process and later openings
 * reuse the scan.
 */
package com.telrevan.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.telrevan.app.R;
import com.telrevan.app.model.ShortcutAppSelectedModel;
import com.telrevan.app.room.LocalDatabase;
import com.telrevan.app.split_tunnel.AppListAdapter;
import com.telrevan.app.util.ProtocolSharedPreference;
import com.telrevan.app.util.SplitTunnelOptionSharedPreference;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.strongswan.android.ui.adapter.SelectedApplicationEntry;

/**
 * Serves as its own adapter callback and click listener, so the adapter reports selections
 * straight back here.
 */
public class ShortcutsActivity extends BaseActivity implements AppListAdapter.splitTunnel, View.OnClickListener {


    public Context context = this;
    public AppListAdapter.splitTunnel splitTunnelInterface = this;
    SwitchMaterial showShortcutSwitch;
    public static RecyclerView appsListRecyclerView;
    public static AppListAdapter adapter;
    /**
     * Static, so once filled it is shared by every later instance; a non-empty list makes init and
     * onClick skip the rescan.
     */
    public static List<SelectedApplicationEntry> apps = new ArrayList<>();
    /**
     * Holds only package names toggled through selectApp during this process, not the rows already
     * stored in the database.
     */
    public static List<String> selectedApp = new ArrayList<>();

    ProgressDialog progressDialog;
    LocalDatabase localDatabase;

    SplitTunnelOptionSharedPreference splitTunnelOptionSharedPreference = SplitTunnelOptionSharedPreference.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentView = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_shortcuts, contentView);

        setToolbar();
        init();

    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Shortcuts");
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        TextView titleTextView = new TextView(this);
        titleTextView.setText(actionBar.getTitle());
        titleTextView.setTextSize(20f);
        titleTextView.setTextColor(Color.WHITE);


        // Set layout params to center the title
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        toolbar.addView(titleTextView, params);
        actionBar.setDisplayShowTitleEnabled(false);

        // Set the back button icon
        actionBar.setHomeAsUpIndicator(R.drawable.arrow_back_white);

    }

    // Handle back button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void init() {

        showShortcutSwitch = findViewById(R.id.showShortcutSwitch);
        appsListRecyclerView = findViewById(R.id.appList);
        showShortcutSwitch.setOnClickListener(this);

        adapter = new AppListAdapter(context, apps, splitTunnelInterface);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        appsListRecyclerView.setLayoutManager(layoutManager);
        appsListRecyclerView.setHasFixedSize(true);
        // Must be set before either task runs, because both tasks query localDatabase inside
        // doInBackground.
        localDatabase = LocalDatabase.getInstance(context);

        // Shown by InstallAppData before a scan and dismissed once the adapter is attached.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");

        // The stored flag drives the switch state and list visibility. A cached list gets a fresh
        // adapter, and an empty one starts a scan.
        if (ProtocolSharedPreference.getInstance(context).getShortcuts()) {
            showShortcutSwitch.setChecked(true);
            appsListRecyclerView.setVisibility(View.VISIBLE);
            if (apps.size() == 0) {
                new InstallAppData(context).execute();
            } else {
                adapter = new AppListAdapter(context, apps, splitTunnelInterface);
                appsListRecyclerView.setAdapter(adapter);
            }
        } else {
            showShortcutSwitch.setChecked(false);
            appsListRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void selectApp(int position, boolean isAdd, SelectedApplicationEntry selectedApplicationEntry) {
        selectedApplicationEntry.getIcon().toString();

        if (isAdd) {
            selectedApp.add(selectedApplicationEntry.getInfo().packageName);
            new InsertAppData(context, new ShortcutAppSelectedModel(selectedApplicationEntry.getmName(), selectedApplicationEntry.getInfo().packageName, getImageFromDrawable(selectedApplicationEntry.getInfo().loadIcon(context.getPackageManager()))), true).execute();
        } else {
            selectedApp.remove(selectedApplicationEntry.getInfo().packageName);
            new InsertAppData(context, new ShortcutAppSelectedModel(selectedApplicationEntry.getmName(), selectedApplicationEntry.getInfo().packageName, getImageFromDrawable(selectedApplicationEntry.getInfo().loadIcon(context.getPackageManager()))), false).execute();
        }
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap, encodes it as PNG and
     * returns it as Base64 text. Base64.DEFAULT inserts line breaks into that text. An intrinsic
     * width or height of zero or less makes createBitmap throw.
     */
    public String getImageFromDrawable(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable would keep empty bounds and draw nothing into the
        // bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Runs one database change off the main thread, as an insert when isInsert is true and a
     * delete otherwise.
     */
    public class InsertAppData extends AsyncTask<Void, Void, Void> {

        Context mContext;
        ShortcutAppSelectedModel appSelectedModel;
        boolean isInsert;

        public InsertAppData(Context mContext, ShortcutAppSelectedModel appSelectedModel, boolean isInsert) {
            this.mContext = mContext;
            this.appSelectedModel = appSelectedModel;
            this.isInsert = isInsert;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (isInsert) {
                // Inserts only when no row exists for the package, so selecting the same app twice
                // stores it once.
                ShortcutAppSelectedModel shortcutAppSelectedModel = localDatabase.shortcutSelectedAppDAO().getSelectedApp(appSelectedModel.getPackageName());
                if (shortcutAppSelectedModel == null) {
                    localDatabase.shortcutSelectedAppDAO().insertApp(appSelectedModel);
                }
            } else {
                localDatabase.shortcutSelectedAppDAO().deleteAppByPackageName(appSelectedModel.getPackageName());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }
    }

    /**
     * Builds the selectable app list in the background. The shared list is only touched in
     * onPostExecute, on the main thread.
     */
    public class InstallAppData extends AsyncTask<Void, Void, Void> {

        private final PackageManager mPackageManager;
        Context mContext;
        // Filled off the main thread; the shared list takes it whole in onPostExecute.
        private final List<SelectedApplicationEntry> scanned = new ArrayList<>();

        public InstallAppData(Context mContext) {
            this.mContext = mContext;
            mPackageManager = mContext.getPackageManager();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the dialog is visible before the scan
            // starts.
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Set<String> seen = new TreeSet<>();
            // If listing packages throws, the failure is swallowed. Whatever was scanned so far is
            // still sorted and shown, possibly as an empty list.
            try {
                List<ApplicationInfo> packages = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo app : packages) {
                    // Keeps only packages granted the INTERNET permission. Of those, the next
                    // check keeps only apps with a launch intent, which excludes services without
                    // a launcher entry.
                    if (mPackageManager.checkPermission(Manifest.permission.INTERNET, app.packageName) == PackageManager.PERMISSION_GRANTED) {
                        // A failure on one package is logged and that package skipped, so the rest
                        // of the scan continues.
                        try {
                            if (mPackageManager.getLaunchIntentForPackage(app.packageName) != null) {
                                SelectedApplicationEntry entry = new SelectedApplicationEntry(mPackageManager, app);
                                // Performs one database lookup per app, so apps saved as shortcuts
                                // earlier appear ticked.
                                if (localDatabase.shortcutSelectedAppDAO().getSelectedApp(entry.getInfo().packageName) != null) {
                                    entry.setSelected(true);
                                }
                                scanned.add(entry);

                                Log.i("TAG", "loadInBackground: entry: " + entry);
                                Log.i("TAG", "loadInBackground: seen: " + app.packageName);
                            }
                        } catch (Exception e) {
                            Log.e("TAG", "doInBackground: ", e);
                        }
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            // Uses SelectedApplicationEntry's own natural ordering to fix the order in which the
            // list is displayed.
            Collections.sort(scanned);

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The adapter is attached on the main thread only once the full sorted list is built.
            // The list is cleared first so a rescan does not append a second copy of each app.
            apps.clear();
            apps.addAll(scanned);
            adapter = new AppListAdapter(context, apps, splitTunnelInterface);
            appsListRecyclerView.setAdapter(adapter);
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.showShortcutSwitch:
                // isChecked already holds the new state when the click arrives. Turning on saves
                // the flag and shows the list, scanning only if the list is empty. Turning off
                // saves false and hides the list but keeps the stored rows.
                if (showShortcutSwitch.isChecked()) {
                    appsListRecyclerView.setVisibility(View.VISIBLE);
                    if (apps.size() == 0) {
                        ProtocolSharedPreference.getInstance(context).setShortcuts(true);
                        new InstallAppData(context).execute();
                    } else {
                        ProtocolSharedPreference.getInstance(context).setShortcuts(true);
                        adapter = new AppListAdapter(context, apps, splitTunnelInterface);
                        appsListRecyclerView.setAdapter(adapter);
                    }
                } else {
                    ProtocolSharedPreference.getInstance(context).setShortcuts(false);
                    appsListRecyclerView.setVisibility(View.GONE);
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Returns the package names toggled in this process as the result. Only the system back
        // path sets it, because the up arrow calls finish() directly.
        Intent returnIntent = new Intent();
        // The cast succeeds because selectedApp is an ArrayList, which implements Serializable.
        returnIntent.putExtra("list", (Serializable) selectedApp);
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
