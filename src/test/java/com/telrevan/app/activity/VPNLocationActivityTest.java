/*
 * Drives the server picker and the dashboard in Robolectric against the stub API, polling with
 * waitFor until network answers have landed on the main thread before asserting. Helpers read what
 * is on screen: shownList waits for a non-empty RecyclerView, row forces a layout so view holders
 * exist, names collects every row's countryName, and chosen checks that the picker finished with
 * RESULT_OK and returns its parcelled "data" Datum. Signed-in user, IP location and recent server
 * pass between activities through the shared-preference singletons, so each test stores them
 * before it builds an activity.
 */
package com.telrevan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telrevan.app.AppTest;
import com.telrevan.app.R;
import com.telrevan.app.fragment.AllLocationFragment;
import com.telrevan.app.model.Datum;
import com.telrevan.app.model.IpInfoModel;
import com.telrevan.app.model.UserModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.util.ServerFilter;
import com.telrevan.app.util.IpInfoSharedPreference;
import com.telrevan.app.util.RecentLocServerSharedPreference;
import com.telrevan.app.util.UserSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Choosing a server: the picker's Recommended, All locations and Favourites tabs against the stub
 * server's six servers, the dashboard taking the chosen server, and CountryServersActivity.
 */
public class VPNLocationActivityTest extends AppTest {

    /**
     * The six stub servers in name order; the tail of the Recommended tab and
     * CountryServersActivity both show them in this order.
     */
    private static final List<String> ALL_BY_NAME =
            Arrays.asList("Canada", "France", "Japan", "Netherlands", "Singapore", "United States");

    /** Signs in and stores Paris as the user's location, so France is the nearest server. */
    private void signInInParis() throws Exception {
        signIn();
        IpInfoModel ipInfo = new IpInfoModel();
        ipInfo.setIp("192.0.2.7");
        ipInfo.setLoc("48.8566,2.3522");
        // The instance is fetched with the application context before setIpInfoDetail, which is
        // static and takes no context.
        IpInfoSharedPreference.getInstance(RuntimeEnvironment.getApplication());
        IpInfoSharedPreference.setIpInfoDetail(ipInfo);
    }

