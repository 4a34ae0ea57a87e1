/*
 * Shows a list of ModelComment rows, each with the author's name, text, time and avatar, plus a
 * progress bar while the comment is pending. The logged-in user is read once at construction and
 * again in reloadUser. Each bind compares that user with the comment's userId to decide whether
 * the Edit/Delete menu shows. Menu choices go out through CommentMenuListener as the item title
 * and the adapter position. A tap on the name or the avatar opens the author's profile, built from
 * the comment's own fields.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.PopupMenu;
import app.util.VideoAppHelper;

import com.belrerix.core.AllUserProfileActivity;
import com.ncrypt.helo.video.status.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import pojo.ModelComment;
import pojo.UserModel;

public class CommentAdapter extends AppRecyclerAdapter {

    public Context context;
    /**
     * List shared with the caller. removeComment changes it directly, and getItemCount and every
     * bind read it, so a caller that edits it must also notify the adapter.
     */
    public ArrayList<ModelComment> comments;
    public CommentMenuListener listener;
    /**
     * Snapshot of the logged-in user. It keeps its value until reloadUser runs, and while it is
     * null no row shows the menu.
     */
    public UserModel currentUser;

    public CommentAdapter(Context context, ArrayList<ModelComment> comments) {
        this.context = context;
        this.comments = comments;
        this.currentUser = VideoAppHelper.getLoggedInUser();
    }

    /**
     * Rebinds every row because menu visibility depends on the user; after a login, for example,
     * each row the user wrote gets its menu.
     */
    public void reloadUser() {
        this.currentUser = VideoAppHelper.getLoggedInUser();
        notifyDataSetChanged();
    }

    public void setListener(CommentMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View root = LayoutInflater.from(context).inflate(R.layout.list_item_comment, viewGroup, false);
        return new CommentViewHolder(root);
    }

    /**
     * Example: removing index 2 of five comments leaves four. The rows that were at 3 and 4 move
     * to 2 and 3 and are rebound, so their populate calls read the new positions.
     */
    public void removeComment(int index) {
        comments.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, comments.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((CommentViewHolder) viewHolder).populate(i);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public TextView userNameText, commentText, createdAtText;
        public ImageView userThumbImage, menuImage;

        public CommentViewHolder(View v) {
            super(v);
            userNameText = (TextView) v.findViewById(R.id.txtUserComment);
            commentText = (TextView) v.findViewById(R.id.txtComment);
            createdAtText = (TextView) v.findViewById(R.id.txtCreatedAtComment);
            userThumbImage = (ImageView) v.findViewById(R.id.imgUserThumbComment);
            menuImage = (ImageView) v.findViewById(R.id.imgMenuCommentItem);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBarCommentAdding);

            menuImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(context, view);
                    // The listener receives these literal titles, "Edit" or "Delete", as its
                    // action string, so renaming an item here changes what the listener must
                    // match.
                    popup.getMenu().add("Edit");
                    popup.getMenu().add("Delete");
                    popup.show();

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The position is read at click time rather than captured at bind,
                            // because rows shift after removals. NO_POSITION means the row is
                            // being removed or laid out, and the click is then dropped.
                            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                                listener.onMenuAction(item.getTitle().toString(), getAdapterPosition());
                            }
                            // Returning false leaves the menu click unconsumed.
                            return false;
                        }
                    });
                }
            });


            userNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Name taps reuse the avatar's handler, so both open the same profile.
                    userThumbImage.performClick();
                }
            });

            userThumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The profile model carries only the id, image and name, copied from the
                        // comment at the current position.
                        UserModel model = new UserModel();
                        model.id = comments.get(getAdapterPosition()).userId;
                        model.image = comments.get(getAdapterPosition()).userImage;
                        model.name = comments.get(getAdapterPosition()).userName;

                        Intent intent = new Intent(context, AllUserProfileActivity.class);
                        intent.putExtra("user_model", model);
                        context.startActivity(intent);
                    }
                }
            });


        }

        public final void populate(int index) {
            ModelComment comment = comments.get(index);

            userNameText.setText(comment.userName);
            commentText.setText(comment.text);
            createdAtText.setText(comment.createdAt);
            // fit() waits until the avatar view is measured and scales the image to it; the
            // placeholder shows until loading finishes.
            Picasso.with(context).load(comment.userImage).fit().placeholder(R.drawable.ic_avatar_list).into(userThumbImage);

            // Both branches set visibility because holders are recycled. INVISIBLE keeps the bar's
            // space, so the row does not shift when the bar hides.
            if (comment.pending) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // the menu is only offered on the logged-in user's own comments
            if (currentUser != null && comment.userId == currentUser.id) {
                menuImage.setVisibility(View.VISIBLE);
            } else {
                menuImage.setVisibility(View.INVISIBLE);
            }

        }
    }

    public interface CommentMenuListener {
        /**
         * action is the tapped menu item's title, and position is the adapter position at the
         * moment of the tap.
         */
        void onMenuAction(String action, int position);
    }
}
