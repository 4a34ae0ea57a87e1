/*
 * Signs the user in with Google or Facebook and then registers the session with the app's server.
 * Either provider yields a name, an id used as both username and password, and an optional photo
 * URL. With a photo, ProfileImageTask downloads it in the background before sendLoginRequest posts
 * everything to the login endpoint; without one, the request goes out directly. The progress
 * dialog opened by loginWithGoogle or loginWithFacebook stays up until the request finishes or an
 * error occurs, and a 200 code saves the returned values and closes the screen. The screen also
 * renders a terms and privacy line with tappable links.
 */
package com.belrerix.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.CustomApp;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.loopj.android.http.RequestParams;
import com.ncrypt.helo.video.status.R;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import app.util.ApiClient;
import app.util.VideoAppHelper;

import org.json.JSONObject;

public class LoginActivity extends BaseAct {

    /**
     * onCreate locates the bracketed phrases with indexOf, so edits here must keep termsText and
     * privacyText as exact substrings; otherwise indexOf returns -1 and setSpan throws.
     */
    public Spannable tocSpannable = Spannable.Factory.getInstance().newSpannable("By continuing you accept the\n<Terms of use> and <Privacy policy>");

    public TextView tocText;
    /**
     * Character offsets of the two links in tocSpannable: "<Terms of use>" follows the 28
     * characters and the newline of the first line, starting at 29, and "<Privacy policy>" starts
     * at 29 + 14 + 5 = 48.
     */
    public int termsStart, privacyStart;
    public String termsText = "<Terms of use>", privacyText = "<Privacy policy>";

    public ImageView facebookImage;
    public LoginButton facebookButton;
    public CallbackManager callbackManager;

    public GoogleSignInClient googleClient;
    /**
     * Ties the Google sign-in intent to onActivityResult; results with any other request code go
     * to the Facebook callback manager.
     */
    public int googleRequestCode = 1012;

    /**
     * Shared by both providers, so dismissProgress closes whichever dialog the latest attempt
     * opened.
     */
    public AlertDialog progressDialog;

