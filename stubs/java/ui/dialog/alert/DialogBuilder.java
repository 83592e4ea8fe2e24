// Stand-in for ui.dialog.alert, a dialog library named by the app's code (adapter/PointOfInterestAdapter,
// activities/ShareLinkAdapter, ReachabilityActivity, ExpiryVehicleListActivity) and served by no
// registry: a small working replacement written from its callers.
// Collects the title, message, cancel settings and the two buttons, then build() makes the Dialog.
// A button's listener gets the dialog; the AlertDialog closes itself after the listener has run.
package ui.dialog.alert;

import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilder {

    private final Context context;
    private String title;
    private String message;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private String positiveLabel;
    private DialogListener positiveListener;
    private String negativeLabel;
    private DialogListener negativeListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogBuilder setPositiveButton(String label, DialogListener listener) {
        this.positiveLabel = label;
        this.positiveListener = listener;
        return this;
    }

    public DialogBuilder setNegativeButton(String label, DialogListener listener) {
        this.negativeLabel = label;
        this.negativeListener = listener;
        return this;
    }

    public Dialog build() {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Touch-outside first: setCanceledOnTouchOutside(true) would make a dialog cancelable again.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        if (positiveLabel != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveLabel,
                    (d, which) -> positiveListener.onClick(dialog));
        }
        if (negativeLabel != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeLabel,
                    (d, which) -> negativeListener.onClick(dialog));
        }
        return dialog;
    }
}
