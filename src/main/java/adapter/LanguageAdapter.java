package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ncrypt.helo.video.status.R;

import java.util.ArrayList;

import pojo.ModelLanguageAndCategory;

/**
 * Grid of language names for the language sheet. The row whose id equals selectedId is highlighted.
 */
public class LanguageAdapter extends AppRecyclerAdapter {

    public Activity activity;
    public ArrayList<ModelLanguageAndCategory> languages;
    public int selectedId = -1;

    public LanguageAdapter(Activity activity, ArrayList<ModelLanguageAndCategory> languages) {
        this.activity = activity;
        this.languages = languages;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(activity).inflate(R.layout.item_language, parent, false);
        return new LanguageHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ModelLanguageAndCategory language = languages.get(position);
        TextView nameText = ((LanguageHolder) holder).nameText;

        nameText.setText(language.name);
        if (language.id == selectedId) {
            nameText.setTextColor(ContextCompat.getColor(activity, R.color.selected_tab_color));
        } else {
            nameText.setTextColor(ContextCompat.getColor(activity, R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public class LanguageHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public LanguageHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.txtLanguageName);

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
