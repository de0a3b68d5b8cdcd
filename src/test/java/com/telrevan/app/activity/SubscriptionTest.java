/*
 * Checks the account screen and both Subscription activities for the signed-in user, reading
 * texts, enabled states and stored flags once the asynchronous answers arrive. The plans helper
 * waits for three rows and asserts their labels in order. glideModel reads back the address Glide
 * was given for the banner. Some tests write flags into MySharedPref before building a screen, so
 * that its creation reads them.
 */
package com.telrevan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.app.AppTest;
import com.telrevan.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The account screen and both subscription screens, with the signed-in seed user, the stub API
 * server (which always answers unpaid) and the Play billing stand-in (which answers unpaid).
 */
public class SubscriptionTest extends AppTest {

    /**
     * Plan labels in row order. Index 0 is the monthly plan and index 2 the yearly one, as the
     * product ids below show.
     */
    private static final String[] PLANS = {"$9.99 / month", "$39.99 / 6 months", "$59.99 / year"};

    private static SharedPreferences prefs() {
        // The same MySharedPref file the screens read their account flags from, opened in private
        // mode.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the screen's plan list shows the server's three plans and returns it. */
    private static RecyclerView plans(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The wait ends only when exactly three rows are laid out, and then each label is checked
        // in row order.
        waitFor("plans", () -> list.getChildCount() == PLANS.length);
        for (int i = 0; i < PLANS.length; i++) {
            assertEquals(PLANS[i], ((TextView) list.getChildAt(i).findViewById(R.id.radio_button)).getText().toString());
        }
        return list;
    }

    @Test
    public void accountShowsUnpaidStateAndBothEntriesOpenSubscription() throws Exception {
        signIn();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The unpaid status is awaited, and the renewal shows only a dash.
        waitFor("status", () -> "In-Active".equals(text(account, R.id.accountStatus)));
        assertEquals("-", text(account, R.id.renewStatus));
        assertEquals("You don't have any subscriptions", text(account, R.id.web_ios));

        // Both the subscription row and the manage button must start Subscription.
        account.findViewById(R.id.subscriptonLayout).performClick();
        launchNext(account, Subscription.class);
        account.findViewById(R.id.Manage_subscription).performClick();
        launchNext(account, Subscription.class);
    }

    @Test
    public void purchaseMadeOutsideTheAppDisablesBothEntries() throws Exception {
        signIn();
        // AndroidPurchase is written as false before the screen is built, so its creation shows
        // the message for a purchase made elsewhere and disables both entries.
        prefs().edit().putBoolean("AndroidPurchase", false).commit();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("You have brought subscription from the web or apply pay already please contact support",
                text(account, R.id.web_ios));
        assertFalse(account.findViewById(R.id.subscriptonLayout).isEnabled());
        assertFalse(account.findViewById(R.id.Manage_subscription).isEnabled());
    }

    @Test
    public void subscriptionListsPlansAndBannerAndBillingAnswersUnpaid() throws Exception {
        signIn();
        Subscription screen = Robolectric.buildActivity(Subscription.class).setup().get();
        RecyclerView list = plans(screen);
        ImageView banner = screen.findViewById(R.id.offer);
        // Glide keeps its request in this view tag once loading starts, so the tag is awaited
        // before reading the address.
        waitFor("banner", () -> banner.getTag(R.id.glide_custom_view_target_tag) != null);
        assertEquals("https://cdn.app.example/banner.png", glideModel(banner));

        View subscribe = screen.findViewById(R.id.subscribe_now);
        // Picking the third row (the yearly plan) shows the subscribe button and stores its
        // product id under packageId.
        list.getChildAt(2).findViewById(R.id.radio_button).performClick();
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        assertEquals("com.telrevan.app.yearly", prefs().getString("packageId", null));

        subscribe.performClick();
        // The billing error comes back as a toast. No purchase flag lands in MyPref and no
        // isActive key in MySharedPref.
        waitFor("billing answer", () -> "Error Play billing is not available here".equals(ShadowToast.getTextOfLatestToast()));
        SharedPreferences purchases = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        assertFalse(purchases.getBoolean("com.telrevan.app.yearly", false));
        assertFalse(prefs().contains("isActive"));
    }

    @Test
    public void pickingTheServersCurrentPlanOffersNoNewSubscribe() throws Exception {
        signIn();
        // getProductid holds the server's current plan. Picking row 0, the same monthly plan,
        // makes the button INVISIBLE with the Upgrade/Downgrade label.
        prefs().edit().putString("getProductid", "com.telrevan.app.monthly").commit();
        Subscription screen = Robolectric.buildActivity(Subscription.class).setup().get();
        plans(screen).getChildAt(0).findViewById(R.id.radio_button).performClick();
        TextView subscribe = screen.findViewById(R.id.subscribe_now);
        assertEquals(View.INVISIBLE, subscribe.getVisibility());
        assertEquals("Upgrade/Downgrade", subscribe.getText().toString());
    }

    @Test
    public void rootSubscriptionScreenListsTheSamePlans() throws Exception {
        signIn();
        // The activity of the same name in the app's root package lists the same three plans and a
        // description.
        com.telrevan.app.Subscription screen = Robolectric.buildActivity(com.telrevan.app.Subscription.class).setup().get();
        plans(screen);
        waitFor("description", () -> "Fast, private browsing on up to 5 devices.".equals(text(screen, R.id.description_subscripiton)));
    }

    /** The address Glide was asked to load into the view (its request keeps it in a private field). */
    private static Object glideModel(ImageView view) throws Exception {
        Object request = view.getTag(R.id.glide_custom_view_target_tag);
        // getDeclaredField looks only at the request's own class, so the model field must be
        // declared there and not inherited, or NoSuchFieldException is thrown.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
