/*
 * Untitled dialog showing a horizontal progress bar and the same progress as a percent label,
 * starting at 0%.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ncrypt.helo.video.status.R;

/**
 * Progress dialog with a horizontal bar and the percent done.
 */
public class LoadingDialog extends Dialog {

    public ProgressBar progressBar;
    public TextView percentText;

    public LoadingDialog(Activity activity) {
        super(activity);
        // Android requires window features to be requested before content is set, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        progressBar = findViewById(R.id.progressBarLoadingDialog);
        percentText = findViewById(R.id.txtPercentLoadingDialog);
        setProgress(0);
    }

    /**
     * progress is 0..100.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // Nothing clamps the value: 42 shows "42%", and 150 would show "150%".
        percentText.setText(progress + "%");
    }
}
