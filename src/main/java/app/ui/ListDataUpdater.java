/*
 * Runs on the UI thread with a server list reply. Slots 0 and 1 become two flags. After offset,
 * the entries form records that are stride entries long, and the first five entries of each record
 * are copied into a flat list with five per record. That list replaces the activity's list data
 * and the list is refreshed. When the alarm is active, the record at notificationIndex is then
 * checked, and a notification is posted when its value matches.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.AbsListView;

import androidx.core.app.NotificationCompat;

import com.fenbevio.android.fenbevio.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/* Applies a server reply to the main activity's list and checks whether the alarm should fire. */
public final class ListDataUpdater implements Runnable {
    public final ArrayList<String> items;
    public final MainActivity activity;
    public final Integer size;
    public final int offset;
    public ListDataUpdater(ArrayList<String> items, MainActivity activity, Integer size, int offset) { this.items = items; this.activity = activity; this.size = size; this.offset = offset; }
    @Override
    public void run() {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        ArrayList<String> result = items;
        // Slots 0 and 1 carry flags.
        activity.loadCompleted = Intrinsics.areEqual(result.get(0), "1");
        activity.adAllowed = Intrinsics.areEqual(result.get(1), "1");
        ArrayList<String> templistViewData = new ArrayList<String>();
        ArrayList<String> stations = new ArrayList<String>();
        // Integer division drops a partial record at the end. With size 22, offset 2 and stride 5
        // there are 4 records. stride must be nonzero, and at least 5 for the last record's five
        // reads to stay inside the list.
        int templen = (size - offset) / activity.stride;
        // Each record is stride entries long; its third entry is also collected on its own.
        for (int i = 0; i < templen; i++) {
            int idx = i * activity.stride;
            templistViewData.add(result.get(offset + idx));
            templistViewData.add(result.get(offset + idx + 1));
            templistViewData.add(result.get(offset + idx + 2));
            templistViewData.add(result.get(offset + idx + 3));
            templistViewData.add(result.get(offset + idx + 4));
            stations.add(result.get(offset + idx + 2));
        }
        // Both lists are new objects that are assigned to the activity, not edits of the old ones.
        activity.listViewData = templistViewData;
        activity.stationItems = stations;
        activity.syncLoadedState();
        activity.updateAdVisibility();
        AbsListView listView = activity.listView;
        // An unassigned listView throws here, after the list data and flags above have already
        // been stored.
        if (listView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listView");
            throw null;
        }
        // The view's scroll state is captured before populateList runs.
        activity.listState = listView.onSaveInstanceState();
        activity.populateList(true);
        // With the alarm active, notify once the watched entry reaches the wanted value.
        if (activity.alarmActive && activity.notificationSetInMode1) {
            int notificationMinutes = activity.notificationMinutes;
            // A remembered departure is forgotten after 60 s with no action, which lets the next
            // match notify again.
            if (!Intrinsics.areEqual(activity.notifiedDeparture, "") && System.currentTimeMillis() - activity.lastActionTime > 60000) {
                activity.notifiedDeparture = "";
            }
            // The flat list holds 5 fields per record, so the record at notificationIndex 2 needs
            // more than 14 entries. Without it the check is skipped.
            if (((activity.notificationIndex * 5) + 4) < templistViewData.size()) {
                try {
                    String minutes = templistViewData.get((activity.notificationIndex * 5) + 3);
                    Intrinsics.checkNotNullExpressionValue(minutes, "templistViewData[dataStr\u2026e*notification_index + 3]");
                    int value = Integer.parseInt(minutes);
                    // Fire when the value equals notificationMinutes or is one less.
                    if (value == notificationMinutes | value == notificationMinutes - 1) {
                        String notifiedDeparture = activity.notifiedDeparture;
                        // Seeing the same departure again only refreshes lastActionTime. That
                        // extends the 60 s window and stops a repeat notification.
                        if (Intrinsics.areEqual(templistViewData.get((activity.notificationIndex * 5) + 4), notifiedDeparture)) {
                            activity.lastActionTime = System.currentTimeMillis();
                        } else if (Intrinsics.areEqual(notifiedDeparture, "")) {
                            String time = templistViewData.get((activity.notificationIndex * 5) + 4);
                            Intrinsics.checkNotNullExpressionValue(time, "templistViewData[dataStr\u2026e*notification_index + 4]");
                            activity.notifiedDeparture = time;
                            String label = templistViewData.get((activity.notificationIndex * 5) + 4);
                            Intrinsics.checkNotNullExpressionValue(label, "templistViewData[dataStr\u2026e*notification_index + 4]");
                            activity.alarmLabel = label;
                            activity.lastActionTime = System.currentTimeMillis();
                            NotificationManager notificationInstance = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                            // showNotification is called before the permission check, so it runs
                            // even when nothing is posted.
                            activity.showNotification();
                            int permissionResult = activity.getApplicationContext().checkSelfPermission("android.permission.POST_NOTIFICATIONS");
                            // The notification is posted only when the permission is granted, and not
                            // while ServerUpdatesService posts it.
                            if (permissionResult == PackageManager.PERMISSION_GRANTED && !activity.updatesServiceRunning) {
                                int notificationId = activity.notificationId;
                                NotificationCompat.Builder notificationBuilder = activity.notificationBuilder;
                                if (notificationBuilder != null) {
                                    // A null builder at this point throws instead of posting.
                                    notificationInstance.notify(notificationId, notificationBuilder.build());
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("notificationBuilder");
                                    throw null;
                                }
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
    }
}
