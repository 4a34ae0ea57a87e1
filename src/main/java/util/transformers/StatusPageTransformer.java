package util.transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Depth transform: the page leaving to the left slides normally, the page coming from the right
 * fades in and grows from 75% while staying in place.
 */
public class StatusPageTransformer implements ViewPager.PageTransformer {
    public static final float MIN_SCALE = 0.75f;

    public StatusPageTransformer() {
    }

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
