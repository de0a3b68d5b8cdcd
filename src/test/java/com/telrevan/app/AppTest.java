package com.telrevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.telrevan.app.model.UserModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.util.UserSharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import org.strongswan.android.logic.VpnStateService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.StubApiServer;

/**
 * Base of the app's tests: a fresh stub API server for each test, the app's HTTP clients pointed
 * at it through the telrevan.api setting, and the app's singletons emptied between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String EMAIL = "jane@example.com";
    public static final String PASSWORD = "secret123";

    static {
        // Retrofit answers on the main thread only where the VM says it is Android's, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected StubApiServer server;

    @Before
    public void startServer() throws Exception {
        resetStatics("com.telrevan.app.util.UserSharedPreference", "com.telrevan.app.util.ProtocolSharedPreference",
                "com.telrevan.app.util.RecentLocServerSharedPreference", "com.telrevan.app.util.IpInfoSharedPreference",
                "com.telrevan.app.util.SplitTunnelOptionSharedPreference", "com.telrevan.app.room.LocalDatabase",
                "de.blinkt.openvpn.core.VpnStatus", "de.blinkt.openvpn.OpenVpnApi");
        server = StubApiServer.start(0, Files.createTempDirectory("stub-api"));
        System.setProperty("telrevan.api", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("telrevan.api");
    }

    /** Signs the seed user in through the app's own client and keeps it as the sign-in screen does. */
    protected UserModel signIn() throws Exception {
        UserModel user = APIClient.getClient().signIn(EMAIL, PASSWORD).execute().body();
        user.getData().setPass(PASSWORD);
        UserSharedPreference.getInstance(RuntimeEnvironment.getApplication());
        UserSharedPreference.saveUser(user);
        return user;
    }

    /** Lets bindService reach the strongSwan stand-in's state service, as on a device. */
    protected static VpnStateService bindVpnStateService() {
        Application app = RuntimeEnvironment.getApplication();
        VpnStateService service = Robolectric.buildService(VpnStateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VpnStateService.class), service.onBind(null));
        return service;
    }

    /** Starts the activity that the given one asked for, as the system would, and returns it. */
    protected static <T extends Activity> T launchNext(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Answers the system's VPN consent screen with OK when the activity asked for it. */
    protected static void acceptVpnConsent(Activity activity) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        if (asked != null) {
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    private static void resetStatics(String... classNames) throws Exception {
        for (String name : classNames) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                } else if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == boolean.class) {
                    field.setAccessible(true);
                    field.setBoolean(null, false);
                }
            }
        }
    }
}
