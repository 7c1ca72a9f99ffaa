/*
 * Shows a modal message dialog built from one inflated layout with a title, an optional head
 * image, a message and up to three buttons. The constructor inflates the layout and looks up every
 * view at once, so Builder can set text and listeners before the dialog is ever shown; onCreate
 * then attaches that view. Builder owns one dialog, changes it in place through chained setters,
 * and leaves it in the public dialog field for the caller to show. Once it is shown, the back key
 * and outside taps do not close it.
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

public final class CommonDialog extends AppCompatDialog {
    private Context context;
    private View contentView;
    private TextView titleView;
    private TextView contentMessage;
    private Button cancelButton;
    private Button confirmButton;
    private Button otherButton;
    private ImageView headImage;

    public CommonDialog(Context context) {
        super(context);
        this.context = context;
        contentView = View.inflate(context, R.layout.layout_esdialog, null);
        cancelButton = contentView.findViewById(R.id.btn_dialog_cancel);
        confirmButton = contentView.findViewById(R.id.btn_dialog_confirm);
        otherButton = contentView.findViewById(R.id.btn_dialog_other);
        contentMessage = contentView.findViewById(R.id.tv_dialog_content_msg);
        titleView = contentView.findViewById(R.id.tv_dialog_title);
        // The title starts hidden; setTitle is what reveals it and hides the head image instead.
        titleView.setVisibility(View.GONE);
        headImage = contentView.findViewById(R.id.iv_dialog_head_img);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.color.translucent);
        }
        // Both -2 values mean wrap content; the 100 side margins are raw pixels, not
        // density-scaled.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.leftMargin = 100;
        lp.rightMargin = 100;
        setContentView(contentView, lp);
    }

    public static TextView getTitleView(CommonDialog dialog) {
        return dialog.titleView;
    }

    public static ImageView getHeadImage(CommonDialog dialog) {
        return dialog.headImage;
    }

    /**
     * Returns the button with id btn_dialog_other.
     */
    public static Button getCloseView(CommonDialog dialog) {
        return dialog.otherButton;
    }

    public static Button getCancelButton(CommonDialog dialog) {
        return dialog.cancelButton;
    }

    public static Button getConfirmButton(CommonDialog dialog) {
        return dialog.confirmButton;
    }

    @Override
    public final void show() {
        // Skipping a dialog that is already visible makes repeated show calls do nothing; the two
        // flags block the back key and outside taps.
        if (!isShowing()) {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            super.show();
        }
    }

    public interface DialogClickListener {
        void onClick();
    }

    public static final class Builder {
        /**
         * Public so the caller can show the configured dialog, since Builder has no build step of
         * its own.
         */
        public CommonDialog dialog;

        public Builder(Context context) {
            this.dialog = new CommonDialog(context);
        }

        /**
         * Both setMessage forms write to the same view, so the last call wins.
         */
        public final Builder setMessage(int resourceId) {
            this.dialog.contentMessage.setText(resourceId);
            return this;
        }

        public final Builder setMessage(String msg) {
            this.dialog.contentMessage.setText(msg);
            return this;
        }

        public final Builder setTitle(int textId) {
            CommonDialog.getTitleView(this.dialog).setVisibility(View.VISIBLE);
            CommonDialog.getHeadImage(this.dialog).setVisibility(View.GONE);
            // Passing -1 shows the title view but keeps whatever text the layout already gives it.
            if (textId != -1) {
                CommonDialog.getTitleView(this.dialog).setText(textId);
            }
            return this;
        }

        public final Builder setCancelListener(final CommonDialog.DialogClickListener listener) {
            CommonDialog.getCancelButton(this.dialog).setVisibility(View.VISIBLE);
            CommonDialog.getCancelButton(this.dialog).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    // Dismisses before the callback, so the listener runs with the dialog already
                    // closed.
                    Builder.this.dialog.dismiss();
                    listener.onClick();
                }
            });
            return this;
        }

        /**
         * This shows and wires the view with id btn_dialog_confirm. The listener runs before
         * dismiss, the opposite order to setCancelListener.
         */
        public final Builder setOtherButton(int textId, final CommonDialog.DialogClickListener listener) {
            CommonDialog.getConfirmButton(this.dialog).setVisibility(View.VISIBLE);
            CommonDialog.getConfirmButton(this.dialog).setText(textId);
            CommonDialog.getConfirmButton(this.dialog).setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    listener.onClick();
                    Builder.this.dialog.dismiss();
                }
            });
            return this;
        }
    }
}
