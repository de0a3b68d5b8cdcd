package com.telrevan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.telrevan.app.AppTest;
import com.telrevan.app.R;
import com.telrevan.app.model.IpInfoModel;
import com.telrevan.app.util.UserSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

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
        waitFor("dashboard", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        IpInfoModel ipInfo = (IpInfoModel) next.getSerializableExtra("IpInfo");
        assertNotNull(ipInfo.getIp());
        assertEquals("Jane Doe", UserSharedPreference.getUser().getData().getUserinfo().getFullname());
        assertEquals(PASSWORD, UserSharedPreference.getUser().getData().getPass());
    }
}
