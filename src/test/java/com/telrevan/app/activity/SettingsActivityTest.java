/*
 * Exercises the settings screen and the screens it opens: split tunnel, shortcuts, protocol and
 * others. The tests check what these screens store in shared preferences and the Room database,
 * and how the dashboard applies it to the strongSwan VpnProfile, to the OpenVpnApi profile and to
 * the shortcut grid. A @Before step empties the screens' static app lists, resets the static
 * app-handling modes and installs four shadow packages. Helpers find a row's switch by its visible
 * name, read Room on a background thread and sign in with a saved server. Each test clicks through
 * real activities and waits for asynchronous effects, such as list fills or database writes,
 * before asserting.
 */
package com.telrevan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.app.AppTest;
import com.telrevan.app.HomeActivity;
import com.telrevan.app.R;
import com.telrevan.app.model.AppSelectedModel;
import com.telrevan.app.model.Datum;
import com.telrevan.app.model.ShortcutAppSelectedModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.network.VPNConnection;
import com.telrevan.app.room.LocalDatabase;
import com.telrevan.app.util.Constant;
import com.telrevan.app.util.ProtocolSharedPreference;
import com.telrevan.app.util.RecentLocServerSharedPreference;
import com.telrevan.app.util.SplitTunnelOptionSharedPreference;
import com.telrevan.app.util.UserSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.ui.VpnProfileControlActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.blinkt.openvpn.OpenVpnApi;

/**
 * Settings, the split-tunnel screen (activity.SplitTunnelActivity), the shortcuts screen, and
 * what they store reaching the dashboard's connection and shortcut grid.
 */
public class SettingsActivityTest extends AppTest {

    /**
     * Of the four packages installed in setup, only these two have both INTERNET and a launcher
     * entry, so they are the ones the lists should show.
     */
    static final String ALPHA = "com.example.alpha", BETA = "com.example.beta";

    /**
     * The application whose package manager, shared preferences and databases all tests share.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installAppsAndEmptyScreenCaches() throws Exception {
        // The screens keep their scanned apps in static lists, as one process would between visits.
        SplitTunnelActivity.apps.clear();
        // selectedApp is static like apps, so both are cleared or choices from one test would show
        // in the next.
        SplitTunnelActivity.selectedApp.clear();
        ShortcutsActivity.apps.clear();
        ShortcutsActivity.selectedApp.clear();
        DashboardActivity.apps.clear();
        // Both static handling modes go back to disabled, so a split mode applied in one test
        // cannot reach the next connection.
        HomeActivity.mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;
        VPNConnection.mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;
        // Alpha and Beta have INTERNET and a launcher entry. Gamma lacks INTERNET and Delta lacks
        // a launcher entry, so each of those two tests one filter condition alone.
        installApp(ALPHA, "Alpha Browser", true, true);
        installApp(BETA, "Beta Chat", true, true);
        installApp("com.example.gamma", "Gamma Offline", false, true);
        installApp("com.example.delta", "Delta Service", true, false);
    }

    /** A package on the device, with or without INTERNET and a launcher entry. */
    public static void installApp(String pkg, String label, boolean internet, boolean launcher) throws Exception {
        // The package goes into the shadow package manager. requestedPermissions is an empty
        // array, not null, when INTERNET is not wanted.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = internet ? new String[]{Manifest.permission.INTERNET} : new String[0];
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher app gets an activity named pkg plus .Main with a MAIN/LAUNCHER filter, so
        // launcher queries find it. For example com.example.alpha gets com.example.alpha.Main, the
        // component the shortcut test expects to be started.
        if (launcher) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /** Room refuses queries on the main thread. */
    public static <T> T offMain(Callable<T> query) {
        // Each call makes a single-thread executor, runs the query there and blocks on get(). Any
        // failure, including one thrown by the query, is rethrown wrapped in a RuntimeException,
        // and the executor is shut down either way.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(query).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            executor.shutdown();
        }
    }

