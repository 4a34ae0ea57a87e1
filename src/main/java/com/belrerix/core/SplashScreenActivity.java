/*
 * Shows the splash layout, requests the app config from CustomApp.updateUrl and then opens Sure.
 * Two paths lead to openNextScreen: a 3-second timer started in onCreate, and the request's
 * onFinish, which replaces that timer with one firing 1.5 seconds later. For example, a reply at 1
 * s opens the next screen at 2.5 s, while no reply by 3 s lets the first timer fire and cancel the
 * request. A reply that parses as JSON is stored through saveAppConfig; back and onDestroy cancel
 * both the timer and the request.
 */
package com.belrerix.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.CustomApp;
import app.util.ApiClient;

import com.loopj.android.http.RequestParams;
import com.ncrypt.helo.video.status.R;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SplashScreenActivity extends BaseAct{

   /**
    * Created during field initialisation on the main thread, so timeoutTask and its screen switch
    * run on the main thread.
    */
   public Handler handler = new Handler();

   /**
    * Handle of the config request; null until fetchConfig runs, hence the null checks before
    * cancelling.
    */
   public RequestHandle pendingRequest;

    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            openNextScreen();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back finishes the splash; removing the timer and cancelling the request keep Sure from
        // being started afterwards.
        handler.removeCallbacks(timeoutTask);
        if(pendingRequest != null && !pendingRequest.isFinished()){
            pendingRequest.cancel(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        fetchConfig();
        // Fallback deadline, so a slow or hanging request still leads to the next screen after 3
        // seconds.
        handler.postDelayed(timeoutTask, 3*1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash destroyed without finishing (e.g. rotated) leaves the next screen to its new
        // instance.
        handler.removeCallbacks(timeoutTask);
        if (pendingRequest != null) {
            pendingRequest.cancel(true);
        }
    }

    public final void fetchConfig(){
        RequestParams params = new RequestParams();
        pendingRequest = ApiClient.client.get(CustomApp.updateUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    // only store the response if it is valid JSON
                    new JSONObject(response);
                    CustomApp.getInstance().getSettings().saveAppConfig(response);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // A failed request stores nothing; any previously saved config is left as it is.
                throwable.printStackTrace();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so either outcome replaces the
                // 3-second deadline with a 1.5-second delay measured from the reply.
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, 1500);
            }

        });
    }

    public final void openNextScreen(){
        // Once the activity is finishing, a later timer firing returns here, so Sure is never
        // started twice.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if(pendingRequest != null){
            pendingRequest.cancel(true);
        }
        handler.removeCallbacks(timeoutTask);

        startActivity(new Intent(getActivity(), Sure.class));

        getActivity().finish();
    }

}
