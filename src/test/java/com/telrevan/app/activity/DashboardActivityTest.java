/*
 * Drives the dashboard screen under Robolectric against the stub server from the AppTest base,
 * checking its status text, news and update banners, drawer rows, sign-out, shortcut card and
 * connection timer. Each test opens the screen through start(). Server answers are changed by
 * rewriting files in the server's data directory before start(). VPN state changes are faked with
 * the package-local "connectionState1" broadcast, and the main looper is then idled so the
 * dashboard's receiver has run before anything is asserted.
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
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.app.AppTest;
import com.telrevan.app.R;
import com.telrevan.app.model.ShortcutAppSelectedModel;
import com.telrevan.app.room.LocalDatabase;
import com.telrevan.app.services.TimerService;
import com.telrevan.app.util.ProtocolSharedPreference;
import com.telrevan.app.util.UserSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

public class DashboardActivityTest extends AppTest {

    /**
     * The update banner and the rate row are both expected to open this store page URI, and
     * assertStoreOpened compares it with the started intent's data string exactly.
     */
    private static final String STORE = "market://details?id=com.telrevan.app";

    /**
     * Sign-in, service binding and permission grants all come before setup(), because setup()
     * takes the activity through create, start and resume. Anything the screen checks while
     * opening must already be in place. The grants go on the application shadow, so checks for
     * POST_NOTIFICATIONS and BIND_VPN_SERVICE succeed without a prompt.
     */
    private DashboardActivity start() throws Exception {
        signIn();
        bindVpnStateService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.BIND_VPN_SERVICE);
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /**
     * The view is cast to TextView, so an id that belongs to any other view type throws
     * ClassCastException rather than failing an assertion.
     */
    private static String text(DashboardActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sends the state broadcast the OpenVPN side sends, which the dashboard listens to. */
    private static void vpnState(String state) {
        sendVpnState(state);
        // The broadcast only reaches the registered receivers once the main looper is idled.
        // Without this step, the caller would assert before the dashboard had reacted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sendVpnState(String state) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps delivery inside this app. The action name and the "state" extra must
        // match what the dashboard listens for, or the receiver never runs.
        app.sendBroadcast(new Intent("connectionState1").setPackage(app.getPackageName()).putExtra("state", state));
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here as drawing would. */
    private static void settleDrawer(DashboardActivity activity) {
        // Sixty steps of 16 ms cover about 960 ms, one step per 60 Hz frame. Calling computeScroll
        // after each step advances the drawer's scroller, so an open or close finishes before the
        // caller asserts.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.drawer.computeScroll();
        }
    }

    private static void assertStoreOpened(DashboardActivity activity) {
        // getNextStartedActivity removes the intent from the queue, so a later call sees the next
        // launch or null.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
    }

    private void editServerFile(String name, String from, String to) throws Exception {
        // The whole file is read as UTF-8, every occurrence of from is replaced with to, and the
        // file is written back. If from is absent, the file is rewritten unchanged and the server
        // answer stays as it was.
        Path file = server.dataDir().resolve(name);
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(from, to)
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void showsUserNameNotActiveStatusAndDefaultServer() throws Exception {
        DashboardActivity activity = start();
        // The status text changes after start returns, so it is waited on rather than read at
        // once.
        waitFor("status", () -> text(activity, R.id.userActiveStatus).equals("Not Active Status"));
        assertEquals("Jane Doe", text(activity, R.id.userName));
        assertFalse(activity.SubscriptionStatus);
        waitFor("default server", () -> text(activity, R.id.serverName).equals("France"));
    }

    @Test
    public void connectRefusedWithoutSubscription() throws Exception {
        DashboardActivity activity = start();
        waitFor("status", () -> text(activity, R.id.userActiveStatus).equals("Not Active Status"));
        // With no subscription, the click ends in a toast and starts no activity of any kind.
        activity.findViewById(R.id.connectBtndash).performClick();
        assertEquals("You don't have any subscription", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newsBannerShowsNewestItemAndOpensItInWebView() throws Exception {
        DashboardActivity activity = start();
        waitFor("news", () -> activity.findViewById(R.id.newsContentLayout).getVisibility() == View.VISIBLE);
        // news1 holds the item's text and news2 holds its link, exactly as served.
        assertEquals("Version 1.16.0 brings a faster server list and a DNS leak test.", text(activity, R.id.news1));
        assertEquals("https://news.app.example/release-1-16-0", text(activity, R.id.news2));

        activity.findViewById(R.id.newsContentLayout).performClick();
        WebViewActivity web = launchNext(activity, WebViewActivity.class);
        assertEquals("Oyster News", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
        // The WebView loads the banner's link with tracking query parameters appended, so this URL
        // differs from news2 only by that suffix.
        assertEquals("https://news.app.example/release-1-16-0?utm_source=app&utm_medium=android&utm_campaign=news",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void newsWithInvalidLinkOrNoItemsIsNotOpened() throws Exception {
        // Replacing the link before start makes the server serve a news item whose link is not a
        // URL.
        editServerFile("news.json", "https://news.app.example/release-1-16-0", "not a link");
        DashboardActivity activity = start();
        waitFor("news", () -> text(activity, R.id.news2).equals("not a link"));
        activity.findViewById(R.id.newsContentLayout).performClick();
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty array leaves no item to open. The layout still becomes visible, and the click
        // gives the same toast as a bad link.
        Files.write(server.dataDir().resolve("news.json"), "[]".getBytes(StandardCharsets.UTF_8));
        DashboardActivity empty = start();
        waitFor("empty news", () -> empty.findViewById(R.id.newsContentLayout).getVisibility() == View.VISIBLE);
        // The first activity left an identical toast behind, so without this reset the assertion
        // below could pass on that old toast.
        ShadowToast.reset();
        empty.findViewById(R.id.newsContentLayout).performClick();
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void updateBannerOpensStoreAndCloseHidesIt() throws Exception {
        DashboardActivity activity = start();
        View banner = activity.findViewById(R.id.updateAppLayout);
        waitFor("update banner", () -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        assertStoreOpened(activity);
        activity.findViewById(R.id.closeBtn).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void noUpdateBannerWhenAppIsCurrent() throws Exception {
        // The version in settings is set to the one HelpActivityTest reads from the app's about
        // label, so the server reports nothing newer.
        editServerFile("settings.json", "\"1.16.0\"", "\"1.15.18\"");
        DashboardActivity activity = start();
        waitFor("news", () -> activity.findViewById(R.id.newsContentLayout).getVisibility() == View.VISIBLE);
        // The update answer is asked for right after the news; a second lets it arrive.
        long until = System.currentTimeMillis() + 1000;
        waitFor("update answer", () -> System.currentTimeMillis() > until);
        assertEquals(View.GONE, activity.findViewById(R.id.updateAppLayout).getVisibility());
    }

    @Test
    public void drawerRowsOpenTheirScreensAndRateOpensStore() throws Exception {
        DashboardActivity activity = start();
        // rows and screens are parallel arrays: a click on rows[i] must start screens[i].
        int[] rows = {R.id.settingsLayout, R.id.accountLayout, R.id.helpAndSupportLayout, R.id.privacyLayout,
                R.id.secureLayout};
        Class<?>[] screens = {SettingsActivity.class, AccountActivity.class, HelpActivity.class,
                PrivacyAndSecurityActivity.class, SecureAllDevicesActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // peek leaves the intent queued for launchNext to start, while keeping it to check the
            // help row's "step" extra. The default of 0 makes a missing extra fail.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            assertNotNull(launchNext(activity, screens[i].asSubclass(android.app.Activity.class)));
            if (rows[i] == R.id.helpAndSupportLayout) {
                assertEquals(1, next.getIntExtra("step", 0));
            }
        }
        activity.findViewById(R.id.rateLayout).performClick();
        assertStoreOpened(activity);
    }

    @Test
    public void openDrawerBlocksServerCardAndConnectUntilClosed() throws Exception {
        DashboardActivity activity = start();
        activity.findViewById(R.id.navbar_logo).performClick();
        settleDrawer(activity);
        assertTrue(activity.drawer.isDrawerOpen(Gravity.START));
        // While the drawer is open, the server card and the connect button are disabled, and
        // closing the drawer enables them again.
        assertFalse(activity.findViewById(R.id.serverSelectionCard).isEnabled());
        assertFalse(activity.findViewById(R.id.connectBtndash).isEnabled());

        activity.drawer.closeDrawer(Gravity.START);
        settleDrawer(activity);
        assertFalse(activity.drawer.isDrawerOpen(Gravity.START));
        assertTrue(activity.findViewById(R.id.serverSelectionCard).isEnabled());
        assertTrue(activity.findViewById(R.id.connectBtndash).isEnabled());
    }

    @Test
    public void whileConnectedSignOutAndServerChangeAreRefused() throws Exception {
        DashboardActivity activity = start();
        // In the CONNECTED state, sign-out and server selection are both refused, and the user and
        // the activity stay as they were.
        vpnState("CONNECTED");
        activity.findViewById(R.id.signOutLayout).performClick();
        assertEquals("Disconnect VPN First", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNotNull(UserSharedPreference.getUser());

        // Both refusals show the same text, so without the reset the second assertion would pass
        // on the first toast.
        ShadowToast.reset();
        activity.findViewById(R.id.serverSelectionCard).performClick();
        assertEquals("Disconnect VPN First", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signOutClosesAndNextStartShowsSignIn() throws Exception {
        DashboardActivity activity = start();
        activity.findViewById(R.id.signOutLayout).performClick();
        // The "Sign Out" toast is the signal the flow has run. After it, the activity is finishing
        // and the stored user is gone.
        waitFor("sign out", () -> "Sign Out".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        assertNull(UserSharedPreference.getUser());

        // With no stored user, a fresh LoginActivity shows its login button and starts nothing, so
        // it does not forward to the dashboard.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.loginBtn));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void shortcutCardShowsChosenAppsWhileConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The preference instance is created before the static setter setShortcuts is used.
        ProtocolSharedPreference.getInstance(app);
        ProtocolSharedPreference.setShortcuts(true);
        // Room refuses database access on the main thread by default, so the insert runs on its
        // own thread. join makes sure the row exists before the dashboard starts.
        Thread insert = new Thread(() -> LocalDatabase.getInstance(app).shortcutSelectedAppDAO()
                .insertApp(new ShortcutAppSelectedModel("Telrevan", app.getPackageName(), "")));
        insert.start();
        insert.join();

        DashboardActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.shortcutRecyclerViewList);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.serverSelectionCard).getVisibility());
        vpnState("CONNECTED");
        // On CONNECTED the shortcut card replaces the server card, and on DISCONNECTED the two
        // swap back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shortcutSelectionCard).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.serverSelectionCard).getVisibility());

        waitFor("shortcut", () -> DashboardActivity.apps.size() == 1
                && list.findViewHolderForAdapterPosition(0) != null);
        // One saved app gives four adapter items, so the adapter shows more items than the saved
        // apps alone.
        assertEquals(4, list.getAdapter().getItemCount());
        // Tapping the first item's image launches the saved app by its package name, which here is
        // this app itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.appImage).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.getPackageName(), opened.getComponent().getPackageName());

        vpnState("DISCONNECTED");
        assertEquals(View.GONE, activity.findViewById(R.id.shortcutSelectionCard).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.serverSelectionCard).getVisibility());
    }

    @Test
    public void timerCountsWhileConnectedAndResetsOnDisconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DashboardActivity activity = start();
        vpnState("CONNECTED");
        // Started services are removed in order until the TimerService intent turns up, skipping
        // any others started on connect. If none matches, started becomes null and the loop throws
        // NullPointerException.
        Intent started = shadowOf(app).getNextStartedService();
        while (!TimerService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // The service is built from the dashboard's own intent so it receives the same extras.
        // startCommand(0, 1) passes flags 0 and start id 1.
        ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class, started).create();
        timer.startCommand(0, 1);

        // Three seconds of looper time should show as 00:00:03 on screen and as 3.0 in the
        // timeExtra of the latest "timerUpdated" broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:03", text(activity, R.id.connectionTime));
        // reduce keeps only the last matching broadcast, and get throws if none was sent.
        Intent last = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "timerUpdated".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(3.0, last.getDoubleExtra("timeExtra", 0), 0.0);

        // Only the state broadcast runs before the stop is handed on, as stopService ends it on a device.
        sendVpnState("DISCONNECTED");
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(TimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Once destroyed and given two more seconds of looper time, the connection time must read
        // 00:00:00 again.
        timer.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:00", text(activity, R.id.connectionTime));
    }
}
