// Stand-in for ui.dialog.alert, a dialog library named by the app's code (adapter/PointOfInterestAdapter,
// activities/ShareLinkAdapter, ReachabilityActivity, ExpiryVehicleListActivity) and served by no
// registry: a small working replacement written from its callers.
// Called with the dialog when one of its buttons is tapped.
package ui.dialog.alert;

public interface DialogListener {

    void onClick(Dialog dialog);
}
