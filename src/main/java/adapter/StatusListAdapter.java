package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.statussaver.ui.StatusFileUtils;

import com.bumptech.glide.Glide;
import com.ncrypt.helo.video.status.R;

import java.util.ArrayList;

import statussaver.ModelWhatsAppStatus;
import views.DynamicHeightNetworkImageView;

/**
 * Grid of statuses for one mode (1012 live, 1013 saved). Pageable items (mediaType 1) are square
 * thumbnails, with a play mark on videos (type 102) and a mark while selected; any other item is a
 * full-width row (view type 2) titled by its path. On the saved page a long press goes to the
 * select listener.
 */
public class StatusListAdapter extends AppRecyclerAdapter {

    public Context context;
    public ArrayList<ModelWhatsAppStatus> statuses;
    public int mode;
    public OnItemSelectListener selectListener;

    public StatusListAdapter(Context context, ArrayList<ModelWhatsAppStatus> statuses, int mode) {
        this.context = context;
        this.statuses = statuses;
        this.mode = mode;
    }

    public void setOnItemSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public int getItemViewType(int position) {
        return statuses.get(position).mediaType != 1 ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            TextView header = new TextView(context);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            header.setPadding(padding, padding, padding, padding);
            return new HeaderHolder(header);
        }
        View root = LayoutInflater.from(context).inflate(R.layout.item_status, parent, false);
        return new StatusHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ModelWhatsAppStatus status = statuses.get(position);

        if (holder instanceof HeaderHolder) {
            ((TextView) holder.itemView).setText(status.path);
            return;
        }

        StatusHolder statusHolder = (StatusHolder) holder;
        Glide.with(context)
                .load(status.path)
                .centerCrop()
                .placeholder(R.color.placeholder_color_1)
                .into(statusHolder.thumbImage);
        statusHolder.playImage.setVisibility(status.type == 102 ? View.VISIBLE : View.GONE);
        statusHolder.selectedImage.setVisibility(status.selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View v) {
            super(v);
        }
    }

    public class StatusHolder extends RecyclerView.ViewHolder {

        public DynamicHeightNetworkImageView thumbImage;
        public ImageView playImage, selectedImage;

        public StatusHolder(View v) {
            super(v);
            thumbImage = v.findViewById(R.id.imgStatusThumb);
            playImage = v.findViewById(R.id.imgStatusPlay);
            selectedImage = v.findViewById(R.id.imgStatusSelected);
            thumbImage.setAspectRatio(1F);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(getAdapterPosition(), view);
                    }
                }
            });

            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Only saved statuses (mode 1013) can be selected for deletion.
                    if (mode != StatusFileUtils.MODE_SAVED || selectListener == null || getAdapterPosition() == RecyclerView.NO_POSITION)
                        return false;
                    selectListener.onItemSelect(view, getAdapterPosition());
                    return true;
                }
            });
        }
    }

    public interface OnItemSelectListener {
        void onItemSelect(View view, int position);
    }
}
