/*
 * Shows a grid of videos for one list type, taken from the "from_tab" argument. Type 5 reads liked
 * videos from a LikeStore in an AsyncTask and shows them through showVideos. Every other type
 * pages through the server with ApiClient, keeping the page, loading and end flags in a
 * ModelLoadingHelper. While the next page loads, a placeholder row (VideoAppHelper.emptyVideo)
 * sits at the end of the list. Loads are started from onCreateView when the pre-load flag is set,
 * from setUserVisibleHint, from pull-to-refresh, from the retry button, from the UserStorage event
 * bus and, for type 5, from onResume. The videos list is shared with the adapter, so every change
 * to it is followed by a notify call.
 */
package app.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.AppRecyclerAdapter;
import adapter.VideoListAdapter;

import app.CustomApp;
import app.util.ApiClient;
import util.JsonParser;
import app.util.LikeStore;
import app.util.Logger;
import app.util.UserStorage;
import app.util.VideoAppHelper;

import com.belrerix.core.Sure;
import com.belrerix.core.VDODet;
import com.ncrypt.helo.video.status.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.otto.Subscribe;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pojo.ModelLoadingHelper;
import pojo.ModelPromoBanner;
import pojo.ModelVideos;
import pojo.UserModel;

import views.ErrorLayout;

public class VideoListFragment extends BaseFragment {
    public RecyclerView videoRecycler;
    public VideoListAdapter videoAdapter;
    public LikeStore videoLoader;
    /**
     * The adapter receives this same list object in onCreateView and reads it directly. Code
     * replaces its contents but never the list itself.
     */
    public ArrayList<ModelVideos> videos = new ArrayList<>();
    public UserModel user;
    public SwipeRefreshLayout refreshLayout;
    public ErrorLayout errorView;
    /**
     * Holds the page number, request params, category, tag, user id and paging flags.
     * onDataChanged can swap in another instance.
     */
    public ModelLoadingHelper loadingHelper = new ModelLoadingHelper();
    public int listType;
    /**
     * The field isLoading is separate from loadingHelper.isLoading. It only gates
     * notifyParentList: it is false after startLoadTask or resetAndReload, and true once a posted
     * header update has run.
     */
    public boolean loadBeforeVisible = false, isLoading = false;
    /**
     * Set by showVideos; onResume reloads type 5 only after this has become true.
     */
    public boolean hasLoaded = false;//for profile fav video tab

    /**
     * The fragment is held weakly so a pending task does not keep it alive. Both the background
     * and result steps check the fragment and getView() first, and the result is dropped when either is
     * null.
     */
    public static class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<ModelVideos>> {
        public LikeStore loader;
        public WeakReference<VideoListFragment> fragmentRef;

        public LoadVideosTask(VideoListFragment fragment, LikeStore loader) {
            this.loader = loader;
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public ArrayList<ModelVideos> doInBackground(Void... voids) {
            // getLikedVideos runs on the background thread. When the fragment or its view is gone,
            // it is skipped and null is returned.
            return fragmentRef.get() != null && fragmentRef.get().getView() != null ? loader.getLikedVideos() : null;
        }

        @Override
        public void onPostExecute(ArrayList<ModelVideos> videos) {
            super.onPostExecute(videos);
            if (fragmentRef.get() != null && fragmentRef.get().getView() != null) {
                // showVideos treats a null list the same as an empty one.
                fragmentRef.get().showVideos(videos);
            }
        }
    }

