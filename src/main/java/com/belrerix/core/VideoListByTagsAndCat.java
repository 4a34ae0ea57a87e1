package com.belrerix.core;

import android.os.Bundle;

import app.fragments.VideoListFragment;

import com.ncrypt.helo.video.status.R;

/**
 * List screen for a tag, a typed search or a category; the title is extra_tag. A search term
 * (extra_tag_to_search) lists the videos with that tag (type 7), a category (extra_cat_id) lists
 * that category (type 8).
 */
public class VideoListByTagsAndCat extends BaseAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_by_tags);

        setupToolbar(getIntent().getStringExtra("extra_tag"));
        showBackButton();

        Bundle args = new Bundle();
        if (getIntent().hasExtra("extra_cat_id")) {
            args.putInt("from_tab", 8);
            args.putInt("extra_cat_id", getIntent().getIntExtra("extra_cat_id", 0));
        } else {
            args.putInt("from_tab", 7);
            args.putString("extra_tag", getIntent().getStringExtra("extra_tag_to_search"));
        }
        args.putBoolean("load_before_visibility_hind", true);

        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.containerVideoList, fragment).commit();
    }
}
