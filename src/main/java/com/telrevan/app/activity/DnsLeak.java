/*
 * Runs a DNS leak probe from one screen. Each button click sends twenty HTTP requests to unique
 * random subdomains. Ten seconds later it asks a Retrofit service for the result, keyed by the
 * same random id. The id lives in randomTextId: hitCheckerDNS writes it and dnsResult reads it, so
 * the two must run in that order.
 */
package com.telrevan.app.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrevan.app.R;
import com.telrevan.app.api.RetrofitClientDNS;
import com.telrevan.app.api.YourApiServiceDNS;
import com.telrevan.app.model.DNSModel;
import com.telrevan.app.network.ApiAddressInterceptor;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DnsLeak extends AppCompatActivity {
    private TextView ip_location;
    private Button test_now_btn;
    /**
     * Nine-digit id shared by the probe requests and the later result query. A second click within
     * ten seconds replaces it before the first delayed query reads it.
     */
    private String randomTextId;
    private String ipaddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dns_leak);

        ip_location = findViewById(R.id.ip_location);
        test_now_btn = findViewById(R.id.test_now_btn);
        Handler handler = new Handler(Looper.getMainLooper()); // Use main looper to run on the main thread

        // Each click starts a new probe and schedules its own delayed query. The handler posts to
        // the main thread, so dnsResult is called there.
        test_now_btn.setOnClickListener(v-> {
            hitCheckerDNS();
            // Fetch the leak test result once the probe requests had time to resolve
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dnsResult();
                }
            }, 10000);
        });
        SharedPreferences preferences = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        // Empty string when no address was saved; the value is only logged.
        ipaddress = preferences.getString("IPAddress", "");
        Log.e("CurrentIpAddress",ipaddress);
    }

    private void hitCheckerDNS() {
        randomTextId = generateRandomTextId(9);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ApiAddressInterceptor()).build();

        // Labels run from 0 to 19. For example, id 482910375 gives hosts 0.482910375 up to
        // 19.482910375 under the probe domain. Fresh names keep the resolver from answering from
        // its cache.
        for (int i = 0; i < 20; i++) {
            String url = "http://" + i + "." + randomTextId + "." + "bash.ws" + "/some.png";
            Log.d("RequestActivity", "url: "+randomTextId);
            Request request = new Request.Builder().url(url).build();

            Call call = client.newCall(request);
            // Requests run asynchronously on OkHttp's threads, so the loop ends before any reply
            // and callbacks may arrive in any order.
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d("RequestActivity", "Response: " + response.body().string());
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e("RequestActfdsfivity", e.toString());
                }
            });
        }
    }

    private String generateRandomTextId(int length) {
        String characters = "0123456789";
        StringBuilder textId = new StringBuilder();

        for (int i = 0; i < length; i++) {
            // Math.random is in [0,1), so the index is 0 to 9. For example, 0.734 times 10 gives 7
            // and appends '7'.
            int randomIndex = (int) (Math.random() * characters.length());
            textId.append(characters.charAt(randomIndex));
        }

        return textId.toString();
    }
    final void dnsResult(){
        YourApiServiceDNS apiService = RetrofitClientDNS.getRetrofitInstance().create(YourApiServiceDNS.class);
        // Uses the id from the most recent hitCheckerDNS call.
        retrofit2.Call<DNSModel> call = apiService.postDnsLeakTest(randomTextId,"203.0.113.10");
        call.enqueue(new retrofit2.Callback<DNSModel>() {
            @Override
            public void onResponse(retrofit2.Call<DNSModel> call, retrofit2.Response<DNSModel> response) {
                // Only successful responses are logged; the failure callback does nothing.
                if (response.isSuccessful()) {
                    DNSModel myModel = response.body();
                    Log.e("responsemodeldns", myModel.toString());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<DNSModel> call, Throwable t) {
            }
        });
    }
}
