package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belrerix.core.AllUserProfileActivity;
import com.ncrypt.helo.video.status.R;

import java.util.ArrayList;

import pojo.UserModel;

/**
 * Horizontal row of followers (picture and name). A tap opens that user's profile.
 */
public class FollowersAdapter extends UserListAdapter {

    public FollowersAdapter(final Context context, final ArrayList<UserModel> followers) {
        super(context, followers, R.layout.item_follower);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                Intent intent = new Intent(context, AllUserProfileActivity.class);
                intent.putExtra("user_model", followers.get(position));
                context.startActivity(intent);
            }
        });
    }
}
