/*
 * Opens each help-related screen under Robolectric and checks the web pages, intents and toasts it
 * produces. openedPage starts the WebViewActivity that a screen queued, then reads back the title
 * and the URL its WebView last loaded. Tests may overwrite the stub server's files before building
 * a screen to change what it answers.
 */
package com.telrevan.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.app.AppTest;
import com.telrevan.app.R;
import com.telrevan.app.api.RetrofitClientDNS;
import com.telrevan.app.api.YourApiServiceDNS;
import com.telrevan.app.model.DNSModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Help and support, contact support, privacy and security, and the DNS leak test, against the
 * stub API server.
 */
public class HelpActivityTest extends AppTest {

    /**
     * These are the article titles in the order the server's posts list them, and the list is
     * waited on until it has exactly this many rows.
     */
    private static final String[] ARTICLES = {"How to connect", "Choosing the best server",
            "Adding a server to favourites", "Running a DNS leak test"};

    /** Starts the WebViewActivity the screen asked for and returns the page it loaded. */
    private static String openedPage(Activity from, String title) {
        WebViewActivity page = launchNext(from, WebViewActivity.class);
        // If the page sets no action bar, getSupportActionBar returns null and this line throws
        // NullPointerException instead of failing an assertion.
        assertEquals(title, page.getSupportActionBar().getTitle());
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void helpListsServerArticlesOpensOneAndShowsVersion() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The about label shows the app's own version, the same value the dashboard test writes
        // into settings to hide the update banner.
        assertEquals("App details: 1.15.18", ((TextView) help.findViewById(R.id.aboutLabel)).getText().toString());
        RecyclerView list = help.findViewById(R.id.list);
        // Rows are read by child index, which matches the adapter position only while all four
        // rows are laid out and none has been recycled.
        waitFor("articles", () -> list.getChildCount() == ARTICLES.length);
        for (int i = 0; i < ARTICLES.length; i++) {
            assertEquals(ARTICLES[i], ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        // The loading dialog has already closed by the time the articles are shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Child 3 is the leak test article, and its link loads with a mobile flag and tracking
        // parameters appended.
        list.getChildAt(3).findViewById(R.id.root).performClick();
        assertEquals("https://support.app.example/dns-leak-test?mobile&utm_source=app&utm_medium=android&utm_campaign=support",
                openedPage(help, "Running a DNS leak test"));
    }

    @Test
    public void serverErrorLeavesNoArticlesAndClosesTheLoadingDialog() throws Exception {
        // Invalid JSON makes the posts request fail, yet the screen must still close its dialog
        // and never set an adapter.
        Files.write(server.dataDir().resolve("posts.json"), "not json".getBytes());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        waitFor("loading dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((RecyclerView) help.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void topicCardsOpenTheirPages() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        int[] cards = {R.id.how_to_user, R.id.connectivity_issue, R.id.general_information, R.id.account_billing};
        // Topic cards open external links with ACTION_VIEW, and unlike the WebView pages their
        // URLs get no tracking suffix.
        String[] pages = {"https://support.seashell.example/tutorials/",
                "https://support.seashell.example/troubleshoot-issues/connectivity-issues/",
                "https://support.seashell.example/general-info/", "https://support.seashell.example/billing/"};
        for (int i = 0; i < cards.length; i++) {
            help.findViewById(cards[i]).performClick();
            Intent intent = shadowOf(help).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pages[i], intent.getDataString());
        }
    }

    @Test
    public void emailUsRefusesAnEmptyMessageAndSendsATypedOneThroughAChooser() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.emailUsLayout).performClick();
        ContactSupportActivity contact = launchNext(help, ContactSupportActivity.class);

        // With the message box empty, the click shows a toast and starts nothing.
        contact.findViewById(R.id.sendEmailBtn).performClick();
        assertEquals("Empty email can not be send!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(contact).getNextStartedActivity());

        ((EditText) contact.findViewById(R.id.emailContent)).setText("The VPN drops every hour.");
        contact.findViewById(R.id.sendEmailBtn).performClick();
        // The send goes through a chooser, whose wrapped ACTION_SEND intent carries the typed text
        // and exactly one support address.
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("The VPN drops every hour.", email.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[] {"contact@support.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void privacyRowsOpenIpCheckerAndDnsLeakPages() {
        PrivacyAndSecurityActivity privacy = Robolectric.buildActivity(PrivacyAndSecurityActivity.class).setup().get();
        privacy.findViewById(R.id.ipAddressLayout).performClick();
        assertEquals("https://seashell.example/what-is-my-ip?mobile&utm_source=app&utm_medium=android&utm_campaign=ip",
                openedPage(privacy, "IP Address Checker"));
        privacy.findViewById(R.id.dnsLeakTestLayout).performClick();
        assertEquals("https://seashell.example/dns-leak-test?mobile&utm_source=app&utm_medium=android&utm_campaign=dns",
                openedPage(privacy, "DNS Leak Test"));
    }

    @Test
    public void dnsLeakTestSendsProbesThenPostsTheTestAndGetsTheAnswer() throws Exception {
        DnsLeak screen = Robolectric.buildActivity(DnsLeak.class).setup().get();
        screen.findViewById(R.id.test_now_btn).performClick();

        // The server counts the probes under the test's id; ask it the same question DnsLeak will.
        Field field = DnsLeak.class.getDeclaredField("randomTextId");
        // The screen keeps its generated test id in a private field, and reflection reads it so
        // the test can query the server under that id.
        field.setAccessible(true);
        String id = (String) field.get(screen);
        YourApiServiceDNS dns = RetrofitClientDNS.getRetrofitInstance().create(YourApiServiceDNS.class);
        waitFor("20 probes", () -> probesSeen(dns, id) == 20);
        // No answer has been logged yet, because the screen posts its test only after a delay.
        assertTrue(ShadowLog.getLogsForTag("responsemodeldns").isEmpty());

        // Eleven seconds of looper time let the delayed post run, and its answer is logged under
        // the "responsemodeldns" tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor("leak test answer", () -> !ShadowLog.getLogsForTag("responsemodeldns").isEmpty());
        String answer = ShadowLog.getLogsForTag("responsemodeldns").get(0).msg;
        assertTrue(answer, answer.contains("ip=203.0.113.10, type=ip)"));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of matches. For example, "a)b)" gives three pieces and two matches. Here that is
        // 20, one per probe.
        assertEquals(20, answer.split("type=dns\\)", -1).length - 1);
        assertTrue(answer, answer.contains("ip=DNS may be leaking, type=conclusion)"));
    }

    /**
     * Each call posts the test again and counts the items of type "dns". The IOException is
     * rethrown unchecked so this can be called inside the waitFor lambda.
     */
    private static long probesSeen(YourApiServiceDNS dns, String id) {
        try {
            DNSModel answer = dns.postDnsLeakTest(id, "203.0.113.10").execute().body();
            return answer.stream().filter(item -> "dns".equals(item.getType())).count();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
