/*
 * Sends a password reset request for the email address the user types and shows the server's
 * message as a toast. init binds the views, a progress dialog and the API client. A submit click
 * with non-empty text calls callForgetPassAPI, which shows the dialog and enqueues the request.
 * Every path in the callback dismisses the dialog: success on 200 with error 0, otherwise the
 * message parsed from the error body, or fallbacks when parsing fails.
 */
package com.telrevan.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.telrevan.app.R;
import com.telrevan.app.model.SignUpErrorModel;
import com.telrevan.app.model.UserModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.network.APIInterface;
import com.telrevan.app.util.GeneralMethods;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Captured when the activity is constructed and used for toasts shown from the network
     * callbacks.
     */
    Context context = ForgetActivity.this;

    EditText emailAddEditText;
    ImageButton submitBtn;
    String email = "";

    APIInterface apiInterface;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        // On Android TV the screen is locked to landscape.
        if (GeneralMethods.isAndroidTV(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        init();
    }

    public void init() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        emailAddEditText = findViewById(R.id.email_input);
        submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);

        // Created once here and reused for every submit.
        apiInterface = APIClient.getClient();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.submitBtn:
                email = emailAddEditText.getText().toString();
                // Only empty input is rejected; the address format is left for the server to
                // check.
                if (email.isEmpty()) {
                    GeneralMethods.showToast(context, "Please Enter Email Address", Toast.LENGTH_LONG);
                } else {
                    callForgetPassAPI();
                }
                break;
        }

    }

    private void callForgetPassAPI() {
        try {
            // Shown before the request is enqueued; each branch of the callback dismisses it.
            progressDialog.show();

            Call<UserModel> userResponseCall = apiInterface.forgetPass(email);
            userResponseCall.enqueue(new Callback<UserModel>() {
                @Override
                public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response) {
                    Log.d("TAG-Code", "" + response.code());

                    try {
                        // Success requires both HTTP 200 and an error field of 0; a null body
                        // throws, and the outer catch handles it.
                        if (response.code() == 200 && response.body().getError() == 0) {
                            Log.i("TAG-Body", "" + response.body().getData().toString());
                            progressDialog.dismiss();
                            GeneralMethods.showToast(context, response.body().getMessage(), Toast.LENGTH_LONG);
                        } else {

                            try {
                                // For non-2xx answers the error body is parsed with Gson into
                                // SignUpErrorModel, and its message is shown.
                                String json = response.errorBody().string();
                                Log.i("TAG", "onResponse: " + json);
                                Gson gson = new Gson();
                                SignUpErrorModel errorModel = gson.fromJson(json, SignUpErrorModel.class);

                                GeneralMethods.showToast(context, errorModel.getMessage(), Toast.LENGTH_LONG);
                                progressDialog.dismiss();


                            } catch (Exception e) {
                                e.printStackTrace();
                                // A 200 answer with a non-zero error has no error body; the
                                // answer's own message is shown.
                                progressDialog.dismiss();
                                GeneralMethods.showToast(context, response.body() != null ? response.body().getMessage() : e.getMessage(), Toast.LENGTH_LONG);
                            }

                        }

                    } catch (Exception e) {
                        // Any other exception while reading the answer still dismisses the dialog
                        // and shows the exception's message.
                        progressDialog.dismiss();
                        GeneralMethods.showToast(context, e.getMessage(), Toast.LENGTH_LONG);
                        Log.e("TAG", "onResponse: ", e);
                    }

                }

                @Override
                public void onFailure(Call<UserModel> call, Throwable t) {
                    // Network or conversion failure: the call is cancelled, the error message is
                    // shown and the dialog is dismissed.
                    call.cancel();
                    GeneralMethods.showToast(context, t.getMessage(), Toast.LENGTH_LONG);
                    progressDialog.dismiss();
                }
            });
        } catch (NullPointerException e) {
            Log.e("TAG", "callAPI: ", e);
        } catch (Exception e) {
            Log.e("TAG", "callAPI: ", e);
        }

    }
}
