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

import com.loopj.android.http.RequestParams;
import com.ncrypt.helo.video.status.R;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import e.f.a.a.u;

import g.a.a.a.d_2;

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
    public String imagePath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

            Picasso.with(getActivity()).load(String.valueOf(user.image)).placeholder(R.drawable.ic_avatar_details_screen).centerCrop().fit().into(profileImage);
            nameField.setText(user.name);

            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (VideoAppHelper.checkStoragePermission(getActivity(), 101)) {
                        launchPicker();
                    }
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final String name = nameField.getText().toString();

                    if (TextUtils.isEmpty(name)) {
                        nameField.requestFocus();
                        nameField.setError("Required");
                    } else {

                        LoadingHelper.prepare(getActivity());

                        b.b.k.b_2 progressDialog = new b.b.k.b_2.a_2(getActivity()).a();
                        progressDialog.a("Please wait while editing profile information");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        RequestParams params = new RequestParams();
                        params.a("key", user.key);
                        params.a("user", user.id);
                        params.a("name", name);

                        if (!TextUtils.isEmpty(imagePath)) {
                            try {
                                File file = new File(imagePath);
                                params.a("image", file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        ApiClient.post(ApiClient.getEditProfileUrl(), params, new u() {
                            @Override
                            public void a(int statusCode, d_2[] headers, String response, Throwable throwable) {
                                throwable.printStackTrace();
                                VideoAppHelper.showToast(getActivity(), "Failed to edit");
                            }

                            @Override
                            public void a(int statusCode, d_2[] headers, String response) {
                                try {
                                    Logger.log("MyEditRes", response);

                                    JSONObject json = new JSONObject(response);
                                    if (json.getInt("code") == 200) {
                                        VideoAppHelper.showToast(getActivity(), "Profile edited");

                                        // Prefer the image returned by the server, else keep the current one
                                        String imageName;
                                        if (!json.isNull("image")) {
                                            imageName = json.getString("image");
                                        } else {
                                            imageName = VideoAppHelper.getLoggedInUser().image;
                                        }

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
                            public void i() {
                                super.i();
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
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (b.i.e.a_2.a(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            launchPicker();
        }
    }

    public final void launchPicker() {

        ImagePicker.b_2 builder = new ImagePicker.b_2(getActivity());

        builder.a(ImagePicker.Mode.GALLERY);
        builder.a(ImagePicker.ComperesLevel.MEDIUM);
        builder.a(ImagePicker.Directory.DEFAULT);
        builder.a(ImagePicker.Extension.JPG);

        builder.a(false);

        builder.a(200, 200);

        builder.b(true);

        builder.a();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            if ((requestCode == 42141) && (resultCode == RESULT_OK) && (data != null)) {

                List<String> mImagePaths = data.getStringArrayListExtra("EXTRA_IMAGE_PATH");
                startCrop(Uri.fromFile(new File(mImagePaths.get(0))));
            } else if (requestCode == 203) {
                CropImageView.b_2 result = CropImage.a(data);

                if (resultCode == RESULT_OK) {

                    Uri imageUri = result.j();

                    Picasso.with(getActivity()).load(imageUri).fit().into(profileImage);

                    Logger.log("ImagePath", imageUri.getPath());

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

    public final void startCrop(Uri uri) {
        CropImage.b_2 builder = CropImage.a(uri);

        builder.a(CropImageView.Guidelines.ON);
        builder.a(1, 1);
        builder.b(200, 200);

        builder.a(EditUserActivity.this);
    }
}
