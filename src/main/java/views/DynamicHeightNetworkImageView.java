/*
 * Image view that, once given a positive aspect ratio, sets its height to width times that ratio
 * after the normal measure; with no ratio set, it measures as usual.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose height follows its width: height = width x aspectRatio, once a ratio is set.
 */
public class DynamicHeightNetworkImageView extends AppCompatImageView {

    /**
     * 0 or below means no ratio, so onMeasure keeps the parent's result.
     */
    public float aspectRatio = 0F;

    public DynamicHeightNetworkImageView(Context context) {
        super(context);
    }

    public DynamicHeightNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Forces a new measure so the new ratio applies without waiting for another layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0F) {
            int width = getMeasuredWidth();
            // The height spec is ignored; width 1080 with ratio 0.5625 gives height 607, since the
            // cast truncates 607.5.
            setMeasuredDimension(width, (int) (width * aspectRatio));
        }
    }
}
