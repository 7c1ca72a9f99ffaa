/*
 * Click listener that runs the given DialogClickListener before dismissing the builder's dialog;
 * if the callback throws, the dismiss never happens.
 */
package com.obdeto.esports.view;

import android.view.View;

public final class CommonDialog$Builder$5 implements View.OnClickListener {
    final CommonDialog.Builder builder;
    final CommonDialog.DialogClickListener listener;

    public CommonDialog$Builder$5(CommonDialog.Builder builder, CommonDialog.DialogClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        this.listener.onClick();
        this.builder.dialog.dismiss();
    }
}
