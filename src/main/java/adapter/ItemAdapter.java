package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ncrypt.helo.video.status.R;

import java.util.ArrayList;

import pojo.ModelLanguageAndCategory;

/**
 * Spinner adapter showing language or category names; spinner position = list index.
 */
public class ItemAdapter extends BaseAdapter {

    public Activity activity;
    public ArrayList<ModelLanguageAndCategory> items;
    public boolean isCategory;

    public ItemAdapter(Activity activity, ArrayList<ModelLanguageAndCategory> items, boolean isCategory) {
        this.activity = activity;
        this.items = items;
        this.isCategory = isCategory;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ModelLanguageAndCategory getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_spinner, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtSpinnerItem)).setText(items.get(position).name);
        return convertView;
    }
}
