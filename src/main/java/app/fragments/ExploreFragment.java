/*
 * Shows an explore screen with a search box, a flow of popular tag chips and a list of categories,
 * all filled from a single explore request. onCreateView wires up the views and starts
 * loadExplore. On success, the reply's category array is parsed into tags for TagsAdapter, and
 * populateTags builds one chip per popular tag. Searching, or tapping a chip, opens
 * VideoListByTagsAndCat with from_tab 8, the shown tag and the term to search for. The retry
 * button clears the chips and categories, then calls loadExplore again.
 */
package app.fragments;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.VideoListByTagsAndCat;
import com.loopj.android.http.RequestParams;
import com.ncrypt.helo.video.status.R;
import com.nex3z.flowlayout.FlowLayout;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import adapter.TagsAdapter;

import app.videos.model.VideoPage;

import app.util.ApiClient;
import util.JsonParser;
import app.util.Logger;
import app.util.VideoAppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import views.ErrorLayout;

public class ExploreFragment extends BaseFragment {

    public FlowLayout flowLayout;
    public View progressView;
    public RecyclerView recyclerView;
    /**
     * Handed both to TagsAdapter and to JsonParser.parseCategories, so it is cleared together with
     * flowLayout before a reload to keep categories and chips in step.
     */
    public ArrayList<VideoPage> tags = new ArrayList<>();
    public TagsAdapter adapter;
    public ErrorLayout errorLayout;

    public EditText searchEdit;
    public View clearSearchView;

    // Maps each displayed tag to the term used when searching for it
    public HashMap<String, String> tagToSearchMap = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_explore, container, false);

        flowLayout = (FlowLayout) view.findViewById(R.id.flowLayoutExplore);
        progressView = view.findViewById(R.id.layoutProgressBarExplore);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewExplore);
        errorLayout = (ErrorLayout) view.findViewById(R.id.errorLayout);
        searchEdit = (EditText) view.findViewById(R.id.edtSearchExplore);
        clearSearchView = view.findViewById(R.id.layoutClearSearch);

        progressView.setVisibility(View.VISIBLE);
        flowLayout.removeAllViews();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The field outlives the fragment's view, so it is emptied before the adapter is built;
        // otherwise a recreated view would keep the categories from an earlier load.
        tags.clear();
        adapter = new TagsAdapter(getActivity(), tags);
        recyclerView.setAdapter(adapter);

        errorLayout.setOnRetryButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chips and categories are removed before reloading so that the new reply does not
                // append to the old ones.
                flowLayout.removeAllViews();
                tags.clear();
                adapter.notifyDataSetChanged();
                loadExplore();
            }
        });


        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String tag = searchEdit.getText().toString();

                    // Only an empty string is rejected; text made of spaces still starts a search.
                    if (TextUtils.isEmpty(tag)) {
                        VideoAppHelper.showToast(ExploreFragment.this.getActivity(), "Enter text to search");
                    } else {
                        Intent intent = new Intent(ExploreFragment.this.getActivity(), VideoListByTagsAndCat.class);
                        // The typed text serves as both the shown tag and the search term, whereas
                        // chips look up a separate term.
                        intent.putExtra("from_tab", 8);
                        intent.putExtra("extra_tag", tag);
                        intent.putExtra("extra_tag_to_search", tag);
                        ExploreFragment.this.startActivity(intent);
                    }


                    // Returning true consumes the search action whether or not a search started;
                    // other actions return false and keep their default handling.
                    return true;
                }

                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while there is text. Setting the text to empty in
                // its click handler hides it again through this callback.
                if (s.length() > 0) {
                    clearSearchView.setVisibility(View.VISIBLE);
                } else {
                    clearSearchView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Hidden up front because onTextChanged does not run until the text first changes.
        clearSearchView.setVisibility(View.GONE);
        clearSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        loadExplore();

        return view;
    }

    public final void loadExplore() {
        // The error state is reset and progress is shown before the request, so a retry starts
        // from a clean screen.
        errorLayout.reset();
        progressView.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        ApiClient.client.post(ApiClient.getExploreUrl(),
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Only the error layout is set here; onFinish hides the progress view on
                        // both paths.
                        throwable.printStackTrace();
                        errorLayout.setError();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        try {
                            Logger.log("MyExplore", responseString);
                            // The reply must be a JSON object holding category, popular_tags and
                            // popular_tags_search arrays, and any missing array throws into the
                            // catch below. Categories are parsed first, so if populateTags fails,
                            // the categories still appear next to the error layout.
                            JSONArray jArrayCategory = new JSONObject(responseString.trim()).getJSONArray("category");
                            JsonParser.parseCategories(jArrayCategory, tags);
                            populateTags(responseString);
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorLayout.setError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after either onSuccess or onFailure, so the list is refreshed and
                        // progress hidden on both outcomes.
                        adapter.notifyDataSetChanged();
                        progressView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Each array is parsed from a fresh parse of the whole response. Chip i shows popular_tags[i]
     * and maps to popular_tags_search[i]. If the search array is shorter, getString throws
     * JSONException, and the chips already added stay in place.
     */
    public final void populateTags(String responseString) throws JSONException {
        JSONArray jArrayPopularTags = new JSONObject(responseString.trim()).getJSONArray("popular_tags");
        JSONArray jArrayPopularTagsSearch
                = new JSONObject(responseString.trim()).getJSONArray("popular_tags_search");

        LayoutInflater inflater = getLayoutInflater();

        for (int i = 0; i < jArrayPopularTags.length(); i++) {
            TextView tv = (TextView) inflater.inflate(R.layout.flow_text_view_item, flowLayout, false);
            String textString = jArrayPopularTags.getString(i);

            tv.setText(textString);
            String tagToSearch = jArrayPopularTagsSearch.getString(i);
            tagToSearchMap.put(textString, tagToSearch);

            // mutate() gives this chip its own drawable, so recoloring it does not change the
            // shared background of other chips inflated from the same layout. The color is picked
            // from the index i.
            GradientDrawable gd = (GradientDrawable) tv.getBackground().mutate();
            gd.setColor(ContextCompat.getColor(getActivity(), VideoAppHelper.getFlowColor(i)));
            gd.invalidateSelf();

            flowLayout.addView(tv);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read from the tapped view and used as the key into
                    // tagToSearchMap to get the search term.
                    String textString = ((TextView) v).getText().toString();

                    Intent intent = new Intent(ExploreFragment.this.getActivity(), VideoListByTagsAndCat.class);
                    intent.putExtra("from_tab", 8);
                    intent.putExtra("extra_tag", textString);
                    intent.putExtra("extra_tag_to_search", ExploreFragment.this.tagToSearchMap.get(textString));

                    ExploreFragment.this.startActivity(intent);
                }
            });
        }


    }
}
