/*
 * Signs a user in by email and password through APIClient, or skips the form when
 * UserSharedPreference already holds a user. onCreate checks for a saved user first. Otherwise it
 * wires the login button and the forgot-password link to onClick, which validates the input and
 * calls signIn. A successful sign-in saves the user and then, like the saved-user path, goes
 * through openDashboard. That method waits for the IP lookup before it starts the dashboard and
 * finishes this screen.
 */
package com.telrevan.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.telrevan.app.R;
import com.telrevan.app.model.IpInfoModel;
import com.telrevan.app.model.UserModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.util.GeneralMethods;
import com.telrevan.app.util.IpInfoSharedPreference;
import com.telrevan.app.util.UserSharedPreference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in screen, the app's start. A saved user goes straight on to the dashboard, which gets the
 * IP information from before the VPN as the "IpInfo" extra.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    Context context = LoginActivity.this;

    EditText emailEditText, passwordEditText;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserSharedPreference.getInstance(context);
        // With a saved user, setContentView never runs and the method returns early, so the view
        // fields and progressDialog stay null; only openDashboard runs.
        if (UserSharedPreference.getUser() != null) {
            openDashboard();
            return;
        }
        setContentView(R.layout.activity_login);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        emailEditText = findViewById(R.id.loginEmail);
        passwordEditText = findViewById(R.id.loginPassword);
        Button loginBtn = findViewById(R.id.loginBtn);
        TextView forgotPassword = findViewById(R.id.forgotPassword);
        loginBtn.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the forgot-password link is treated as the login button.
        if (v.getId() == R.id.forgotPassword) {
            startActivity(new Intent(context, ForgetActivity.class));
            return;
        }
        // The email is trimmed but the password is not, so "  " as an email becomes empty and is
        // rejected, while spaces in a password are sent as typed.
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            GeneralMethods.showToast(context, "Please Enter Email and Password", Toast.LENGTH_LONG);
        } else {
            signIn(email, password);
        }
    }

    private void signIn(String email, String password) {
        progressDialog.show();
        APIClient.getClient().signIn(email, password).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response) {
                progressDialog.dismiss();
                // Success needs all three checks: HTTP 200, a parsed body and an error of 0. Any
                // other status or a nonzero error shows the same invalid-credentials toast, and
                // the server's message is ignored.
                if (response.code() == 200 && response.body() != null && response.body().getError() == 0) {
                    UserModel userModel = response.body();
                    // VPNConnection signs in to the VPN servers with the typed password.
                    userModel.getData().setPass(password);
                    UserSharedPreference.saveUser(userModel);
                    openDashboard();
                } else {
                    GeneralMethods.showToast(context, "Invalid email or password", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                // Retrofit calls onFailure for transport errors, not HTTP errors; the exception
                // message is shown as it is.
                GeneralMethods.showToast(context, t.getMessage(), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Fetches the IP information before the VPN, keeps it, and opens the dashboard with it. The
     * dashboard opens without it when the lookup fails.
     */
    private void openDashboard() {
        // The intent is built before the call so that both callbacks can start it.
        Intent intent = new Intent(context, DashboardActivity.class);
        APIClient.getClient().getIpInfo().enqueue(new Callback<IpInfoModel>() {
            @Override
            public void onResponse(@NonNull Call<IpInfoModel> call, @NonNull Response<IpInfoModel> response) {
                // Only a missing body is checked, not the status code. A non-null body is cached
                // and attached as a Serializable extra; on failure the dashboard starts without
                // the extra.
                if (response.body() != null) {
                    IpInfoSharedPreference.getInstance(context);
                    IpInfoSharedPreference.setIpInfoDetail(response.body());
                    intent.putExtra("IpInfo", response.body());
                }
                startActivity(intent);
                // Finishing here means back from the dashboard does not return to the login form.
                finish();
            }

            @Override
            public void onFailure(@NonNull Call<IpInfoModel> call, @NonNull Throwable t) {
                startActivity(intent);
                finish();
            }
        });
    }
}
