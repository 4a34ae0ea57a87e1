package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.VideoAppHelper;
import app.videos.model.VideoPage;

import com.belrerix.core.VideoListByTagsAndCat;
import com.ncrypt.helo.video.status.R;

import java.util.ArrayList;

/**
 * Category rows of the explore tab: pageIndex is the category id, cursor its name, count its
 * videos. A tap opens the list screen for that category.
 */
public class TagsAdapter extends AppRecyclerAdapter {

    public Context context;
    public ArrayList<VideoPage> categories;

    public TagsAdapter(Context context, ArrayList<VideoPage> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false);
        return new TagHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoPage category = categories.get(position);
        TagHolder tagHolder = (TagHolder) holder;

        tagHolder.nameText.setText(category.cursor);
        tagHolder.countText.setText(VideoAppHelper.formatCount(category.count) + " Videos");
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class TagHolder extends RecyclerView.ViewHolder {

        public TextView nameText, countText;

        public TagHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.txtTagName);
            countText = v.findViewById(R.id.txtTagCount);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        VideoPage category = categories.get(getAdapterPosition());

                        Intent intent = new Intent(context, VideoListByTagsAndCat.class);
                        intent.putExtra("from_tab", 8);
                        intent.putExtra("extra_cat_id", category.pageIndex);
                        intent.putExtra("extra_tag", category.cursor);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
