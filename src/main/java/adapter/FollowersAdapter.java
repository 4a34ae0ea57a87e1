package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.AllUserProfileActivity;
import com.ncrypt.helo.video.status.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pojo.UserModel;

/**
 * Horizontal row of followers (picture and name). A tap opens that user's profile.
 */
public class FollowersAdapter extends AppRecyclerAdapter {

    public Context context;
    public ArrayList<UserModel> followers;

    public FollowersAdapter(Context context, ArrayList<UserModel> followers) {
        this.context = context;
        this.followers = followers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_follower, parent, false);
        return new FollowerHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserModel user = followers.get(position);
        FollowerHolder followerHolder = (FollowerHolder) holder;

        followerHolder.nameText.setText(user.name);
        Picasso.with(context).load(user.image).placeholder(R.drawable.ic_avatar_list).into(followerHolder.pictureImage);
    }

    @Override
    public int getItemCount() {
        return followers.size();
    }

    public class FollowerHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView pictureImage;

        public FollowerHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.txtFollowerName);
            pictureImage = (ImageView) v.findViewById(R.id.imgFollower);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Intent intent = new Intent(context, AllUserProfileActivity.class);
                        intent.putExtra("user_model", followers.get(getAdapterPosition()));
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