    @Override
    public void onBackPressed() {
        finish();
        // Finishes with a slide-down exit animation; the close button reuses this path.
        overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        tocText = findView(R.id.txtLoginTOCAndPrivacy);
        facebookImage = findView(R.id.imgBtnLoginFacebook);
        ImageView googleButton = findView(R.id.imgBtnLoginGoogle);

        termsStart = tocSpannable.toString().indexOf(termsText);
        privacyStart = tocSpannable.toString().indexOf(privacyText);

        ClickableSpan termsClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), PrivacyPolicy.class);
                intent.putExtra(PrivacyPolicy.pageTypeExtra, PrivacyPolicy.termsOfUseType);
                startActivity(intent);
            }
        };
        // The span includes the brackets, e.g. offsets 29 to 43 for the terms link;
        // EXCLUSIVE_EXCLUSIVE keeps it from growing when text is inserted at its edges.
        tocSpannable.setSpan(termsClick, termsStart, (termsStart + termsText.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), PrivacyPolicy.class);
                intent.putExtra(PrivacyPolicy.pageTypeExtra, PrivacyPolicy.privacyPolicyType);
                startActivity(intent);
            }
        };
        tocSpannable.setSpan(privacyClick, privacyStart, (privacyStart + privacyText.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Each range gets its own span object, because setting one instance a second time moves it
        // to the new range.
        ForegroundColorSpan termsFCS = new ForegroundColorSpan(Color.WHITE);
        tocSpannable.setSpan(termsFCS, termsStart, (termsStart + termsText.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan privacyFCS = new ForegroundColorSpan(Color.WHITE);
        tocSpannable.setSpan(privacyFCS, privacyStart, (privacyStart + privacyText.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tocText.setText(tocSpannable);
        // LinkMovementMethod is what delivers taps to ClickableSpan.onClick; without it the links
        // render but do nothing.
        tocText.setMovementMethod(LinkMovementMethod.getInstance());

        printHashKey2();
        printSignatureHash(getActivity(), "SHA1");

        setupFacebookLogin();

        // The visible image forwards taps to the LoginButton created in code, which starts the
        // Facebook flow registered in setupFacebookLogin.
        facebookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookButton.performClick();
            }
        });

        // Requests email and profile on top of the default sign-in, so the account carries a
        // display name and a photo URL.
        googleClient = GoogleSignIn.getClient(getActivity(), new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build());

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(googleClient.getSignInIntent(), googleRequestCode);
            }
        });

        findView(R.id.imgCloseLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findView(R.id.imgSettingsLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("from_login_screen", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == googleRequestCode) {

            // A failed or cancelled sign-in surfaces as an ApiException in handleGoogleResult,
            // which shows the error toast.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleResult(task);
        } else {

            // The Facebook SDK routes its result through callbackManager, which then fires the
            // callback registered in setupFacebookLogin; onCreate creates it before any result can
            // arrive.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void handleGoogleResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            loginWithGoogle(account);
        } catch (ApiException e) {
            VideoAppHelper.showToast(getActivity(), "Error while login !");
        }
    }

    public final void loginWithGoogle(GoogleSignInAccount account) {
        try {
            progressDialog = new AlertDialog.Builder(getActivity()).create();
            progressDialog.setMessage("Wait while login");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Username and password both take the Google account id; a missing photo URI becomes
            // null, so the branch below skips the download.
            String name = account.getDisplayName(),
                    username = account.getId(),
                    password = account.getId(),
                    photoUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();

            // With a photo, ProfileImageTask downloads it first and calls sendLoginRequest from
            // onPostExecute.
            if (TextUtils.isEmpty(photoUrl)) {

                sendLoginRequest(name, username, password, "google", null);
            } else {
                new ProfileImageTask(this, name, username, password, "google", photoUrl).execute();
            }

            // Signs the Google client out once the needed values are read; the server login
            // carries on with those values.
            signOutGoogle();
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure while reading the account closes the dialog opened above, so the screen
            // is not left blocked.
            dismissProgress();

            VideoAppHelper.showToast(getActivity(), "Error while login !");
        }
    }

    public final void signOutGoogle() {
        this.googleClient.signOut().addOnCompleteListener(LoginActivity.this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    // Computes the Base64 SHA hash of each signing certificate; the result is discarded
    public void printHashKey2() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyhash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                String str = "printHashKey() Hash Key: " + keyhash;
            }
        } catch (Exception e) {
        }
    }

    public final void setupFacebookLogin() {

        // This button is never added to the layout; it only holds the read permission and receives
        // the forwarded clicks from facebookImage.
        facebookButton = new LoginButton(getActivity());
        facebookButton.setReadPermissions(Arrays.asList("public_profile"));

        // Must exist before registerCallback and before any result reaches onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        facebookButton.registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // A successful login yields only an access token; this "me" request fetches the
                // fields loginWithFacebook reads, and its callback runs when the async request
                // completes.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        handleFacebookUser(LoginActivity.this, object);
                    }
                });

                Bundle parameters = new Bundle();
                // picture.type(large) makes the response nest the photo URL under
                // picture.data.url, the path loginWithFacebook reads.
                parameters.putString("fields", "id,name,link,email,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                VideoAppHelper.showToast(getActivity(), "Operation has been cancelled !");
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();

                String err = String.valueOf(exception.getMessage());

                VideoAppHelper.showToast(getActivity(), "Error while login !");
            }
        });
    }

    /**
     * This helper, like submitLogin and hideProgress, only forwards to the instance, so callers
     * can pass an explicit activity reference.
     */
    public static void handleFacebookUser(LoginActivity activity, JSONObject object) {
        activity.loginWithFacebook(object);
    }

    public final void loginWithFacebook(JSONObject object) {
        try {
            progressDialog = new AlertDialog.Builder(getActivity()).create();
            progressDialog.setMessage("Wait while login");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // getString and getJSONObject throw when a field is absent, such as a response with no
            // picture; the catch then dismisses the dialog and shows the error toast.
            String name = object.getString("name"),
                    username = object.getString("id"),
                    password = object.getString("id"),
                    photoUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");

            if (TextUtils.isEmpty(photoUrl)) {

                sendLoginRequest(name, username, password, "facebook", null);
            } else {
                new ProfileImageTask(this, name, username, password, "facebook", photoUrl).execute();
            }

            // Clears the Facebook SDK session once the fields are read; the server request
            // continues on its own.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();

            dismissProgress();

            VideoAppHelper.showToast(getActivity(), "Error while login !");
        }
    }

    public static void submitLogin(LoginActivity activity, String name, String username, String password, String type, Bitmap bitmap) {
        activity.sendLoginRequest(name, username, password, type, bitmap);
    }

    /**
     * Downloads the provider photo off the main thread and then submits the login. The activity is
     * held through a WeakReference, and the result is dropped if the activity is gone or
     * finishing.
     */
    public static class ProfileImageTask extends AsyncTask<Void, Void, Bitmap> {

        public WeakReference<LoginActivity> activityRef;
        public String name, username, password, loginType, imageUrl;

        public ProfileImageTask(LoginActivity activity, String name, String username, String password, String loginType, String imageUrl) {
            this.activityRef = new WeakReference<>(activity);
            this.name = name;
            this.username = username;
            this.password = password;
            this.loginType = loginType;
            this.imageUrl = imageUrl;
        }

        @Override
        public Bitmap doInBackground(Void... voids) {

            // Stays null when decoding fails, and an IOException also returns null; either way the
            // login is still sent, just without an image.
            Bitmap bitmap = null;
            HttpURLConnection connection;

            try {
                connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (IOException e) {
                return null;
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                submitLogin(activityRef.get(), name, username, password, loginType, bitmap);
            }
        }
    }

    public final void sendLoginRequest(String name, String username, String password, String type, Bitmap bitmap) {

        RequestParams params = new RequestParams();

        params.put("name", name);
        params.put("username", username);
        params.put("password", password);
        params.put("type", type);

        if (bitmap != null) {

            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                // The JPEG at quality 85 is kept in memory and sent as a stream part named
                // image.jpg; if compression fails, the exception is printed and the request goes
                // without the image.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                byte[] data = outputStream.toByteArray();

                ByteArrayInputStream inputStream = new ByteArrayInputStream(data);

                params.put("image", inputStream, "image.jpg");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ApiClient.post(ApiClient.getLoginUrl(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();

                VideoAppHelper.showToast(getActivity(), "Error while login !");
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // onFinish runs after both onSuccess and onFailure, so the dialog closes once the
                // request ends.
                hideProgress(LoginActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    // trim strips surrounding whitespace before parsing; a "code" of 200 saves the
                    // "values" array through the settings object, and anything else shows the
                    // error toast.
                    JSONObject object = new JSONObject(response.trim());

                    if (object.getInt("code") == 200) {

                        CustomApp.getInstance().getSettings().saveLoginValues(object.getJSONArray("values"));

                        VideoAppHelper.showToast(getActivity(), "Successfully logged in");

                        // Dismissed before finish; onFinish calls dismissProgress again later, and
                        // its isShowing check makes that second call do nothing.
                        hideProgress(LoginActivity.this);

                        finish();
                    } else {
                        VideoAppHelper.showToast(getActivity(), "Error while login !");
                    }
                } catch (Exception e) {
                    VideoAppHelper.showToast(getActivity(), "Error while login !");
                }
            }
        });
    }

    public static void hideProgress(LoginActivity activity) {
        activity.dismissProgress();
    }

    public final void dismissProgress() {
        // The null check covers calls made before any login attempt created the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Computes a colon-separated hex digest of each signing certificate; the result is discarded
    public static void printSignatureHash(Context context, String hashType) {
        try {
            // Looks up the package by a fixed name rather than the context's own package; if that
            // package is not found, the NameNotFoundException branch catches it.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.ncrypt.helo.video.status", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance(hashType);
                md.update(signature.toByteArray());
                byte[] digest = md.digest();
                StringBuilder hashKey = new StringBuilder();
                // Each byte becomes two lowercase hex digits joined by colons, e.g. bytes 0x0A and
                // 0xFF give "0a:ff"; & 0xff first turns a signed byte such as -1 into 255.
                for (int i = 0; i < digest.length; i++) {
                    if (i != 0) hashKey.append(":");
                    int b = digest[i] & 0xff;
                    String hex = Integer.toHexString(b);
                    if (hex.length() == 1) hashKey.append("0");
                    hashKey.append(hex);
                }
                String result = hashType + " " + hashKey.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
        } catch (NoSuchAlgorithmException e) {
            e.toString();
        } catch (Exception e) {
            e.toString();
        }
    }
}
