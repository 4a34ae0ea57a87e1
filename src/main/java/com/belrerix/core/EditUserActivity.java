/*
 * Lets the logged-in user change their display name and profile picture. A tap on the avatar
 * checks storage permission and opens a gallery picker, the picked file goes to a square crop, and
 * the cropped file's path is kept in imagePath. Submit sends key, user id, name and, if a crop
 * succeeded, that file to the edit-profile endpoint. On a 200 code the local user is updated and
 * saved, and the screen closes. imagePath is the only state linking the picker and crop chain to
 * the upload.
 */
package com.belrerix.core;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.ncrypt.helo.video.status.R;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import app.util.ApiClient;
import app.util.LoadingHelper;
import app.util.Logger;
import app.util.UserStorage;
import app.util.VideoAppHelper;

import net.alhazmy13.mediapicker.Image.ImagePicker;

import org.json.JSONObject;

import pojo.UserModel;

public class EditUserActivity extends BaseAct {

    public ImageView profileImage;
    public EditText nameField;
    public Button submitButton;

    public UserModel user;
    /**
     * Stays null until a crop succeeds; a non-empty path makes submit attach the image file.
     */
    public String imagePath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no logged-in user there is nothing to edit, so the screen closes before any layout
        // is inflated.
        user = VideoAppHelper.getLoggedInUser();
        if (user == null) {
            finish();
            return;
        } else {
            setContentView(R.layout.activity_edit_user);

            setupToolbar("Edit Profile");
            showBackButton();

            profileImage = this.findView(R.id.imgUserEdit);
            nameField = this.findView(R.id.edtNameUserProfile);
            submitButton = this.findView(R.id.btnEditUserProfile);

            // String.valueOf turns a null image into the text "null" rather than passing null to
            // load; the placeholder shows while the image loads.
            Picasso.with(getActivity()).load(String.valueOf(user.image)).placeholder(R.drawable.ic_avatar_details_screen).centerCrop().fit().into(profileImage);
            nameField.setText(user.name);

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the check returns false the picker is not opened here;
                    // onRequestPermissionsResult opens it once write-storage permission is
                    // granted.
                    if (VideoAppHelper.checkStoragePermission(getActivity(), 101)) {
                        launchPicker();
                    }
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only emptiness is checked, so a name made of spaces is sent as is.
                    final String name = nameField.getText().toString();

                    if (TextUtils.isEmpty(name)) {
                        nameField.requestFocus();
                        nameField.setError("Required");
                    } else {

                        LoadingHelper.prepare(getActivity());

                        // Non-cancelable so the dialog stays up while the request runs; onFinish
                        // dismisses it after success or failure.
                        AlertDialog progressDialog = new AlertDialog.Builder(getActivity()).create();
                        progressDialog.setMessage("Please wait while editing profile information");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        RequestParams params = new RequestParams();
                        // The stored key and id identify the user to the server alongside the new
                        // name.
                        params.put("key", user.key);
                        params.put("user", user.id);
                        params.put("name", name);

                        // The image part is added only after a successful crop; if the file cannot
                        // be opened, the exception is printed and the request goes without an
                        // image.
                        if (!TextUtils.isEmpty(imagePath)) {
                            try {
                                File file = new File(imagePath);
                                params.put("image", file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        ApiClient.post(ApiClient.getEditProfileUrl(), params, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                                throwable.printStackTrace();
                                VideoAppHelper.showToast(getActivity(), "Failed to edit");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String response) {
                                try {
                                    Logger.log("MyEditRes", response);

                                    JSONObject json = new JSONObject(response);
                                    // Success is judged by the JSON "code" field rather than the
                                    // HTTP status; any other code or an unparsable body shows the
                                    // failure toast.
                                    if (json.getInt("code") == 200) {
                                        VideoAppHelper.showToast(getActivity(), "Profile edited");

                                        // Prefer the image returned by the server, else keep the current one
                                        String imageName;
                                        if (!json.isNull("image")) {
                                            imageName = json.getString("image");
                                        } else {
                                            imageName = VideoAppHelper.getLoggedInUser().image;
                                        }

                                        // Updates the in-memory user first, then persists that
                                        // same object, so later reads of the logged-in user see
                                        // the new name and image.
                                        VideoAppHelper.updateUserInfo(name, imageName);
                                        UserStorage.save(VideoAppHelper.getLoggedInUser());
                                        finish();
                                    } else {
                                        VideoAppHelper.showToast(getActivity(), "Failed to edit");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    VideoAppHelper.showToast(getActivity(), "Failed to edit");
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // The isShowing guard skips a dialog that is already closed.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whatever the request code, the picker opens as soon as write-storage permission is
        // granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            launchPicker();
        }
    }

    /**
     * Launches the gallery picker for a single JPG image, compressed at medium level and scaled to
     * 200 by 200; its result returns through onActivityResult with IMAGE_PICKER_REQUEST_CODE.
     */
    public final void launchPicker() {

        ImagePicker.Builder builder = new ImagePicker.Builder(getActivity());

        builder.mode(ImagePicker.Mode.GALLERY);
        builder.compressLevel(ImagePicker.ComperesLevel.MEDIUM);
        builder.directory(ImagePicker.Directory.DEFAULT);
        builder.extension(ImagePicker.Extension.JPG);

        builder.allowMultipleImages(false);

        builder.scale(200, 200);

        builder.enableDebuggingMode(true);

        builder.build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // Only the first path is used because multiple selection is off; an empty list throws
            // and lands in the catch, which shows "Failed".
            if ((requestCode == ImagePicker.IMAGE_PICKER_REQUEST_CODE) && (resultCode == RESULT_OK) && (data != null)) {

                List<String> mImagePaths = data.getStringArrayListExtra(ImagePicker.EXTRA_IMAGE_PATH);
                startCrop(Uri.fromFile(new File(mImagePaths.get(0))));
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImageView.CropResult result = CropImage.getActivityResult(data);

                if (resultCode == RESULT_OK) {

                    Uri imageUri = result.getUri();

                    Picasso.with(getActivity()).load(imageUri).fit().into(profileImage);

                    Logger.log("ImagePath", imageUri.getPath());

                    // The decode only supplies dimensions for the log; a null bitmap throws before
                    // imagePath is set, so a failed decode keeps the previous path.
                    Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());

                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    Logger.log("ImagePath Size", width+"    :::   "+height);

                    imagePath = imageUri.getPath();
                }
            }
        } catch (Exception e) {
            VideoAppHelper.showToast(getApplicationContext(), "Failed");
        }
    }

    /**
     * Opens the crop screen at a fixed 1:1 ratio with a requested 200 by 200 output; the result
     * comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public final void startCrop(Uri uri) {
        CropImage.ActivityBuilder builder = CropImage.activity(uri);

        builder.setGuidelines(CropImageView.Guidelines.ON);
        builder.setAspectRatio(1, 1);
        builder.setRequestedSize(200, 200);

        builder.start(EditUserActivity.this);
    }
}
