package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the project's RecyclerView adapters: holds the row click listener the subclasses call.
 */
public abstract class AppRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
