package app.util;

import android.content.DialogInterface;

/**
 * The "Cancel", "No" and "Ok" buttons of the app's dialogs; each id is one dialog.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int id;

    public DismissClickListener(int id) {
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
