/*
 * Lets the user pick how the VPN treats chosen apps and which installed apps holding the INTERNET
 * permission are chosen. On create, InstallAppData clears the static app list and rebuilds it off
 * the main thread, marks entries that have a row in the local database as selected, sorts them,
 * then attaches a fresh adapter and dismisses the progress dialog. Each switch toggle comes back
 * through selectApp, which updates the static selectedApp names and inserts or deletes the
 * database row in a background task. The spinner writes its choice straight into
 * HomeActivity.mSelectedAppsHandling, and a back press returns selectedApp as the "list" extra.
 */
package com.telrevan.app.split_tunnel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.content.AsyncTaskLoader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.app.HomeActivity;
import com.telrevan.app.R;
import com.telrevan.app.model.AppSelectedModel;
import com.telrevan.app.room.LocalDatabase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.ui.adapter.SelectedApplicationEntry;

public class SplitTunnelActivity extends AppCompatActivity implements AppListAdapter.splitTunnel {
    /**
     * Refers to this activity and is used as the context for the adapter, database, dialog and
     * tasks.
     */
    public Context context = SplitTunnelActivity.this;

    public static RecyclerView appsListRecyclerView;

    /**
     * Static and shared by every adapter, task and loader here; each adapter wraps this same list
     * object, and InstallAppData clears and refills it in place.
     */
    public static List<SelectedApplicationEntry> apps = new ArrayList<>();

    /**
     * Toggles made on this screen add or remove names here, and entries marked selected from the
     * database at load time are added.
     */
    public static List<String> selectedApp = new ArrayList<>();
    public static AppListAdapter adapter;
    LocalDatabase localDatabase;


    ProgressDialog progressDialog;

    /**
     * This activity itself, handed to each adapter so that switch toggles reach selectApp.
     */
    public AppListAdapter.splitTunnel splitTunnelInterface = SplitTunnelActivity.this;

