package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ncrypt.helo.video.status.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pojo.UserModel;

/**
 * Rows of users (name and picture) for the followers / followings dialog. A tap goes to the listener.
 */
public class UserListAdapter extends AppRecyclerAdapter {

    public Context context;
    public ArrayList<UserModel> users;
    private final int layout;

    public UserListAdapter(Activity activity, ArrayList<UserModel> users) {
        this(activity, users, R.layout.item_user);
    }

    protected UserListAdapter(Context context, ArrayList<UserModel> users, int layout) {
        this.context = context;
        this.users = users;
        this.layout = layout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(layout, parent, false);
        return new UserHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserModel user = users.get(position);
        UserHolder userHolder = (UserHolder) holder;

        userHolder.nameText.setText(user.name);
        Picasso.with(context).load(user.image).placeholder(R.drawable.ic_avatar_list).into(userHolder.pictureImage);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class UserHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView pictureImage;

        public UserHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.txtUserNameItem);
            pictureImage = v.findViewById(R.id.imgUserItem);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(getAdapterPosition(), view);
                    }
                }
            });
        }
    }
}
