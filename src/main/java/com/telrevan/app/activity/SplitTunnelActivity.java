/*
 * Lets the user choose how the VPN treats installed apps: every app, every app except the selected
 * ones, or only the selected ones. The choice is saved as an index (0, 1 or 2) in
 * SplitTunnelOptionSharedPreference and copied into HomeActivity's static selected-apps handling.
 * When a list mode is chosen and the static apps list is empty, InstallAppData scans installed
 * packages on a background thread and marks those found in the local database as selected. It then
 * swaps the list and adapter in on the main thread. Checkbox toggles come back through selectApp,
 * which updates selectedApp and adds or removes the database row through InsertAppData. On back
 * press selectedApp is returned to the caller under the extra "list".
 */
package com.telrevan.app.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.app.HomeActivity;
import com.telrevan.app.R;
import com.telrevan.app.model.AppSelectedModel;
import com.telrevan.app.room.LocalDatabase;
import com.telrevan.app.split_tunnel.AppListAdapter;
import com.telrevan.app.util.SplitTunnelOptionSharedPreference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.ui.adapter.SelectedApplicationEntry;

public class SplitTunnelActivity extends BaseActivity implements AppListAdapter.splitTunnel, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = SplitTunnelActivity.class.getSimpleName();
    /**
     * Both fields hold this activity, captured at field initialisation; they are passed to the
     * adapter and the background tasks as context and as the checkbox callback.
     */
    public Context context = this;
    public AppListAdapter.splitTunnel splitTunnelInterface = this;
    public static AppListAdapter adapter;
    public static RecyclerView appsListRecyclerView;
    RadioGroup splitTunnelRadioGroup;
    LocalDatabase localDatabase;
    /**
     * Static, so the scanned list outlives this activity instance; on a later visit the non-empty
     * list is reused and no new scan runs.
     */
    public static List<SelectedApplicationEntry> apps = new ArrayList<>();
    /**
     * Package names of the checked apps, those stored in the database included. This list is
     * handed back to the caller on back press.
     */
    public static List<String> selectedApp=new ArrayList<>();
    ProgressDialog progressDialog;
    SplitTunnelOptionSharedPreference splitTunnelOptionSharedPreference;
    /**
     * Saved mode index: 0 means all apps, 1 means exclude the selected apps, 2 means only the
     * selected apps.
     */
    int selectedOptionIndex;
    /**
     * The preference helper is fetched once at construction; onCheckedChanged writes the chosen
     * index through this field.
     */
    public SplitTunnelActivity(){
        splitTunnelOptionSharedPreference=SplitTunnelOptionSharedPreference.getInstance(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.activity_split_tunnel2, frameLayout);
        setToolbar();
        init();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Split Tunnel");
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        // centered title view; the default title is hidden below
        TextView textView = new TextView(this);
        textView.setText(actionBar.getTitle());
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        toolbar.addView(textView, params);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.arrow_back_white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private void init() {
        splitTunnelRadioGroup = findViewById(R.id.splitTunnelRadioGroup);
        appsListRecyclerView = findViewById(R.id.appList);
        // This adapter is built but not attached; the RecyclerView gets its adapter only in
        // onCheckedChanged or onPostExecute.
        adapter = new AppListAdapter(context, apps,splitTunnelInterface);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SplitTunnelActivity.this);
        appsListRecyclerView.setLayoutManager(layoutManager);
        appsListRecyclerView.setHasFixedSize(true);
        localDatabase=LocalDatabase.getInstance(context);
        progressDialog=new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        // The listener is registered before the saved option is checked, so the check() below
        // fires onCheckedChanged. For example, saved index 2 checks allowSelectedApps, which shows
        // the list, sets SELECTED_APPS_ONLY and starts a scan if apps is empty. With any other
        // index no button is checked and no handler runs.
        splitTunnelRadioGroup.setOnCheckedChangeListener(this::onCheckedChanged);
        selectedOptionIndex=SplitTunnelOptionSharedPreference.getSplitTunnelOption();
        if (selectedOptionIndex==0) {
            splitTunnelRadioGroup.check(R.id.allApp);
        }else if (selectedOptionIndex==1) {
            splitTunnelRadioGroup.check(R.id.dontAllowSelectedApps);
        }else if (selectedOptionIndex==2) {
            splitTunnelRadioGroup.check(R.id.allowSelectedApps);
        }
    }

    @Override
    public void selectApp(int position, boolean check, SelectedApplicationEntry obj) {
        if (check) {
            selectedApp.add(obj.getInfo().packageName);
            new InsertAppData(context,new AppSelectedModel(obj.getmName(),obj.getInfo().packageName),true).execute();
        } else {
            selectedApp.remove(obj.getInfo().packageName);
            new InsertAppData(context,new AppSelectedModel(obj.getmName(),obj.getInfo().packageName),false).execute();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {

        switch (id) {
            case R.id.allApp:
                appsListRecyclerView.setVisibility(View.GONE);
                splitTunnelOptionSharedPreference.getInstance(context);
                splitTunnelOptionSharedPreference.setSplitTunnelOption(0);
                HomeActivity.mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;
                break;
            case R.id.allowSelectedApps:
                appsListRecyclerView.setVisibility(View.VISIBLE);
                splitTunnelOptionSharedPreference.getInstance(context);
                splitTunnelOptionSharedPreference.setSplitTunnelOption(2);
                HomeActivity.mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY;
                Log.i(TAG, "onCheckedChanged allowSelectedApps:");
                // An empty list means no scan has finished in this process yet, so one is started;
                // otherwise a fresh adapter over the cached list is attached at once.
                if (apps.size() == 0) {
                    Log.i(TAG, "onCheckedChanged allowSelectedApps: Call Install Apps");
                    new InstallAppData(context).execute();
                } else {
                    adapter = new AppListAdapter(context, apps, splitTunnelInterface);
                    appsListRecyclerView.setAdapter(adapter);
                }
                break;
            case R.id.dontAllowSelectedApps:
                appsListRecyclerView.setVisibility(View.VISIBLE);
                splitTunnelOptionSharedPreference.getInstance(context);
                splitTunnelOptionSharedPreference.setSplitTunnelOption(1);
                HomeActivity.mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE;
                Log.i(TAG, "onCheckedChanged dontAllowSelectedApps:");
                if (apps.size() == 0) {
                    Log.i(TAG, "onCheckedChanged dontAllowSelectedApps: Call Install Apps");
                    new InstallAppData(context).execute();
                } else {
                    adapter = new AppListAdapter(context, apps, splitTunnelInterface);
                    appsListRecyclerView.setAdapter(adapter);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent=new Intent();
        intent.putExtra("list", (Serializable) selectedApp);
        setResult(RESULT_OK,intent);
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here, so a scan that ends after the screen is gone touches no closed window.
        progressDialog.dismiss();
    }

    /**
     * Shows the progress dialog, builds the app list in doInBackground, then publishes it and
     * dismisses the dialog on the main thread.
     */
    public class InstallAppData extends AsyncTask<Void, Void, Void> {
        Context mContext;
        private final PackageManager mPackageManager;
        // Filled off the main thread; the shared list takes it whole in onPostExecute.
        private final List<SelectedApplicationEntry> scanned = new ArrayList<>();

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
            Set<String> seen = new TreeSet<>();
            try {
                List<ApplicationInfo> appInfos = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo appInfo : appInfos) {

                    // Keeps only packages that hold the INTERNET permission.
                    if (mPackageManager.checkPermission(Manifest.permission.INTERNET, appInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            // Only packages with a launcher intent are listed. An exception while
                            // building one entry is logged and skips just that package; the outer
                            // catch covers the failure of the whole listing call.
                            if (mPackageManager.getLaunchIntentForPackage(appInfo.packageName) != null) {
                                SelectedApplicationEntry entry = new SelectedApplicationEntry(mPackageManager, appInfo);
                                // The database lookup runs here on the background thread. A stored
                                // package is pre-checked and added to selectedApp only if not
                                // already present, so repeated scans do not duplicate names.
                                if(localDatabase.selectedAppDAO().getSelectedApp(entry.getInfo().packageName)!=null){
                                    entry.setSelected(true);
                                    if (!selectedApp.contains(entry.getInfo().packageName)) selectedApp.add(entry.getInfo().packageName);
                                }
                                scanned.add(entry);
                                Log.i("TAG", "loadInBackground: entry: " + entry);
                                Log.i("TAG", "loadInBackground: seen: " + appInfo.packageName);
                            }
                        } catch (Exception e) {
                            Log.e("TAG", "doInBackground: ", e);
                        }
                    }
                }
            }catch (Exception e){
                Log.e("TAG", "doInBackground: ", e);
            }

            // Sorted by SelectedApplicationEntry's own compareTo before it reaches the UI thread.
            Collections.sort(scanned);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The shared list is cleared and refilled in place on the main thread, then a new
            // adapter is attached so the RecyclerView shows the new contents.
            apps.clear();
            apps.addAll(scanned);
            adapter = new AppListAdapter(context, apps,splitTunnelInterface);
            appsListRecyclerView.setAdapter(adapter);
            progressDialog.dismiss();
        }
    }
    /**
     * Writes one checkbox change to the local database: isInsert true stores the app model, false
     * deletes rows by package name. It has no UI work before or after.
     */
    public class InsertAppData extends AsyncTask<Void, Void, Void> {
        Context mContext;
        boolean isInsert;
        AppSelectedModel appSelectedModel;
        public InsertAppData(Context context,AppSelectedModel appSelectedModel,boolean isInsert) {
            this.mContext = context;
            this.appSelectedModel=appSelectedModel;
            this.isInsert=isInsert;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isInsert){
                localDatabase.selectedAppDAO().insertApp(appSelectedModel);
                if(localDatabase.selectedAppDAO().getSelectedApp(appSelectedModel.getPackageName())==null){
                    localDatabase.selectedAppDAO().insertApp(appSelectedModel);
                }
            }else{
                // Removing the row also means later scans will not pre-check this package.
                localDatabase.selectedAppDAO().deleteAppByPackageName(appSelectedModel.getPackageName());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }


}
