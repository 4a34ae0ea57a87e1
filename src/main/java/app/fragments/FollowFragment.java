package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ncrypt.helo.video.status.R;

import e.f.a.a.u;

import java.util.ArrayList;

import adapter.FollowersAdapter;

import app.util.ApiClient;
import app.util.JsonHelper;
import app.util.VideoAppHelper;

import org.json.JSONArray;

import pojo.UserModel;

/**
 * Shows a horizontal row of the logged-in user's followers, with a video list fragment placed
 * below it.
 */
public class FollowFragment extends BaseFragment {

    public ArrayList<UserModel> followers = new ArrayList<>();
    public FollowersAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_follow, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewFollowersHorizontal);
        recyclerView.setLayoutManager(new LinearLayoutManager(h(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new FollowersAdapter(h(), followers);
        recyclerView.setAdapter(adapter);

        loadFollowers();

        // Video list of the followed users below the followers row
        Fragment videoListFragment = new VideoListFragment();
        Bundle args = new Bundle();
        // Arguments for the nested list. The key names and tab 6 must match what VideoListFragment
        // reads.
        args.putBoolean("load_before_visibility_hind", true);
        args.putInt("from_tab", 6);
        videoListFragment.m(args);

        b.m.a.k_2 ft = n().a();
        ft.b(R.id.containerFollow, videoListFragment);
        ft.a((String) null);
        ft.a();

        return view;
    }

    /**
     * The list is cleared before the request, so stale followers disappear even when no request is
     * made.
     */
    public final void loadFollowers() {

        followers.clear();
        adapter.e();

        UserModel userModel = VideoAppHelper.getLoggedInUser();
        // With no logged-in user, the row stays empty and no request is sent.
        if (userModel == null) return;

        ApiClient.request(
                ApiClient.followersUrl(userModel.userId),
                null,
                new u() {

                    @Override
                    public void a(int statusCode, g.a.a.a.d_2[] headers, String responseString, Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void a(int statusCode, g.a.a.a.d_2[] headers, String responseString) {
                        try {

                            // The followers endpoint returns a bare JSON array. Parse errors are
                            // only logged, and no error view is shown.
                            JSONArray jArray = new JSONArray(responseString.trim());
                            JsonHelper.parseUsers(jArray, followers);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void i() {
                        super.i();
                        adapter.e();
                    }
                });

    }

    /**
     * Reloads the followers row only. The nested video list is left as it is.
     */
    public void refresh() {
        loadFollowers();
    }
}
