/*
 * Shows the logged-in user's followers in a horizontal list, with a VideoListFragment for tab 6
 * below it. loadFollowers first empties the list, then fetches the logged-in user's followers and
 * parses the JSON array reply into the same list the adapter reads. onFinish refreshes the adapter
 * after success or failure. refresh simply runs the load again.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ncrypt.helo.video.status.R;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import adapter.FollowersAdapter;

import app.util.ApiClient;
import util.JsonParser;
import app.util.VideoAppHelper;

import org.json.JSONArray;

import pojo.UserModel;

public class FollowFragment extends BaseFragment {

    /**
     * Shared by reference with FollowersAdapter, so every change to it is followed by
     * notifyDataSetChanged.
     */
    public ArrayList<UserModel> followers = new ArrayList<>();
    public FollowersAdapter adapter;
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.f_follow, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewFollowersHorizontal);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new FollowersAdapter(getActivity(), followers);
        recyclerView.setAdapter(adapter);

        loadFollowers();

        // Video list of the followed users below the followers row
        Fragment videoListFragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putBoolean("load_before_visibility_hind", true);
        args.putInt("from_tab", 6);
        videoListFragment.setArguments(args);

        // The child fragment manager ties the nested list to this fragment. addToBackStack(null)
        // places the replace on the child back stack.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.containerFollow, videoListFragment);
        ft.addToBackStack(null);
        ft.commit();

        return view;
    }

    public final void loadFollowers() {

        // The list is emptied and the adapter notified before any network call, so with no
        // logged-in user the row simply stays empty.
        followers.clear();
        adapter.notifyDataSetChanged();

        UserModel userModel = VideoAppHelper.getLoggedInUser();
        if (userModel == null) return;

        ApiClient.get(
                ApiClient.getFollowersUrl(userModel.id),
                null,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Failures are only logged; the list stays empty because it was cleared
                        // before the request.
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {

                            // Parsing happens before the clear, so a reply that is not a JSON
                            // array throws first and leaves the list as it was.
                            JSONArray jArray = new JSONArray(responseString.trim());
                            followers.clear(); // the latest reply replaces an earlier one
                            JsonParser.parseUsers(jArray, followers);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after either success or failure, so the adapter is refreshed either
                        // way.
                        adapter.notifyDataSetChanged();
                    }
                });

    }

    /**
     * Same as loadFollowers, including the immediate clearing of the list.
     */
    public void refresh() {
        loadFollowers();
    }
}