    Spinner splitTunnelSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_tunnel);

        init();
    }

    private void init() {
        splitTunnelSpinner = findViewById(R.id.splitTunnel);

        appsListRecyclerView = findViewById(R.id.appList);
        // Built here but not attached to the view; onPostExecute replaces it with a new adapter
        // over the same apps list and attaches that one.
        adapter = new AppListAdapter(context, apps, splitTunnelInterface);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        appsListRecyclerView.setLayoutManager(layoutManager);
        appsListRecyclerView.setHasFixedSize(true);
        localDatabase = LocalDatabase.getInstance(context);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");

        // Runs on the AsyncTask executor: the dialog shows now, and the list appears only in
        // onPostExecute.
        new InstallAppData(context).execute();
        splitTunnelSpinner.setSelection(HomeActivity.mSelectedAppsHandling.getValue());
        splitTunnelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 hides the list and turns selection off, 1 excludes the chosen apps, 2
                // routes only them; any other position changes nothing.
                if (position == 0) {
                    appsListRecyclerView.setVisibility(View.GONE);
                    HomeActivity.mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;
                } else if (position == 1) {
                    appsListRecyclerView.setVisibility(View.VISIBLE);
                    HomeActivity.mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE;
                } else if (position == 2) {
                    appsListRecyclerView.setVisibility(View.VISIBLE);
                    HomeActivity.mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void selectApp(int position, boolean isChecked, SelectedApplicationEntry obj) {
        // Names are keyed by package name; remove(Object) drops only the first matching name.
        if (isChecked) {
            selectedApp.add(obj.getInfo().packageName);
            // One background write per toggle: true inserts a row for the app, false deletes rows
            // with its package name.
            new InsertAppData(context, new AppSelectedModel(obj.getmName(), obj.getInfo().packageName), true).execute();
        } else {
            selectedApp.remove(obj.getInfo().packageName);
            new InsertAppData(context, new AppSelectedModel(obj.getmName(), obj.getInfo().packageName), false).execute();
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The cast works because the static field is created as an ArrayList, which is
        // Serializable; the result is set before super.onBackPressed, where the activity finishes.
        intent.putExtra("list", (Serializable) selectedApp);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Loader that appends installed apps holding INTERNET to the static apps list, sorts it,
     * attaches the static adapter and returns that list paired with an empty package list. The
     * last result is cached in mData so a restart can deliver it without loading again.
     */
    public static class InstalledPackagesLoader
            extends AsyncTaskLoader<Pair<List<SelectedApplicationEntry>, List<String>>> {
        private final PackageManager mPackageManager;

        Context context;
        AppListAdapter.splitTunnel splitTunnelInterface;

        private Pair<List<SelectedApplicationEntry>, List<String>> mData;

        public InstalledPackagesLoader(Context context, AppListAdapter.splitTunnel callBack) {
            super(context);
            this.context = context;
            this.splitTunnelInterface = callBack;
            mPackageManager = context.getPackageManager();
        }

        @Override
        public Pair<List<SelectedApplicationEntry>, List<String>> loadInBackground() {
            Set<String> seen = new TreeSet<>();
            try {
                for (ApplicationInfo app : mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
                    if (PackageManager.PERMISSION_GRANTED == mPackageManager.checkPermission(
                            Manifest.permission.INTERNET, app.packageName)) {

                        SelectedApplicationEntry entry = new SelectedApplicationEntry(mPackageManager, app);
                        apps.add(entry);
                        Log.i("TAG", "loadInBackground: entry: " + entry);
                        Log.i("TAG", "loadInBackground: seen: " + app.packageName);
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            // Sorting relies on SelectedApplicationEntry being Comparable; the order comes from
            // that class.
            Collections.sort(apps);
            appsListRecyclerView.setAdapter(adapter);

            List<String> selectedPackages = new ArrayList<>();

            // Returns the static list itself, and the second list is always empty.
            return new Pair<List<SelectedApplicationEntry>, List<String>>(apps, selectedPackages);
        }

        /**
         * Delivers a cached result if there is one and starts a load when
         * nothing is cached or the content has changed.
         */
        @Override
        protected void onStartLoading() {
            if (mData != null) {
                // If we currently have a result available, deliver it
                // immediately.
                deliverResult(mData);
            }
            if (takeContentChanged() || mData == null) {
                // If the data has changed since the last time it was loaded
                // or is not currently available, start a load.
                forceLoad();
            }
        }

        @Override
        public void deliverResult(Pair<List<SelectedApplicationEntry>, List<String>> data) {
            if (isReset()) {
                // The Loader has been reset; ignore the result.
                return;
            }
            mData = data; // Keep a reference to the new data for if we get reset,
            // rather than having to relook it up

            if (isStarted()) {
                // While stopped, the result is only cached in mData, and onStartLoading delivers
                // it on the next start.
                super.deliverResult(data);
            }
        }

        @Override
        protected void onReset() {
            // With the cache dropped, the next onStartLoading forces a fresh load.
            mData = null;
            super.onReset();
        }
    }

    /**
     * Inner class so it can reach the activity's dialog, database and callback: the dialog shows
     * before the background scan, and the adapter is attached after it.
     */
    public class InstallAppData extends AsyncTask<Void, Void, Void> {
        Context mContext;
        private final PackageManager mPackageManager;

        public InstallAppData(Context context) {
            this.mContext = context;
            mPackageManager = context.getPackageManager();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared first so that a repeated run does not duplicate entries in the shared static
            // list.
            apps.clear();

            Set<String> seen = new TreeSet<>();
            try {
                for (ApplicationInfo app : mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
                    if (PackageManager.PERMISSION_GRANTED == mPackageManager.checkPermission(
                            Manifest.permission.INTERNET, app.packageName)) {
                        // A failure for one package, in building its entry or in the database
                        // lookup, is logged and that package is skipped while the loop goes on;
                        // the outer catch covers a failing getInstalledApplications and keeps
                        // whatever was added.
                        try {
                            SelectedApplicationEntry entry = new SelectedApplicationEntry(mPackageManager, app);

                            // A non-null row means the app was chosen earlier; the contains check
                            // keeps the static selectedApp list free of duplicates across reloads
                            // and activity instances.
                            if (localDatabase.selectedAppDAO().getSelectedApp(entry.getInfo().packageName) != null) {
                                entry.setSelected(true);
                                if (!selectedApp.contains(entry.getInfo().packageName)) selectedApp.add(entry.getInfo().packageName);
                            }
                            apps.add(entry);
                            Log.i("TAG", "loadInBackground: entry: " + entry);
                            Log.i("TAG", "loadInBackground: seen: " + app.packageName);
                        } catch (Exception e) {
                            Log.e("TAG", "doInBackground: ", e);
                        }

                    }
                }
            } catch (Exception e) {
                Log.e("TAG", "doInBackground: ", e);
            }

            Collections.sort(apps);


            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Runs on the main thread after the scan, wrapping the same filled and sorted apps
            // list and replacing the static adapter field.
            adapter = new AppListAdapter(context, apps, splitTunnelInterface);
            appsListRecyclerView.setAdapter(adapter);

            // Dismissed only after the adapter is attached, so the dialog covers the whole load.
            progressDialog.dismiss();
        }
    }

    /**
     * One-shot background database write: isInsert chooses between insertApp for the model and
     * deleteAppByPackageName with its package name.
     */
    public class InsertAppData extends AsyncTask<Void, Void, Void> {
        Context mContext;
        AppSelectedModel appSelectedModel;
        boolean isInsert;

        public InsertAppData(Context context, AppSelectedModel appSelectedModel, boolean isInsert) {
            this.mContext = context;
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
                localDatabase.selectedAppDAO().insertApp(appSelectedModel);
            } else {
                localDatabase.selectedAppDAO().deleteAppByPackageName(appSelectedModel.getPackageName());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }
    }

    /**
     * Reads every selected-app row in the background, then logs the count and each app name on the
     * main thread.
     */
    public class GetAllSelectedAppData extends AsyncTask<Void, Void, List<AppSelectedModel>> {
        Context mContext;
        AppSelectedModel appSelectedModel;
        boolean isInsert;

        public GetAllSelectedAppData(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AppSelectedModel> doInBackground(Void... voids) {
            return localDatabase.selectedAppDAO().getAllSelectedApp();
        }

        @Override
        protected void onPostExecute(List<AppSelectedModel> appSelectedModels) {
            super.onPostExecute(appSelectedModels);
            Log.i("TAG", "onPostExecute: size" + appSelectedModels.size());
            for (AppSelectedModel temp : appSelectedModels
            ) {
                Log.i("TAG", "onPostExecute: PackageName: " + temp.getAppName());
            }
        }
    }
    /**
     * Only calls super, so the static fields keep the app list, selected names, adapter and view
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