    /** Starts the dashboard and drops what it asks for at start (permissions), leaving its later requests. */
    private static DashboardActivity startDashboard() {
        bindVpnStateService();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // getNextStartedActivity removes each intent it returns, so the empty loop drains every
        // start made during setup and later checks see only the starts caused by the test's own
        // clicks.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // the start-up permission requests
        }
        return dashboard;
    }

    private static RecyclerView shownList(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        // The list only counts as shown once it is visible and holds at least one row, so a test
        // never reads a list that is still loading.
        waitFor("server list", () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Lays the list out (binding rows anew after a change) and returns the row's view. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the fixed 4000-pixel height has to hold every row a test reads; measuring again also
        // rebinds rows after their data changed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // row lays the list out again for every index, which is slow but keeps each read in
            // step with the adapter.
            names.add(text(row(list, i), R.id.countryName));
        }
        return names;
    }

    private static void selectTab(Activity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // Idling the main looper lets the tab's page switch and fragment start run before the test
        // looks for that page's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Datum chosen(Activity picker) {
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        // The picker hands back its choice as the parcelable extra "data" on the result intent.
        return shadowOf(picker).getResultIntent().getParcelableExtra("data");
    }

    private static void toastShows(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text also passes;
        // tests call ShadowToast.reset first when they need a fresh one.
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recommendedListsNearestThenRecentThenAllAndChoiceIsKeptByDashboard() throws Exception {
        signInInParis();
        DashboardActivity dashboard = startDashboard();
        dashboard.findViewById(R.id.serverSelectionCard).performClick();
        // peek leaves the intent queued for launchNext and keeps it so that receiveResult can
        // answer exactly this request.
        Intent pickerIntent = shadowOf(dashboard).peekNextStartedActivity();
        VPNLocationActivity picker = launchNext(dashboard, VPNLocationActivity.class);

        RecyclerView list = shownList(picker);
        List<String> expected = new ArrayList<>(ALL_BY_NAME);
        expected.add(0, "France");
        // With Paris stored, France is nearest, so the list is France under Smart Location
        // followed by all six: France, Canada, France, Japan, Netherlands, Singapore, United
        // States.
        assertEquals(expected, names(list));
        assertEquals("Smart Location", text(row(list, 0), R.id.heading));
        assertEquals("Recommended Location", text(row(list, 1), R.id.heading));

        // Position 3 of that list is Japan: 0 France (smart), 1 Canada, 2 France, 3 Japan.
        row(list, 3).performClick();
        Datum japan = chosen(picker);
        assertEquals("Japan", japan.getName());
        // Delivers the picker's result to the dashboard's onActivityResult, the same path a real
        // return takes.
        shadowOf(dashboard).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Japan", ((TextView) dashboard.findViewById(R.id.serverName)).getText().toString());
        // The dashboard stores the chosen server as the recent one; this is Japan's address on the
        // stub server.
        assertEquals("198.51.100.42", RecentLocServerSharedPreference.getInstance(dashboard).getServer().getIpAddress());

        DashboardActivity next = startDashboard();
        assertEquals("Japan", ((TextView) next.findViewById(R.id.serverName)).getText().toString());
        list = shownList(Robolectric.buildActivity(VPNLocationActivity.class).setup().get());
        // With Japan recent, it is inserted at 1: France (smart), Japan (recent), then the six, so
        // the Recommended heading moves to position 2.
        expected.add(1, "Japan");
        assertEquals(expected, names(list));
        assertEquals("Recent Location", text(row(list, 1), R.id.heading));
        assertEquals("Recommended Location", text(row(list, 2), R.id.heading));
    }

    @Test
    public void allLocationsGroupsServersByRegionAndReturnsTheTappedOne() throws Exception {
        signInInParis();
        VPNLocationActivity picker = Robolectric.buildActivity(VPNLocationActivity.class).setup().get();
        selectTab(picker, 1);
        // Two refreshes overlap so the check below catches a second answer adding each server
        // again to its region.
        allLocations(picker).onRefresh();
        allLocations(picker).onRefresh(); // a second pull while the first load is on its way
        ExpandableListView regions = picker.findViewById(R.id.expandableListView);
        waitFor("regions", () -> regions.getVisibility() == View.VISIBLE);
        Thread.sleep(500); // lets the second answer arrive too
        shadowOf(Looper.getMainLooper()).idle();

        // getGroupView and getChildView are called with a null convertView, so each call inflates
        // and binds a fresh view.
        ExpandableListAdapter adapter = regions.getExpandableListAdapter();
        Map<String, List<String>> groups = new HashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> children = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                children.add(text(adapter.getChildView(g, c, false, null, regions), R.id.countryName));
            }
            groups.put(text(adapter.getGroupView(g, false, null, regions), R.id.regionName), children);
        }
        Map<String, List<String>> expected = new HashMap<>();
        expected.put("Asia", Arrays.asList("Japan", "Singapore"));
        expected.put("Europe", Arrays.asList("France", "Netherlands"));
        expected.put("North America", Arrays.asList("Canada", "United States"));
        // HashMap equality ignores the order of regions, while each region's servers must come in
        // name order.
        assertEquals(expected, groups);

        // indexOfGroup compares getGroup to the region name, so the adapter's groups are expected
        // to be the name strings.
        int asia = indexOfGroup(adapter, "Asia");
        // Asia lists Japan then Singapore, so child 1 is Singapore; the click goes to the row's
        // itemLayout.
        adapter.getChildView(asia, 1, true, null, regions).findViewById(R.id.itemLayout).performClick();
        Datum singapore = chosen(picker);
        assertEquals("Singapore", singapore.getName());
        assertEquals("203.0.113.66", singapore.getIpAddress());
        // The whole row picks its server too.
        adapter.getChildView(asia, 0, true, null, regions).findViewById(R.id.root).performClick();
        assertEquals("Japan", chosen(picker).getName());
    }

    @Test
    public void serverFilterMatchesCityOrCountryByPrefix() throws Exception {
        signIn();
        // Fetches the list straight from APIClient with the signed-in token, sorted by name
        // ascending, the same six servers the picker shows.
        List<Datum> servers = APIClient.getClient().getServerList("name", "ASC",
                "Bearer " + UserSharedPreference.getToken(), "application/json").execute().body().getData();
        // Upper-case "JA" still finds Japan, so the prefix match ignores case.
        assertEquals(Arrays.asList("Japan"), namesOf(ServerFilter.getFilteredList("JA", servers)));
        // No server name starts with "new y", so this match has to come from a server's city.
        assertEquals(Arrays.asList("United States"), namesOf(ServerFilter.getFilteredList("new y", servers)));
    }

    private static List<String> namesOf(List<Datum> servers) {
        List<String> names = new ArrayList<>();
        for (Datum datum : servers) {
            names.add(datum.getName());
        }
        return names;
    }

    private static int indexOfGroup(ExpandableListAdapter adapter, String region) {
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (region.equals(adapter.getGroup(g))) {
                return g;
            }
        }
        throw new AssertionError(region);
    }

    @Test
    public void favouriteBoxesPostAndTheFavouritesTabListsExactlyThem() throws Exception {
        signInInParis();
        VPNLocationActivity picker = Robolectric.buildActivity(VPNLocationActivity.class).setup().get();
        RecyclerView list = shownList(picker);
        // Position 4 of the Recommended list is Netherlands: France (smart), Canada, France,
        // Japan, Netherlands.
        row(list, 4).findViewById(R.id.favRadioBtn).performClick();
        toastShows("Server added to favourites");
        // row lays the list out again, so the checked box is read from a freshly bound row, not
        // from the clicked view.
        assertTrue(((CheckBox) row(list, 4).findViewById(R.id.favRadioBtn)).isChecked());

        selectTab(picker, 1);
        ExpandableListView regions = picker.findViewById(R.id.expandableListView);
        waitFor("regions", () -> regions.getVisibility() == View.VISIBLE);
        ExpandableListAdapter adapter = regions.getExpandableListAdapter();
        int asia = indexOfGroup(adapter, "Asia");
        // Cleared so toastShows below waits for the second post's toast rather than passing on the
        // first one's.
        ShadowToast.reset();
        // Asia's child 0 is Japan; with Netherlands already ticked, the Favourites tab should end
        // up holding exactly these two.
        adapter.getChildView(asia, 0, false, null, regions).findViewById(R.id.favRadioBtn).performClick();
        toastShows("Server added to favourites");
        assertTrue(((CheckBox) adapter.getChildView(asia, 0, false, null, regions).findViewById(R.id.favRadioBtn)).isChecked());

        selectTab(picker, 2);
        list = shownList(picker);
        assertEquals(Arrays.asList("Japan", "Netherlands"), names(list));
        // Row 1 of the favourites is Netherlands; unticking it must remove it from this tab.
        row(list, 1).findViewById(R.id.favRadioBtn).performClick();
        toastShows("Server removed from favourites");
        // The list is looked up and waited for again because the tab reloads after the removal,
        // and the count is polled until it drops to one.
        RecyclerView favourites = shownList(picker);
        waitFor("one favourite", () -> favourites.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Japan"), names(favourites));
    }

    @Test
    public void dashboardRefusesToChangeServerWhileConnectingOrConnected() throws Exception {
        signInInParis();
        DashboardActivity dashboard = startDashboard();
        // Each state arrives by the "connectionState1" broadcast the dashboard listens for; in
        // both, a tap on the server card must only toast and start nothing.
        for (String state : new String[] {"CONNECTING", "CONNECTED"}) {
            // Reset on every round so the toast asserted is the one from this state's tap.
            ShadowToast.reset();
            dashboard.sendBroadcast(new Intent("connectionState1").putExtra("state", state));
            shadowOf(Looper.getMainLooper()).idle();
            dashboard.findViewById(R.id.serverSelectionCard).performClick();
            assertEquals("Disconnect VPN First", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(dashboard).getNextStartedActivity());
        }
        dashboard.sendBroadcast(new Intent("connectionState1").putExtra("state", "DISCONNECTED"));
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.findViewById(R.id.serverSelectionCard).performClick();
        // After DISCONNECTED the same tap opens the picker again; launchNext fails if nothing was
        // started.
        launchNext(dashboard, VPNLocationActivity.class);
    }

    @Test
    public void countryServersActivityListsTheServers() throws Exception {
        signIn();
        CountryServersActivity activity = Robolectric.buildActivity(CountryServersActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // The adapter is checked for null as well, since it may not be set before the first answer
        // arrives.
        waitFor("servers", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(ALL_BY_NAME, names(list));
    }

    @Test
    public void rejectedTokenAsksToSignInAgainAndOkSignsOut() throws Exception {
        signInInParis();
        UserModel user = UserSharedPreference.getUser();
        // The token is changed in the stored user so the picker's first request goes out with a
        // token the server rejects.
        user.getData().setToken("expired");
        UserSharedPreference.saveUser(user);
        Robolectric.buildActivity(VPNLocationActivity.class).setup();
        waitFor("alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unauthorized. Please Sign-in Again", shadowOf(alert).getMessage().toString());
        // The positive button of the unauthorized alert signs out, which clears the stored user.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserSharedPreference.getUser());
    }

    @Test
    public void backingOutOfThePickerKeepsTheDashboardServer() throws Exception {
        signInInParis();
        DashboardActivity dashboard = startDashboard();
        TextView serverName = dashboard.findViewById(R.id.serverName);
        // Before any choice the dashboard shows the nearest server, France for the stored Paris
        // location.
        waitFor("default server", () -> "France".equals(serverName.getText().toString()));
        dashboard.findViewById(R.id.serverSelectionCard).performClick();
        // Cancelling with no data must leave the shown server unchanged and store no recent
        // server.
        shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("France", serverName.getText().toString());
        assertFalse(RecentLocServerSharedPreference.getInstance(dashboard).isServerAvailabe());
    }

    @Test
    public void unreachableServerShowsTheErrorInsteadOfTheList() throws Exception {
        signInInParis();
        // Port 1 on the loopback address has nothing listening, so the request fails and the error
        // names that host.
        System.setProperty("telrevan.api", "http://127.0.0.1:1");
        VPNLocationActivity picker = Robolectric.buildActivity(VPNLocationActivity.class).setup().get();
        TextView error = picker.findViewById(R.id.errorMsg);
        waitFor("error", () -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().toString().contains("127.0.0.1"));
        assertEquals(View.GONE, picker.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void favouritesTabWithoutFavouritesSaysNoDataFound() throws Exception {
        signInInParis();
        VPNLocationActivity picker = Robolectric.buildActivity(VPNLocationActivity.class).setup().get();
        selectTab(picker, 2);
        TextView error = picker.findViewById(R.id.errorMsg);
        waitFor("no data", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("No Data Found", error.getText().toString());
        assertEquals(View.GONE, picker.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void allLocationsWithoutServersSaysNoDataFound() throws Exception {
        signInInParis();
        // An empty JSON array in the stub server's servers.json makes the server list empty.
        Files.write(server.dataDir().resolve("servers.json"), "[]".getBytes(StandardCharsets.UTF_8));
        VPNLocationActivity picker = Robolectric.buildActivity(VPNLocationActivity.class).setup().get();
        selectTab(picker, 1);
        // The search starts from the All locations page's own view, so it finds that page's
        // errorMsg and progress bar rather than views with the same ids elsewhere in the picker.
        View page = allLocations(picker).getView();
        TextView error = page.findViewById(R.id.errorMsg);
        waitFor("no data", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("No Data Found", error.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());
    }

    private static AllLocationFragment allLocations(VPNLocationActivity picker) {
        // Only fragments already added to the picker are searched, so the All locations tab has to
        // be selected first or the lookup throws.
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AllLocationFragment) {
                return (AllLocationFragment) fragment;
            }
        }
        throw new AssertionError("All locations tab not shown");
    }
}
