package com.belrerix.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.CustomApp;
import app.util.ApiClient;

import com.loopj.android.http.RequestParams;
import com.ncrypt.helo.video.status.R;

import e.f.a.a.q;
import e.f.a.a.u;

import g.a.a.a.d_2;

import org.json.JSONObject;

/**
 * Fetches remote config while showing the splash, then moves on to Sure. It never waits more than
 * the timer allows.
 */
public class SplashScreenActivity extends BaseAct{

   public Handler handler = new Handler();

   public q pendingRequest;

    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            openNextScreen();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With the timer removed, Sure does not open after the user has backed out.
        handler.removeCallbacks(timeoutTask);
        if(pendingRequest != null && !pendingRequest.b()){
            pendingRequest.a(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        fetchConfig();
        // Fallback. If the request never reports back, the next screen still opens after 3
        // seconds.
        handler.postDelayed(timeoutTask, 3*1000);
    }

    public final void fetchConfig(){
        RequestParams params = new RequestParams();
        pendingRequest = ApiClient.client.a(CustomApp.updateUrl, params, new u() {
            @Override
            public void a(int statusCode, d_2[] headers, String response) {
                try {
                    // only store the response if it is valid JSON
                    new JSONObject(response);
                    CustomApp.getInstance().getSettings().saveAppConfig(response);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void a(int statusCode, d_2[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void i() {
                super.i();
                // The 3 second timer is removed before the 1.5 second one is posted, so only one
                // timer is ever pending.
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, 1500);
            }

        });
    }

    public final void openNextScreen(){
        // If this runs after the screen is already finishing, it does nothing, so Sure is started
        // at most once.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if(pendingRequest != null){
            pendingRequest.a(true);
        }
        handler.removeCallbacks(timeoutTask);

        startActivity(new Intent(getActivity(), Sure.class));

        getActivity().finish();
    }

}
