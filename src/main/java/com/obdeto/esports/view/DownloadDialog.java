/*
 * Shows a modal update dialog with a version message, a numeric progress bar, an optional close
 * icon and an update button. ProgressDialogBuilder creates the dialog and wires its views before
 * show. While a download runs, the caller feeds setProgress and can toggle the button with
 * setButtonEnabled, reaching the bar through the public field or getProgressView. Like
 * CommonDialog, it is not closed by the back key or outside taps, only by dismiss calls such as
 * the close icon's.
 */
package com.obdeto.esports.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.obdeto.esports.R;
import com.obdeto.esports.view.progress.NumberProgressBar;

public final class DownloadDialog extends AppCompatDialog {
    private Context context;
    private View contentView;
    private TextView versionText;
    /**
     * Public as well as reachable through getProgressView, so callers can update the bar directly.
     */
    public NumberProgressBar progressBar;
    private ImageView closeImage;
    private Button updateButton;

    public DownloadDialog(Context context) {
        super(context);
        this.context = context;
        contentView = View.inflate(context, R.layout.layout_download_dialog, null);
        updateButton = contentView.findViewById(R.id.btn_dialog_update);
        versionText = contentView.findViewById(R.id.tv_version_info);
        closeImage = contentView.findViewById(R.id.iv_close);
        progressBar = contentView.findViewById(R.id.pb_downloading);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.color.translucent);
        }
        // Wrap-content size with fixed 100 pixel side margins, the same layout rule CommonDialog
        // uses.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.leftMargin = 100;
        lp.rightMargin = 100;
        setContentView(contentView, lp);
    }

    public final void setProgress(long progress) {
        progressBar.setProgress(progress);
    }

    public final void setButtonEnabled(boolean enabled) {
        updateButton.setEnabled(enabled);
    }

    public static NumberProgressBar getProgressView(DownloadDialog dialog) {
        return dialog.progressBar;
    }

    @Override
    public final void show() {
        // Repeat calls while the dialog is visible do nothing.
        if (!isShowing()) {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            super.show();
        }
    }

    public static final class ProgressDialogBuilder {
        public DownloadDialog dialog;

        public ProgressDialogBuilder(Context context) {
            this.dialog = new DownloadDialog(context);
        }

        public final ProgressDialogBuilder setMessage(String message) {
            this.dialog.versionText.setText(message);
            return this;
        }

        public final ProgressDialogBuilder setCloseListener(final CommonDialog.DialogClickListener listener) {
            this.dialog.closeImage.setVisibility(View.VISIBLE);
            this.dialog.closeImage.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // Closes the dialog before calling back, matching CommonDialog's cancel
                    // button.
                    ProgressDialogBuilder.this.dialog.dismiss();
                    listener.onClick();
                }
            });
            return this;
        }

        public final ProgressDialogBuilder setUpdateButton(int textId, final UpdateClickListener listener) {
            this.dialog.updateButton.setVisibility(View.VISIBLE);
            this.dialog.updateButton.setText(textId);
            this.dialog.updateButton.setOnClickListener(new View.OnClickListener() {
                // Unlike the close icon, this handler does not dismiss, so the dialog stays up for
                // progress updates after the click.
                public final void onClick(View view) {
                    listener.onClick();
                }
            });
            return this;
        }
    }

    public interface UpdateClickListener {
        void onClick();
    }
}
