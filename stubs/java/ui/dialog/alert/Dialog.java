// Stand-in for ui.dialog.alert, a dialog library named by the app's code (adapter/PointOfInterestAdapter,
// activities/ShareLinkAdapter, ReachabilityActivity, ExpiryVehicleListActivity) and served by no
// registry: a small working replacement written from its callers.
// The dialog is an androidx.appcompat AlertDialog with a title, a message and up to two buttons
// (positive, negative); show() and dismiss() are the AlertDialog's own.
package ui.dialog.alert;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class Dialog extends AlertDialog {

    Dialog(Context context) {
        super(context);
    }
}