    /**
     * Type 5 goes to startLoadTask, which clears the list first. Other types send a GET whose URL
     * is built from listType and the helper's current page and filters.
     */
    public final void loadVideos() {
        errorView.reset();

        if (listType == 5) {//local video
            startLoadTask();
        } else {
            //load from server
            loadingHelper.isLoading = true;
            // isLoading is set before the asynchronous request so the scroll listener does not ask
            // for another page while this one is pending. onFinish clears it again.
            ApiClient.get(VideoAppHelper.buildRequestUrl(listType, loadingHelper), loadingHelper.params, new TextHttpResponseHandler() {
                // On failure the placeholder row is removed and a load-more's page is taken back,
                // so the next scroll asks for it again. isLastPage stays false, so an empty list
                // ends up showing the retry error.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    error.printStackTrace();
                    if (videos.contains(VideoAppHelper.emptyVideo)) {
                        loadingHelper.page -= 1;
                        videos.remove(VideoAppHelper.emptyVideo);
                        // The placeholder is always appended last, so the list size after removal
                        // equals its old index. For example, 20 videos plus the placeholder at
                        // index 20 leave a size of 20, and item 20 is reported removed.
                        videoAdapter.notifyItemRemoved(videos.size());
                        videoAdapter.notifyItemRangeChanged(videos.size(), videoAdapter.getItemCount());
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    // The placeholder is removed before parsing so new items are appended straight
                    // after the existing videos.
                    if (videos.contains(VideoAppHelper.emptyVideo)) {
                        videos.remove(VideoAppHelper.emptyVideo);
                        videoAdapter.notifyItemRemoved(videos.size());
                    }

                    try {
                        Logger.log("MyResVideo", responseBody);
                        // The JSONArray constructor throws a JSONException when the trimmed body
                        // is not an array, which lands in the catch below.
                        JSONArray array = new JSONArray(responseBody.trim());

                        // parseVideos appends to the current list. An empty array marks the last
                        // page, which stops the scroll listener from asking for more.
                        if (array.length() > 0) {
                            JsonParser.parseVideos(array, videos, listType);
                            videoAdapter.notifyDataSetChanged();
                        } else {
                            loadingHelper.isLastPage = true;//end of content
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingHelper.isLastPage = true;//end of content, no retry
                    }
                }

                @Override
                public void onFinish() {
                    // The library calls onFinish after either onSuccess or onFailure, so the
                    // spinner and the loading flag are reset on both paths.
                    super.onFinish();
                    refreshLayout.setRefreshing(false);
                    loadingHelper.isLoading = false;
                    // The message depends on two things. A last page with no videos shows a
                    // no-content message chosen by listType. A list left empty but not at its last
                    // page shows the retry error. A non-empty list shows neither.
                    if (loadingHelper.isLastPage && videos.isEmpty()) {
                        //No content found
                        if (VideoAppHelper.isSpecialCategory(listType)) {
                            errorView.setErrorNoContentTop("———No Content———");
                        } else if (listType == 6) {//subscription
                            errorView.setErrorOnlyTitle("———No Followings Content———");
                        } else {
                            errorView.setErrorOnlyTitle("———No Content———");
                        }
                    } else if (!loadingHelper.isLastPage && videos.isEmpty()) {
                        //Something went wrong
                        if (VideoAppHelper.isSpecialCategory(listType)) {
                            errorView.setErrorTop();
                        } else {
                            errorView.setError();
                        }
                    }

                    // Posting the call runs it after the grid has laid out its new rows. Setting
                    // isLoading afterwards makes later notifyParentList calls do nothing until a
                    // reload resets it.
                    if (VideoAppHelper.isSpecialCategory(listType)) {
                        // let the parent profile update its header
                        videoRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyParentList();
                                isLoading = true;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Only acts when the parent is a ProfileFragment and isLoading is false, and then hands it
     * this grid's RecyclerView.
     */
    public final void notifyParentList() {
        if (getParentFragment() != null && getParentFragment() instanceof ProfileFragment) {
            if (!isLoading) {
                ProfileFragment frag = ((ProfileFragment) getParentFragment());
                frag.updateHeaderOnScroll(videoRecycler);
            }
        }
    }

    /**
     * Clears the list and the error, and resets isLoading so the header update can run again. It
     * shows the spinner and runs a new task. The LikeStore is created once and reused. showVideos
     * appends, so the clearing here keeps rows from doubling.
     */
    public final void startLoadTask() {
        errorView.reset();
        isLoading = false;
        videos.clear();
        videoAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(true);
        if (videoLoader == null) {
            videoLoader = new LikeStore(getActivity());
        }
        new LoadVideosTask(this, videoLoader).execute();
    }

    /**
     * The list and helper are reset before loadVideos so paging starts again from the helper's
     * reset state. isLoading is set to false after the request has only been sent, so
     * notifyParentList below sees the cleared list. For type 5, startLoadTask clears the list a
     * second time.
     */
    public final void resetAndReload() {
        videos.clear();
        videoAdapter.notifyDataSetChanged();
        loadingHelper.reset();
        refreshLayout.setRefreshing(true);
        loadVideos();
        isLoading = false;

        notifyParentList();
    }

    @Override
    public void onDestroyView() {
        //clear event bus
        UserStorage.unregister(this);
        // Removes the adapter's adListener from the app-wide listeners list held by CustomApp.
        CustomApp.getInstance().listeners.remove(videoAdapter.adListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the liked list has loaded at least once, it is rebuilt on every resume. Before the
        // first load, resuming does nothing.
        if (hasLoaded && listType == 5) {//liked one
            startLoadTask();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before the view exists, and the getView() check keeps it from
        // touching unbound views. The isLastPage check stops a list already known to be empty from
        // reloading each time it is shown.
        if (isVisibleToUser && videos.isEmpty() && getView() != null && !loadingHelper.isLastPage) {
            //load only if list is empty
            resetAndReload();
        }
    }

    public RecyclerView getListView() {
        return videoRecycler;
    }

    @Subscribe
    public void onDataChanged(final UserStorage.DataEvent event) {
        // The event fields are checked in order: a result, then a language id other than -1, then a
        // video.
        if (event.result != null) {
            // Only the fragment whose listType matches takes the result. It copies the videos into
            // its own list, because the adapter holds that list object, and adopts the result's
            // helper so paging continues from the result's page.
            if (event.result.listType == listType) {
                videos.clear();
                videoAdapter.notifyDataSetChanged();
                loadingHelper = event.result.loadingHelper;
                videos.addAll(event.result.videos);
                videoAdapter.notifyDataSetChanged();
            }
        } else if (event.languageId != -1) {
            // Types 1, 10 and 2 are the home tabs.
            if (listType == 1 || listType == 10 || listType == 2) {
                resetAndReload();//reload only Home fragment
            }
        } else if (event.video != null) {//remove from list
            // ArrayList.remove(Object) removes the first element equal to the event's video, if
            // there is one.
            videos.remove(event.video);
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_list, container, false);
        UserStorage.register(this);

        // The fragment must be created with arguments; a missing "from_tab" gives type 0.
        listType = getArguments().getInt("from_tab", 0);
        loadBeforeVisible = getArguments().getBoolean("load_before_visibility_hind");//used by tab pager
        // Optional; when present, its id is copied into the helper below for the requests.
        user = (UserModel) getArguments().getSerializable("user_model");

        int catId = getArguments().getInt("extra_cat_id");
        String tag = getArguments().getString("extra_tag");
        if (user != null) {
            loadingHelper.userId = user.id;
        }

        // Must run after listType is read, because setupPromo hides the banner for some types.
        setupPromo(view);

        loadingHelper.categoryId = catId;
        loadingHelper.tag = tag;
        videoRecycler = (RecyclerView) view.findViewById(R.id.recyclerViewVideoList);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        errorView = (ErrorLayout) view.findViewById(R.id.errorLayout);
        videoAdapter = new VideoListAdapter(getActivity(), videos);
        videoRecycler.setAdapter(videoAdapter);
        videoAdapter.setViewMode(listType);
        GridLayoutManager manager;
        // Special categories use three columns and all other types use two.
        if (VideoAppHelper.isSpecialCategory(listType))
            manager = new GridLayoutManager(getActivity(), 3);
        else
            manager = new GridLayoutManager(getActivity(), 2);
        videoRecycler.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 2 and 3 span the whole row
                if (videoAdapter.getItemViewType(position) == 2 || videoAdapter.getItemViewType(position) == 3) {
                    if (VideoAppHelper.isSpecialCategory(listType))
                        return 3;
                    else
                        return 2;
                } else {
                    return 1;
                }
            }
        });

        // Fields outlive the view. When a pager page's view is rebuilt, a list that is already
        // filled is shown again without a new request.
        if (!videos.isEmpty()) {
            refreshLayout.setRefreshing(false);
            videoAdapter.notifyDataSetChanged();
            Logger.debug("MyData", "list size : " + videos.size() + "   page : " + loadingHelper.page);
        } else {
            // Without the pre-load flag, the first load waits for setUserVisibleHint.
            if (loadBeforeVisible) {
                resetAndReload();
            }
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Inside a FollowFragment, the parent is refreshed along with this list.
                if (getParentFragment() instanceof FollowFragment) {
                    ((FollowFragment) getParentFragment()).refresh();
                }

                resetAndReload();
            }
        });

        errorView.setOnRetryButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAndReload();
            }
        });

        videoAdapter.setOnItemClickListener(new AppRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final View view) {
                // When the activity is a Sure, tickAdCounter returns true and showInterstitial
                // returns true, a TabListener is set and the video is not opened here. Every other
                // path calls openVideo directly.
                if (getActivity() instanceof Sure) {
                    Sure activity = (Sure) getActivity();
                    if (activity.tickAdCounter()) {
                        if (activity.showInterstitial()) {
                            activity.setTabListener(new Sure.TabListener() {
                            });
                        } else {
                            openVideo(position, view);
                        }
                    } else {
                        openVideo(position, view);
                    }
                } else {
                    openVideo(position, view);
                }
            }
        });

        videoRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (manager == null)
                    return;
                // Positions are recorded on every scroll, before the type 5 and offline early
                // returns.
                loadingHelper.lastVisibleItem = manager.findLastVisibleItemPosition();
                loadingHelper.totalItemCount = manager.getItemCount();

                if (listType == 5) {//Local
                    return;
                }

                if (!VideoAppHelper.isNetworkConnected(getActivity()))
                    return;//offline

                //load more on scroll
                if (!loadingHelper.isLoading && !loadingHelper.isLastPage && loadingHelper.totalItemCount <= (loadingHelper.lastVisibleItem + loadingHelper.visibleThreshold  )) {
                    //load more if not loading and end is not reached
                    loadingHelper.isLoading = true;
                    // Posting moves the adapter change out of the scroll callback, where
                    // RecyclerView rejects notify calls.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            videos.add(VideoAppHelper.emptyVideo);
                            videoAdapter.notifyItemInserted(videos.size() - 1);
                            // The page goes up only after the placeholder is added; onFailure in
                            // loadVideos takes it back.
                            loadingHelper.page += 1;//new page number
                            loadVideos();
                        }
                    });
                }
            }
        });

        return view;
    }

    public final void openVideo(int position, View v) {
        // Caches the current list under listType, then passes the tapped position, the type and
        // the helper to the VDODet screen.
        VideoAppHelper.cacheVideos(listType, videos);
        Intent it = new Intent(getActivity(), VDODet.class);
        it.putExtra("position", position);
        it.putExtra("from_tab", listType);
        it.putExtra("model_loading_helper", loadingHelper);
        startActivity(it);
    }

    public final void showVideos(ArrayList<ModelVideos> videos) {
        // Set even when the result is empty, so onResume will still reload type 5.
        hasLoaded = true;
        refreshLayout.setRefreshing(false);
        if (videos == null || videos.isEmpty()) {
            errorView.setErrorNoContentTop("———No Liked Videos———");
            return;
        }

        this.videos.addAll(videos);
        videoAdapter.notifyDataSetChanged();

        // let the parent profile update its header
        if ((getParentFragment() instanceof ProfileFragment) && (((ProfileFragment) getParentFragment()).isSecondPageSelected())) {
            videoRecycler.post(new Runnable() {
                @Override
                public void run() {
                    notifyParentList();
                    isLoading = true;
                }
            });
        }
    }

    /**
     * Types 3, 4 and 5 hide both the banner and the app bar. Other types show the banner only when
     * it is enabled and a banner model exists.
     */
    public final void setupPromo(View view) {
        View layoutPromo = view.findViewById(R.id.layoutPromo);
        View appBar = view.findViewById(R.id.app_bar);
        if (listType == 3 || listType == 4 || listType == 5) {
            layoutPromo.setVisibility(View.GONE);
            appBar.setVisibility(View.GONE);
            return;
        }

        if (!VideoAppHelper.isPromoBannerVisible()) {
            layoutPromo.setVisibility(View.GONE);
            return;
        }

        final ModelPromoBanner model = VideoAppHelper.getPromoBanner();
        if (model == null) {
            layoutPromo.setVisibility(View.GONE);
            return;
        }

        layoutPromo.setVisibility(View.VISIBLE);
        ImageView imgPromo = (ImageView) view.findViewById(R.id.imgPromo);
        TextView txtTitlePromo = (TextView) view.findViewById(R.id.txtTitlePromo);
        TextView txtDesc = (TextView) view.findViewById(R.id.txtDesc);
        Button btnPromo = (Button) view.findViewById(R.id.btnPromo);

        final String url = model.imageUrl;//image
        String bgColor = model.backgroundColor;

        // Clears any earlier image; when the URL is empty the image stays blank.
        imgPromo.setImageResource(0);
        layoutPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAppHelper.openExternalUrl(getActivity(), model.storeLink);
            }
        });

        if (!TextUtils.isEmpty(url)) {
            Glide.with(getActivity()).load(url).apply(new RequestOptions().placeholder(R.color.placeholder_color_1)).into(imgPromo);
        }

        txtTitlePromo.setText(model.title);
        txtDesc.setText(model.description);
        int[] colorArray;
        // bgColor is expected as hex without a leading '#', for example "FF0000" becomes
        // "#FF0000". Empty or unparsable values fall back to black. Both gradient stops use the
        // same color, so the button is filled with one solid color.
        if (TextUtils.isEmpty(bgColor) || TextUtils.isEmpty(bgColor)) {
            colorArray = new int[]{ContextCompat.getColor(getActivity(), R.color.black), ContextCompat.getColor(getActivity(), R.color.black)};
        } else {
            try {
                colorArray = new int[]{Color.parseColor("#" + bgColor), Color.parseColor("#" + bgColor)};
            } catch (Exception e) {
                e.printStackTrace();
                colorArray = new int[]{ContextCompat.getColor(getActivity(), R.color.black), ContextCompat.getColor(getActivity(), R.color.black)};
            }
        }

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colorArray);
        // The 20 dp corner radius is converted to pixels for the current screen.
        gradientDrawable.setCornerRadius(VideoAppHelper.dpToPx(20, getActivity()));
        btnPromo.setBackground(gradientDrawable);
    }
}
