// A small replacement of roughike's BottomBar (com.roughike.bottombar.BottomBar), written from its
// caller (StatusSaverFragment and its layout): a horizontal LinearLayout whose tabs come from the
// XML resource named by app:bb_tabXmlResource (<tabs><tab id="@+id/.." title=".." icon="@drawable/.."/></tabs>).
// Each tab is a clickable icon over a title whose view id is the tab id; the selected tab is drawn
// opaque, the others faded.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ncrypt.helo.video.status.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class BottomBar extends LinearLayout {

    private static final float INACTIVE_TAB_ALPHA = 0.6f;
    private static final int ANIMATION_DURATION = 150;

    private int currentTabPosition = 0;
    private OnTabSelectListener onTabSelectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        // Only bb_tabXmlResource is read here; the library's other BottomBar attributes, such as
        // its tab colors and alphas, are ignored, so they change nothing in this stub.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        int tabXmlResource = ta.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        ta.recycle();

        if (tabXmlResource != 0) {
            addTabs(tabXmlResource);
        }
    }

    private void addTabs(int xmlRes) {
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Cannot parse the BottomBar tab XML", e);
        } finally {
            parser.close();
        }
    }

    private void addTab(XmlResourceParser parser) {
        int id = View.NO_ID;
        int icon = 0;
        String title = null;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            if ("id".equals(name)) {
                id = parser.getAttributeResourceValue(i, View.NO_ID);
            } else if ("icon".equals(name)) {
                icon = parser.getAttributeResourceValue(i, 0);
            } else if ("title".equals(name)) {
                int titleRes = parser.getAttributeResourceValue(i, 0);
                title = titleRes != 0 ? getContext().getString(titleRes) : parser.getAttributeValue(i);
            }
        }

        // Each tab is a plain LinearLayout with an ImageView and a TextView, not the library's
        // BottomBarTab, so a lookup of the tab id finds this LinearLayout, and tab XML attributes
        // other than id, icon and title are ignored.
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setId(id);
        tab.setClickable(true);

        ImageView iconView = new ImageView(getContext());
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        tab.addView(iconView);

        TextView titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        tab.addView(titleView);

        final int position = getChildCount();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabAtPosition(position, true);
            }
        });
        tab.setSelected(position == currentTabPosition);
        tab.setAlpha(position == currentTabPosition ? 1f : INACTIVE_TAB_ALPHA);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    /** Selects the tab with this id, without animation, as the first selected tab. */
    public void setDefaultTab(int defaultTabId) {
        selectTabAtPosition(findPositionForTabWithId(defaultTabId), false);
    }

    /**
     * Selects the tab at this position. The listener hears about it only when the selection
     * changes.
     */
    public void selectTabAtPosition(int position, boolean animate) {
        if (position < 0 || position >= getChildCount()) {
            throw new IndexOutOfBoundsException("Can't select tab at position " + position
                    + ". This BottomBar has " + getChildCount() + " tabs.");
        }
        View oldTab = getChildAt(currentTabPosition);
        View newTab = getChildAt(position);
        showSelected(oldTab, false, animate);
        showSelected(newTab, true, animate);

        boolean changed = position != currentTabPosition;
        currentTabPosition = position;
        if (changed && onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(newTab.getId());
        }
    }

    /** Sets the listener and tells it the currently selected tab right away. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && getChildCount() > 0) {
            listener.onTabSelected(getChildAt(currentTabPosition).getId());
        }
    }

    private int findPositionForTabWithId(int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == tabId) {
                return i;
            }
        }
        return -1;
    }

    private void showSelected(View tab, boolean selected, boolean animate) {
        tab.setSelected(selected);
        float alpha = selected ? 1f : INACTIVE_TAB_ALPHA;
        if (animate) {
            tab.animate().alpha(alpha).setDuration(ANIMATION_DURATION);
        } else {
            tab.setAlpha(alpha);
        }
    }
}