    public static Set<String> storedSplitApps() {
        return offMain(() -> {
            // A TreeSet drops duplicate rows and ignores their order, so the result compares as a
            // plain set with the expected packages.
            Set<String> names = new TreeSet<>();
            for (AppSelectedModel m : LocalDatabase.getInstance(RuntimeEnvironment.getApplication()).selectedAppDAO().getAllSelectedApp()) {
                names.add(m.getPackageName());
            }
            return names;
        });
    }

    /** The switch of the listed row showing this app name, or null while it is not listed. */
    public static SwitchCompat rowSwitch(RecyclerView list, String name) {
        // Only rows currently laid out as children are searched, so an app scrolled out of view
        // reads as not listed. Callers wait for the row because the scan fills the list later.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.appName)).getText().toString())) {
                // The row's switch has the id checkbox, and clicking it toggles the app's choice.
                return row.findViewById(R.id.checkbox);
            }
        }
        return null;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The click must start SplitTunnelActivity, which launchNext returns for driving.
     */
    private SplitTunnelActivity openSplitTunnel(SettingsActivity settings) {
        settings.findViewById(R.id.splitTunnelLayout).performClick();
        return launchNext(settings, SplitTunnelActivity.class);
    }

    /** Splits the given app out of the tunnel with the given mode button, through the screen. */
    private void chooseSplitTunnel(int modeButton, String appName, String pkg) {
        // A new settings screen is built on each call, so the mode button is clicked on a freshly
        // opened split-tunnel screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SplitTunnelActivity screen = openSplitTunnel(settings);
        screen.findViewById(modeButton).performClick();
        RecyclerView list = screen.findViewById(R.id.appList);
        waitFor(appName + " listed", () -> rowSwitch(list, appName) != null);
        rowSwitch(list, appName).performClick();
        // The wait is on the database rather than the switch, because the write lands after the
        // click returns.
        waitFor(pkg + " stored", () -> storedSplitApps().contains(pkg));
    }

    /** A signed-in dashboard with a saved server, past the (unpaid) subscription answer. */
    private DashboardActivity dashboardPastSubscription() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Waiting for this text means the status answer has been handled before SubscriptionStatus
        // is set true, which lets a later connect click go ahead.
        waitFor("status answer", () -> "Not Active Status".equals(text(dashboard, R.id.userActiveStatus)));
        dashboard.SubscriptionStatus = true;
        return dashboard;
    }

    private void signInWithServer() throws Exception {
        signIn();
        // The call runs synchronously with the saved token. The first server in name order is
        // saved as the recent one, so dashboards built afterwards have a server.
        List<Datum> servers = APIClient.getClient().getServerList("name", "ASC",
                "Bearer " + UserSharedPreference.getToken(), "application/json").execute().body().getData();
        RecentLocServerSharedPreference.getInstance(app).saveServer(servers.get(0));
    }

    @Test
    public void settingsShowStoredStatesAndEachRowOpensItsScreen() {
        // Called with the application before the static setters below.
        ProtocolSharedPreference.getInstance(app);
        ProtocolSharedPreference.setAndroidStartUp(true);
        ProtocolSharedPreference.setShortcuts(true);
        ProtocolSharedPreference.setProtocol(Constant.TCP);
        // Option 2 is the allow-selected mode, as the description asserted below confirms.
        SplitTunnelOptionSharedPreference.getInstance(app).setSplitTunnelOption(2);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Enable", text(settings, R.id.autoConnectDesc));
        assertEquals(app.getString(R.string.only_allow_selected_apps_to_use_the_vpn), text(settings, R.id.splitTunnelDesc));
        assertEquals(Constant.TCP, text(settings, R.id.vpnProtocolDesc));
        assertEquals("Enable", text(settings, R.id.appAndWebShortcutsDesc));

        // Rows and screens are parallel arrays: clicking rows[i] must start screens.get(i).
        // Protocol comes last because it finishes settings.
        int[] rows = {R.id.autoConnectLayout, R.id.networkProtectionLayout, R.id.splitTunnelLayout,
                R.id.appAndWebShortcutsLayout, R.id.protectionSummaryLayout, R.id.helpLayout, R.id.vpnProtocolLayout};
        List<Class<? extends android.app.Activity>> screens = Arrays.asList(AutoConnectActivity.class, NetworkProtectionActivity.class, SplitTunnelActivity.class,
                ShortcutsActivity.class, ProtectionSummeryActivity.class, HelpImproveActivity.class, VpnProtocolActivity.class);
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            launchNext(settings, screens.get(i));
        }
        // Settings leaves the back stack once the protocol screen opens.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsDefaultsAndProtocolRowRefusedWhileConnected() {
        // CONNECTED set true in MySharedPref marks the VPN as up. With nothing else stored, each
        // description shows its default.
        app.getSharedPreferences("MySharedPref", 0).edit().putBoolean("CONNECTED", true).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Disable", text(settings, R.id.autoConnectDesc));
        assertEquals(app.getString(R.string.all_apps_use_the_vpn), text(settings, R.id.splitTunnelDesc));
        assertEquals(Constant.IKE, text(settings, R.id.vpnProtocolDesc));
        assertEquals("Disable", text(settings, R.id.appAndWebShortcutsDesc));

        // While connected, the protocol row only toasts and starts nothing.
        settings.findViewById(R.id.vpnProtocolLayout).performClick();
        assertEquals("Please Disconnected the vpn", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void splitTunnelModesAreStoredAndShownInSettings() {
        // The controller is kept so pause and resume can make settings read the stored mode again
        // after each visit.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        int[] buttons = {R.id.dontAllowSelectedApps, R.id.allowSelectedApps, R.id.allApp};
        // Parallel arrays: dontAllowSelectedApps stores 1, allowSelectedApps 2 and allApp 0, each
        // paired with the description settings then shows.
        int[] stored = {1, 2, 0};
        int[] shown = {R.string.do_not_allow_selected_apps_to_use_the_vpn, R.string.only_allow_selected_apps_to_use_the_vpn,
                R.string.all_apps_use_the_vpn};
        for (int i = 0; i < buttons.length; i++) {
            SplitTunnelActivity screen = openSplitTunnel(settings);
            screen.findViewById(buttons[i]).performClick();
            assertEquals(stored[i], SplitTunnelOptionSharedPreference.getSplitTunnelOption());
            // The app list shows only for the modes that apply to chosen apps.
            assertEquals(stored[i] == 0 ? View.GONE : View.VISIBLE, screen.findViewById(R.id.appList).getVisibility());
            // Finishing the split screen and pausing and resuming settings plays out a return to
            // settings. The description asserted next reflects the mode just stored.
            screen.finish();
            controller.pause().resume();
            assertEquals(app.getString(shown[i]), text(settings, R.id.splitTunnelDesc));
        }
    }

    @Test
    public void splitTunnelListsLaunchableInternetAppsAndStoresSwitchedOnes() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SplitTunnelActivity screen = openSplitTunnel(settings);
        screen.findViewById(R.id.allowSelectedApps).performClick();
        RecyclerView list = screen.findViewById(R.id.appList);
        // The scan fills the list later, so a qualifying row is awaited before the missing ones
        // are asserted null.
        waitFor("apps listed", () -> rowSwitch(list, "Alpha Browser") != null);
        assertNotNull(rowSwitch(list, "Beta Chat"));
        // Apps without INTERNET or without a launcher entry are left out.
        assertNull(rowSwitch(list, "Gamma Offline"));
        assertNull(rowSwitch(list, "Delta Service"));

        // Each click stores its app right away. The wait below requires both packages and nothing
        // else.
        rowSwitch(list, "Alpha Browser").performClick();
        rowSwitch(list, "Beta Chat").performClick();
        waitFor("both stored", () -> storedSplitApps().equals(new TreeSet<>(Arrays.asList(ALPHA, BETA))));
        // A second click on Beta turns it off and deletes its row, leaving only Alpha.
        rowSwitch(list, "Beta Chat").performClick();
        waitFor("beta removed", () -> storedSplitApps().equals(Collections.singleton(ALPHA)));

        // A new process scans again and checks what the database holds.
        SplitTunnelActivity.apps.clear();
        SplitTunnelActivity.selectedApp.clear();
        SplitTunnelActivity again = openSplitTunnel(settings);
        // The stored mode 2 checks allowSelectedApps again when the screen reopens.
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.allowSelectedApps)).isChecked());
        RecyclerView list2 = again.findViewById(R.id.appList);
        waitFor("apps listed again", () -> rowSwitch(list2, "Alpha Browser") != null);
        // With the static lists cleared, checked states come from the database only.
        assertTrue(rowSwitch(list2, "Alpha Browser").isChecked());
        assertFalse(rowSwitch(list2, "Beta Chat").isChecked());
        // Back hands over every checked app, the stored one included.
        again.onBackPressed();
        // Back returns the checked packages as the result extra list, here only Alpha.
        assertEquals(Collections.singletonList(ALPHA), shadowOf(again).getResultIntent().getSerializableExtra("list"));
    }

    @Test
    public void scrollingTheAppListChangesNoChoice() throws Exception {
        // Twenty extra qualifying apps, Extra A to Extra T, make the list longer than the
        // 300-pixel-high viewport below.
        for (char c = 'A'; c <= 'T'; c++) {
            installApp("com.example.extra" + c, "Extra " + c, true, true);
        }
        SplitTunnelActivity screen = openSplitTunnel(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        screen.findViewById(R.id.allowSelectedApps).performClick();
        RecyclerView list = screen.findViewById(R.id.appList);
        waitFor("apps listed", () -> rowSwitch(list, "Alpha Browser") != null);
        rowSwitch(list, "Alpha Browser").performClick();
        waitFor("alpha stored", () -> storedSplitApps().equals(Collections.singleton(ALPHA)));

        // A short list, scrolled to the end and back, so rows are recycled for other apps.
        for (int position : new int[] {list.getAdapter().getItemCount() - 1, 0}) {
            // Scrolling goes to the last adapter position and then to 0. Measuring and laying out
            // by hand at 1080 by 300 makes the RecyclerView rebind rows to other apps on each
            // pass.
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 300);
        }
        // Alpha's rebound row must still be checked. Rebinding must not add to or remove from
        // either the static selection or the database.
        assertTrue(rowSwitch(list, "Alpha Browser").isChecked());
        assertEquals(Collections.singletonList(ALPHA), SplitTunnelActivity.selectedApp);
        assertEquals(Collections.singleton(ALPHA), storedSplitApps());
    }

    @Test
    public void chosenAppsAndModeReachIkeAndOpenVpnConnections() throws Exception {
        signInWithServer();
        // dontAllowSelectedApps stores mode 1, which keeps the chosen apps out of the tunnel.
        chooseSplitTunnel(R.id.dontAllowSelectedApps, "Alpha Browser", ALPHA);

        DashboardActivity ike = dashboardPastSubscription();
        // The dashboard's hashSet is filled asynchronously, so connecting waits until Alpha is in
        // it.
        waitFor("split apps loaded", () -> ike.hashSet.contains(ALPHA));
        ike.findViewById(R.id.connectBtndash).performClick();
        // With the default protocol, connecting starts strongSwan's VpnProfileControlActivity
        // after saving the profile under Constant.UUID.
        Intent control = shadowOf(ike).getNextStartedActivity();
        assertEquals(VpnProfileControlActivity.class.getName(), control.getComponent().getClassName());
        VpnProfileDataSource profiles = new VpnProfileDataSource(app).open();
        VpnProfile profile = profiles.getVpnProfile(Constant.UUID);
        profiles.close();
        // Mode 1 becomes SELECTED_APPS_EXCLUDE on the strongSwan profile, with Alpha as its only
        // app.
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE, profile.getSelectedAppsHandling());
        assertEquals(Collections.singleton(ALPHA), new HashSet<>(profile.getSelectedApps()));

        // UDP sends the next connection through OpenVpnApi instead.
        ProtocolSharedPreference.setProtocol(Constant.UDP);
        DashboardActivity openVpn = dashboardPastSubscription();
        waitFor("split apps loaded", () -> openVpn.hashSet.contains(ALPHA));
        openVpn.findViewById(R.id.connectBtndash).performClick();
        // The user accepts the system's VPN consent screen.
        Intent consent = shadowOf(openVpn).getNextStartedActivity();
        // Sending RESULT_OK back for the consent intent lets the connection go on and build its
        // profile.
        shadowOf(openVpn).receiveResult(consent, android.app.Activity.RESULT_OK, null);
        // The OpenVPN profile carries the same split option 1 and the same single app.
        assertEquals(1, OpenVpnApi.getLastProfile().getSplitOption());
        assertEquals(Collections.singleton(ALPHA), OpenVpnApi.getLastProfile().getApps());
    }

    @Test
    public void appTakenOutOfTheSelectionLeavesTheDashboardsSet() throws Exception {
        signInWithServer();
        chooseSplitTunnel(R.id.dontAllowSelectedApps, "Alpha Browser", ALPHA);
        // The controller is kept so the same dashboard can be paused while the choice changes,
        // then resumed.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        waitFor("split apps loaded", () -> dashboard.get().hashSet.contains(ALPHA));
        dashboard.pause();

        // Only the scanned list is cleared, so the screen scans again. The stored mode 1 keeps the
        // app list shown.
        SplitTunnelActivity.apps.clear();
        SplitTunnelActivity screen = openSplitTunnel(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        RecyclerView list = screen.findViewById(R.id.appList);
        waitFor("apps listed", () -> rowSwitch(list, "Alpha Browser") != null);
        // Alpha is still stored, so this click turns it off and removes it from the database.
        rowSwitch(list, "Alpha Browser").performClick();
        waitFor("alpha removed", () -> storedSplitApps().isEmpty());

        // On resume the dashboard reloads its set from the database, which is now empty.
        dashboard.resume();
        waitFor("alpha no longer applied", () -> dashboard.get().hashSet.isEmpty());
    }

    @Test
    public void allAppsModeSendsNoAppsEvenWithStoredOnes() throws Exception {
        signInWithServer();
        chooseSplitTunnel(R.id.allowSelectedApps, "Alpha Browser", ALPHA);
        DashboardActivity before = dashboardPastSubscription();
        waitFor("split apps loaded", () -> before.hashSet.contains(ALPHA));
        before.findViewById(R.id.connectBtndash).performClick(); // stores the profile with only Alpha
        // The stored mode changes to 0 (all apps) after a profile holding Alpha was saved, while
        // Alpha stays in the database.
        SplitTunnelOptionSharedPreference.getInstance(app).setSplitTunnelOption(0);

        DashboardActivity dashboard = dashboardPastSubscription();
        dashboard.findViewById(R.id.connectBtndash).performClick();
        VpnProfileDataSource profiles = new VpnProfileDataSource(app).open();
        VpnProfile profile = profiles.getVpnProfile(Constant.UUID);
        profiles.close();
        // Mode 0 overwrites the saved profile with SELECTED_APPS_DISABLE and an empty app list,
        // even though Alpha is still stored.
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE, profile.getSelectedAppsHandling());
        assertTrue(profile.getSelectedApps().isEmpty());
    }

    private ShortcutsActivity openShortcuts() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.appAndWebShortcutsLayout).performClick();
        // The shortcuts row must start ShortcutsActivity.
        return launchNext(settings, ShortcutsActivity.class);
    }

    @Test
    public void shortcutSwitchStoresFlagAndShowsOrHidesAppList() {
        ShortcutsActivity screen = openShortcuts();
        RecyclerView list = screen.findViewById(R.id.appList);
        // The list stays hidden until the switch turns shortcuts on.
        assertEquals(View.GONE, list.getVisibility());

        screen.findViewById(R.id.showShortcutSwitch).performClick();
        // Each switch click stores the flag and shows or hides the list with it.
        assertTrue(ProtocolSharedPreference.getShortcuts());
        assertEquals(View.VISIBLE, list.getVisibility());
        waitFor("apps listed", () -> rowSwitch(list, "Alpha Browser") != null);
        // The shortcut list leaves out Gamma, the package without INTERNET.
        assertNull(rowSwitch(list, "Gamma Offline"));

        screen.findViewById(R.id.showShortcutSwitch).performClick();
        assertFalse(ProtocolSharedPreference.getShortcuts());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void chosenShortcutIsStoredAndLaunchedFromDashboardWhileConnected() throws Exception {
        signInWithServer();
        ShortcutsActivity screen = openShortcuts();
        screen.findViewById(R.id.showShortcutSwitch).performClick();
        RecyclerView list = screen.findViewById(R.id.appList);
        waitFor("apps listed", () -> rowSwitch(list, "Alpha Browser") != null);
        rowSwitch(list, "Alpha Browser").performClick();
        // getSelectedApp returns null until the insert lands, so the lookup is retried on a
        // background thread.
        waitFor("alpha stored", () -> offMain(() -> LocalDatabase.getInstance(app).shortcutSelectedAppDAO().getSelectedApp(ALPHA)) != null);
        ShortcutAppSelectedModel stored = offMain(() -> LocalDatabase.getInstance(app).shortcutSelectedAppDAO().getSelectedApp(ALPHA));
        assertEquals("Alpha Browser", stored.getAppName());
        // The stored row keeps the app's label and a non-empty icon string.
        assertFalse(stored.getPackageIcon().isEmpty());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View card = dashboard.findViewById(R.id.shortcutSelectionCard);
        // The shortcut card stays hidden until the VPN is reported connected.
        assertEquals(View.GONE, card.getVisibility());
        // A connectionState1 broadcast with state CONNECTED shows the shortcut card and hides the
        // server card.
        app.sendBroadcast(new Intent("connectionState1").putExtra("state", "CONNECTED"));
        waitFor("shortcut card", () -> card.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dashboard.findViewById(R.id.serverSelectionCard).getVisibility());

        RecyclerView grid = dashboard.findViewById(R.id.shortcutRecyclerViewList);
        // The grid shows four cells: the one chosen app and three add cells.
        waitFor("grid filled", () -> grid.getChildCount() == 4);
        // The chosen app's icon, then add cells up to four.
        for (int i = 0; i < 4; i++) {
            ImageView cell = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.appImage);
            // Cell 0 shows Alpha's icon, and cells 1 to 3 use add_shortcut_icon. So the comparison
            // must be false for i = 0 and true for i = 1, 2 and 3.
            assertEquals(i > 0, shadowOf(cell.getDrawable()).getCreatedFromResId() == R.drawable.add_shortcut_icon);
        }
        // An add cell opens the shortcuts screen.
        grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.appImage).performClick();
        launchNext(dashboard, ShortcutsActivity.class);
        // Tapping Alpha's cell starts its launcher component com.example.alpha.Main.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.appImage).performClick();
        Intent launched = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(new ComponentName(ALPHA, ALPHA + ".Main"), launched.getComponent());
    }
}
