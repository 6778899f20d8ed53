/*
 * Click handler that closes the dialog in DialogHolder.dialog, which must be set first.
 */
package com.renrano.bestvideodownloader;

import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        DialogHolder.dialog.dismiss();
    }
}
