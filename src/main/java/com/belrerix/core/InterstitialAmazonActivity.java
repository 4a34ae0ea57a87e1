/*
 * Shows a full-screen text-and-image ad taken from CustomApp.nextAd(), and finishes immediately
 * when none is available. The title, description, price, call-to-action text and image all come
 * from the returned TextFields. Both the call-to-action button and the whole layout open its
 * clickUrl.
 */
package com.belrerix.core;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.CustomApp;

import app.util.VideoAppHelper;

import app.videos.model.TextFields;

import com.ncrypt.helo.video.status.R;
import com.squareup.picasso.Picasso;

public class InterstitialAmazonActivity extends BaseAct {

    public View layout;
    public ImageView adImage;
    public TextView titleText, descText, priceText;
    public Button ctaButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // nextAd may return null; the check runs before setContentView, so no empty layout is ever
        // shown.
        TextFields textFields = CustomApp.getInstance().nextAd();

        if (textFields == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_interstitial_amazon);

        layout = findView(R.id.layoutAmazon);
        adImage = findView(R.id.imgAdViewAmazon);
        titleText = findView(R.id.txtTitleAmazon);
        descText = findView(R.id.txtDescAmazon);
        priceText = findView(R.id.txtPriceAmazon);
        ctaButton = findView(R.id.btnCtaAmazon);

        titleText.setText(textFields.title);
        descText.setText(textFields.description);
        priceText.setText(textFields.price);

        ctaButton.setText(textFields.callToAction);

        Picasso.with(getActivity()).load(textFields.imageUrl).fit().centerInside().placeholder(R.color.placeholder_default).into(adImage);

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the layout's listener so both click paths share one handler.
                layout.performClick();
            }
        });

        // The ad is stored as the view's tag and read back from the clicked view in the listener;
        // a null tag makes the click do nothing.
        layout.setTag(textFields);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextFields textFields = (TextFields) v.getTag();
                if (textFields != null) {
                    VideoAppHelper.openUrl(getActivity(), textFields.clickUrl);
                }
            }
        });
    }
}
