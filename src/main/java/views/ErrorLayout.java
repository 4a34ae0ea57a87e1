/*
 * Inflates a title and a Retry button into itself and starts hidden. Each set* method funnels into
 * show, which picks the message, whether Retry is shown, and the alignment, then makes the view
 * visible; reset only hides it again.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ncrypt.helo.video.status.R;

/**
 * Error / empty-state view of the lists: a title and a Retry button. Hidden until one of the set*
 * methods shows it; reset() hides it again.
 */
public class ErrorLayout extends LinearLayout {

    public TextView titleText;
    public Button retryButton;

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true makes the inflated views children of this layout, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_error, this, true);
        titleText = findViewById(R.id.txtErrorTitle);
        retryButton = findViewById(R.id.btnErrorRetry);
        // Starts hidden, so a list shows no error until a set* call.
        setVisibility(GONE);
    }

    public void reset() {
        setVisibility(GONE);
    }

    public void setError() {
        // Generic failure message with Retry, centered in the view.
        show("Something went wrong", true, Gravity.CENTER);
    }

    public void setErrorTop() {
        // Same message and Retry, pinned to the top and centered horizontally.
        show("Something went wrong", true, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    public void setErrorOnlyTitle(String title) {
        // Caller's own text with no Retry, for empty states rather than failures.
        show(title, false, Gravity.CENTER);
    }

    public void setErrorNoContentTop(String title) {
        show(title, false, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * The listener survives reset and later show calls; it can only be reached while Retry is
     * visible.
     */
    public void setOnRetryButtonClickListener(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    private void show(String title, boolean withRetry, int gravity) {
        setGravity(gravity);
        titleText.setText(title);
        retryButton.setVisibility(withRetry ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }
}
