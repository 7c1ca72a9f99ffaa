/*
 * Click listener identical in effect to its sibling: a click just dismisses the builder's dialog,
 * with no callback.
 */
package com.obdeto.esports.view;

import android.view.View;

public final class CommonDialog$Builder$2 implements View.OnClickListener {
    final CommonDialog.Builder builder;

    public CommonDialog$Builder$2(CommonDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View view) {
        this.builder.dialog.dismiss();
    }
}
