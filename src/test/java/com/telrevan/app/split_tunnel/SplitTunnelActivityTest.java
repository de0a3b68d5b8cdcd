/*
 * Tests SplitTunnelActivity, which keeps its app lists in static fields and reads and writes the
 * static HomeActivity.mSelectedAppsHandling. The @Before step therefore clears both lists, resets
 * the handling to SELECTED_APPS_DISABLE and installs two apps through SettingsActivityTest's
 * helpers. The tests change the spinner, wait for the list, toggle rows and read back what was
 * stored and what onBackPressed returns in the "list" extra.
 */
package com.telrevan.app.split_tunnel;

import static com.telrevan.app.activity.SettingsActivityTest.installApp;
import static com.telrevan.app.activity.SettingsActivityTest.rowSwitch;
import static com.telrevan.app.activity.SettingsActivityTest.storedSplitApps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.app.AppTest;
import com.telrevan.app.HomeActivity;
import com.telrevan.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.strongswan.android.data.VpnProfile.SelectedAppsHandling;

import java.util.Collections;

/** The older split-tunnel screen: mode spinner, installed apps, chosen apps stored. */
public class SplitTunnelActivityTest extends AppTest {

    @Before
    public void installAppsAndEmptyScreenCaches() throws Exception {
        SplitTunnelActivity.apps.clear();
        SplitTunnelActivity.selectedApp.clear();
        HomeActivity.mSelectedAppsHandling = SelectedAppsHandling.SELECTED_APPS_DISABLE;
        installApp("com.example.alpha", "Alpha Browser", true, true);
        // Gamma is installed with a different third argument from Alpha, and the tests expect it
        // never to get a row.
        installApp("com.example.gamma", "Gamma Offline", false, true);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // setSelection may reach the listener only later, so the spinner is polled until the new
        // position shows.
        waitFor("selection " + position, () -> spinner.getSelectedItemPosition() == position);
    }

    @Test
    public void opensListsAppsAndStoresChosenApp() {
        SplitTunnelActivity screen = Robolectric.buildActivity(SplitTunnelActivity.class).setup().get();
        Spinner spinner = screen.findViewById(R.id.splitTunnel);
        String[] modes = {screen.getString(R.string.all_apps_use_the_vpn),
                screen.getString(R.string.do_not_allow_selected_apps_to_use_the_vpn),
                screen.getString(R.string.only_allow_selected_apps_to_use_the_vpn)};
        assertEquals(3, spinner.getCount());
        // Positions 0, 1 and 2 are all apps, exclude the chosen apps and only the chosen apps,
        // matching the handling asserted after each selection.
        for (int i = 0; i < 3; i++) {
            assertEquals(modes[i], spinner.getItemAtPosition(i).toString());
        }

        // Position 1 sets SELECTED_APPS_EXCLUDE and makes the app list visible.
        select(spinner, 1);
        RecyclerView list = screen.findViewById(R.id.appList);
        waitFor("apps listed", () -> list.getVisibility() == View.VISIBLE && rowSwitch(list, "Alpha Browser") != null);
        assertEquals(SelectedAppsHandling.SELECTED_APPS_EXCLUDE, HomeActivity.mSelectedAppsHandling);
        assertNull(rowSwitch(list, "Gamma Offline"));

        rowSwitch(list, "Alpha Browser").performClick();
        // Toggling is stored right away; the stored set must be exactly Alpha's package name.
        waitFor("alpha stored", () -> storedSplitApps().equals(Collections.singleton("com.example.alpha")));
        // Back hands the chosen package names to the caller.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Collections.singletonList("com.example.alpha"),
                shadowOf(screen).getResultIntent().getSerializableExtra("list"));

        // In a new process the stored app shows checked and is handed back without a toggle.
        SplitTunnelActivity.apps.clear();
        SplitTunnelActivity.selectedApp.clear();
        SplitTunnelActivity again = Robolectric.buildActivity(SplitTunnelActivity.class).setup().get();
        RecyclerView list2 = again.findViewById(R.id.appList);
        waitFor("apps listed again", () -> rowSwitch(list2, "Alpha Browser") != null && rowSwitch(list2, "Alpha Browser").isChecked());
        again.onBackPressed();
        assertEquals(Collections.singletonList("com.example.alpha"),
                shadowOf(again).getResultIntent().getSerializableExtra("list"));
    }

    @Test
    public void spinnerStartsAtCurrentHandlingAndAllAppsHidesList() {
        // Set before the screen starts so the spinner must open at position 2, only the chosen
        // apps.
        HomeActivity.mSelectedAppsHandling = SelectedAppsHandling.SELECTED_APPS_ONLY;
        SplitTunnelActivity screen = Robolectric.buildActivity(SplitTunnelActivity.class).setup().get();
        Spinner spinner = screen.findViewById(R.id.splitTunnel);
        RecyclerView list = screen.findViewById(R.id.appList);
        assertEquals(2, spinner.getSelectedItemPosition());
        waitFor("apps listed", () -> rowSwitch(list, "Alpha Browser") != null);
        assertEquals(View.VISIBLE, list.getVisibility());

        // Position 0 hides the list and sets the handling back to SELECTED_APPS_DISABLE.
        select(spinner, 0);
        waitFor("list hidden", () -> list.getVisibility() == View.GONE);
        assertEquals(SelectedAppsHandling.SELECTED_APPS_DISABLE, HomeActivity.mSelectedAppsHandling);
    }
}
