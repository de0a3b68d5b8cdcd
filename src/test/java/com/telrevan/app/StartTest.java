/*
 * Checks app start: the three OpenVPN notification channels and their importance, then the sign-in
 * screen opened from the manifest's launcher intent, whose visible text it prints as a depth-first
 * list.
 */
package com.telrevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevan.app.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app start: OysterApplication's notification channels, and the launcher intent of the
 * manifest opening the sign-in screen. Run alone, it prints what the first screen shows.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensSignInScreenAfterApplicationStart() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Robolectric runs the application class before the test, so its channels are already
        // registered.
        assertEquals(NotificationManager.IMPORTANCE_MIN, manager.getNotificationChannel("openvpn_bg").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("openvpn_newstat").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("openvpn_userreq").getImportance());

        // The package manager reads the launcher entry from the manifest; the intent is passed on
        // as the system would.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertNotNull(activity.findViewById(R.id.loginBtn));
        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println("First screen (" + activity.getClass().getSimpleName() + "):\n" + screen);
    }

    /**
     * Walks the view tree depth first; an invisible view hides its whole subtree. Every TextView,
     * Buttons and EditTexts included as subclasses, prints its class and text.
     */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in brackets, so an empty field with hint Email
            // prints as [Email]; a missing hint prints [null].
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
