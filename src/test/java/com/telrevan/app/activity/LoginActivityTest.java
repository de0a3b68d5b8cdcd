/*
 * Drives the sign-in screen, the forgot-password screen and the sign-up call end to end against an
 * HTTP back end. The tests check toasts, started activities and the user saved in
 * UserSharedPreference. typeAndSignIn builds a fresh LoginActivity, fills both fields and clicks
 * the button, and the caller then waits for what the click leads to. One test points the
 * telrevan.api system property at a local HttpServer that reports an error inside a status 200
 * JSON answer.
 */
package com.telrevan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.telrevan.app.AppTest;
import com.telrevan.app.R;
import com.telrevan.app.model.IpInfoModel;
import com.telrevan.app.model.UserModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.util.UserSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import retrofit2.Response;

/** Sign in, forgot password and sign up. */
public class LoginActivityTest extends AppTest {

    /**
     * Each call builds and sets up a new activity, so the screen's creation logic runs before the
     * fields are filled. The click itself returns at once, and callers wait for any network-driven
     * effect.
     */
    private LoginActivity typeAndSignIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        return activity;
    }

    @Test
    public void goodAccountOpensDashboardWithIpInfoAndSavesUser() {
        LoginActivity activity = typeAndSignIn(EMAIL, PASSWORD);
        // Peeking leaves the intent in place, so the next line can still take it once the
        // asynchronous sign-in has started the dashboard.
        waitFor("dashboard", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The IP lookup reaches the dashboard as a Serializable extra under the key IpInfo, and
        // the city comes from the back end's answer.
        IpInfoModel ipInfo = (IpInfoModel) next.getSerializableExtra("IpInfo");
        assertEquals("Paris", ipInfo.getCity());
        assertEquals("Jane Doe", UserSharedPreference.getUser().getData().getUserinfo().getFullname());
        // The saved user keeps the password as typed, next to the profile from the answer.
        assertEquals(PASSWORD, UserSharedPreference.getUser().getData().getPass());
        // The login screen finishes itself, so back does not return to it.
        assertTrue(activity.isFinishing());

        // Signed in: the next start goes straight on.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh LoginActivity with a saved user moves on to the next screen without any typing.
        waitFor("dashboard again", () -> shadowOf(again).peekNextStartedActivity() != null);
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() {
        // The empty-field check happens before any request, so the toast and the missing next
        // activity can be asserted without waiting.
        LoginActivity empty = typeAndSignIn(EMAIL, "");
        assertEquals("Please Enter Email and Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        LoginActivity wrong = typeAndSignIn(EMAIL, "not-the-password");
        // The back end refuses this password, so the toast has to be awaited. Afterwards no user
        // may be saved.
        waitFor("refusal", () -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertNull(UserSharedPreference.getUser());
    }

    @Test
    public void forgotPasswordFromSignInScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPassword).performClick();
        // The forgot-password row must open ForgetActivity, which the rest of the test drives.
        ForgetActivity forget = launchNext(login, ForgetActivity.class);

        // An empty address is refused on the spot with a toast, before any request.
        forget.findViewById(R.id.submitBtn).performClick();
        assertEquals("Please Enter Email Address", ShadowToast.getTextOfLatestToast());

        ((EditText) forget.findViewById(R.id.email_input)).setText("nobody@example.com");
        forget.findViewById(R.id.submitBtn).performClick();
        // An address the back end does not know comes back as its message, shown in a toast.
        waitFor("unknown e-mail refused", () -> "We can't find a user with that e-mail address.".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) forget.findViewById(R.id.email_input)).setText(EMAIL);
        forget.findViewById(R.id.submitBtn).performClick();
        waitFor("reset mail", () -> "We have e-mailed your password reset link!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordShowsAnErrorAnsweredWithStatus200() throws Exception {
        // A back end that reports the error in a 200 answer, which the stub server never does.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server is bound to port 0, so the OS picks a free port. Every path gets the same
        // body: error set to 1, a message, and status 200.
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"error\":1,\"message\":\"Too many reset requests\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // sendResponseHeaders needs the exact byte length, so the body is encoded before the
            // headers go out.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            // The property is set before ForgetActivity is built, so its request reaches this
            // server on the port read back from getAddress.
            System.setProperty("telrevan.api", "http://127.0.0.1:" + refusing.getAddress().getPort());
            ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
            ((EditText) forget.findViewById(R.id.email_input)).setText(EMAIL);
            forget.findViewById(R.id.submitBtn).performClick();
            waitFor("error shown", () -> "Too many reset requests".equals(ShadowToast.getTextOfLatestToast()));
            // The dialog shown for the request must be closed even though the error came with
            // status 200.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // stop(0) closes the server at once. It sits in finally, so a failed assertion does
            // not leave the port bound.
            refusing.stop(0);
        }
    }

    @Test
    public void signupCreatesAnAccountThatCanSignIn() throws Exception {
        // execute() runs the Retrofit call synchronously on the test thread. A confirmation that
        // does not match the password gets HTTP 422.
        Response<UserModel> refused = APIClient.getClient().signup("customer", "bob@example.com", "pw12345", "other", true).execute();
        assertEquals(422, refused.code());

        UserModel created = APIClient.getClient().signup("customer", "bob@example.com", "pw12345", "pw12345", true).execute().body();
        // A token in the answer shows the account was created.
        assertNotNull(created.getData().getToken());

        typeAndSignIn("bob@example.com", "pw12345");
        // The new account signs in through the screen, and the saved user carries its e-mail.
        waitFor("signed in", () -> UserSharedPreference.getUser() != null);
        assertEquals("bob@example.com", UserSharedPreference.getUser().getData().getUserinfo().getEmail());
    }
}
