/*
 * Handles replies for ServerUpdatesService, with the branch chosen by the selector. Mode 0 reads
 * records that are stride entries long and start at offset. The default branch reads a flat reply,
 * where every third entry from index 3 on is a value. Both branches drop replies while the service
 * is not running. Both use formattedTime to remember the departure already notified and
 * lastNotifyTime to forget it after 60 s. A matching value leads to buildAlarmNotification and a
 * post under id 4242.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationCompat;

import com.fenbevio.android.fenbevio.ServerUpdatesService;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

/* Checks server replies for the watched entry and posts the alarm notification. */
public final class ServerUpdateHandler extends Lambda implements Function1 {
    public final ServerUpdatesService service;
    public final int mode;
    public ServerUpdateHandler(ServerUpdatesService serviceLocal, int selector) {
        super(1); this.service = serviceLocal; this.mode = selector;
    }
    @Override
    public final Object invoke(Object arg) {
        ArrayList<String> result = (ArrayList<String>) arg;
        switch (mode) {
            case 0: {
                // Reply made of records, stride entries each, after an offset.
                ServerUpdatesService host = service;
                // Replies that arrive after the service has stopped are ignored.
                if (!host.running) {
                    return Unit.INSTANCE;
                }
                Integer datasize = result != null ? result.size() : null;
                if (datasize == null || datasize < 2) {
                    return Unit.INSTANCE;
                }
                int notificationValue = host.notificationValue;
                ArrayList<String> templistViewData = new ArrayList<>();
                // Integer division drops a trailing partial record. With 22 entries, offset 2 and
                // stride 5 there are 4 records, and only their first five fields are kept.
                int templen = (datasize - host.offset) / host.stride;
                for (int i = 0; i < templen; i++) {
                    int idx = i * host.stride;
                    templistViewData.add(result.get(idx + host.offset));
                    templistViewData.add(result.get(idx + 1 + host.offset));
                    templistViewData.add(result.get(idx + 2 + host.offset));
                    templistViewData.add(result.get(idx + 3 + host.offset));
                    templistViewData.add(result.get(idx + 4 + host.offset));
                }
                // The remembered departure is cleared once 60 s pass without a repeat match, so
                // the same departure can notify again later.
                if (!Intrinsics.areEqual(host.formattedTime, "") &&
                        System.currentTimeMillis() - host.lastNotifyTime > 60000) {
                    host.formattedTime = "";
                }
                // The watched record must exist. index 2 needs at least 15 flat entries.
                if (5 * host.index + 4 >= templistViewData.size()) {
                    return Unit.INSTANCE;
                }
                try {
                    String minutes = templistViewData.get(
                            5 * host.index + 3);
                    Intrinsics.checkNotNullExpressionValue(minutes, "templistViewData[dataStr\u2026e*notification_index + 3]");
                    int value = Integer.parseInt(minutes);

                    // Both operands are always evaluated. With notificationValue 5, the values 5
                    // and 4 match.
                    boolean matches = value == notificationValue |
                            value == notificationValue - 1;
                    if (!matches) {
                        return Unit.INSTANCE;
                    }
                    String notifiedDeparture = host.formattedTime;
                    // A repeat of the remembered departure only extends the 60 s window and posts
                    // nothing.
                    if (Intrinsics.areEqual(templistViewData.get(
                            5 * host.index + 4), notifiedDeparture)) {
                        host.lastNotifyTime = System.currentTimeMillis();
                    } else if (Intrinsics.areEqual(notifiedDeparture, "")) {
                        String time = templistViewData.get(
                                5 * host.index + 4);
                        Intrinsics.checkNotNullExpressionValue(time, "templistViewData[dataStr\u2026e*notification_index + 4]");
                        host.formattedTime = time;
                        String label = templistViewData.get(
                                5 * host.index + 4);
                        Intrinsics.checkNotNullExpressionValue(label, "templistViewData[dataStr\u2026e*notification_index + 4]");
                        host.prefix = label;
                        host.lastNotifyTime = System.currentTimeMillis();
                        NotificationManager notificationInstance = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Building happens before the permission check, so the builder is
                        // refreshed even when nothing is posted.
                        host.buildAlarmNotification();
                        int permissionResult = host.getApplicationContext().checkSelfPermission(
                                "android.permission.POST_NOTIFICATIONS");
                        // In this mode the notification is posted only when the permission is
                        // granted.
                        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                            return Unit.INSTANCE;
                        }
                        // The fixed id makes each post replace the previous alarm notification
                        // that has the same id.
                        int notificationId = 4242;
                        NotificationCompat.Builder notificationBuilder = host.alarmBuilder;
                        if (notificationBuilder != null) {
                            notificationInstance.notify(notificationId, notificationBuilder.build());
                            return Unit.INSTANCE;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("notificationBuilder");
                        throw null;
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }
                return Unit.INSTANCE;
            }
            default: {
                // Flat reply: from index 3 on, every third entry is a value and the entry before it its name.
                ServerUpdatesService host = service;
                if (!host.running) {
                    return Unit.INSTANCE;
                }
                Integer datasize = result != null ? result.size() : null;
                // Replies with fewer than 11 entries are dropped.
                if (datasize == null || datasize < 11) {
                    return Unit.INSTANCE;
                }
                int notificationValue = host.notificationValue;
                int nextValueIndex;
                // Both branches start the scan at 3. They differ only in whether a stale
                // remembered departure is cleared first.
                if (Intrinsics.areEqual(host.formattedTime, "") ||
                        System.currentTimeMillis() - host.lastNotifyTime <= 60000) {
                    nextValueIndex = 3;
                } else {
                    host.formattedTime = "";
                    nextValueIndex = 3;
                }
                // Only positions 3, 6, 9 and so on are examined. An 11-entry reply checks 3, 6 and
                // 9, with names taken from 2, 5 and 8.
                for (int i = 2; i < datasize; i++) {
                    if (i != nextValueIndex) {
                        continue;
                    }
                    // The next position is set before parsing, so a non-numeric or non-matching
                    // value still moves the scan on.
                    nextValueIndex = i + 3;
                    try {
                        String minutes = result.get(i);
                        Intrinsics.checkNotNullExpressionValue(minutes, "result[i]");
                        int value = Integer.parseInt(minutes);
                        boolean matches = value == notificationValue |
                                value == notificationValue - 1;
                        if (!matches) {
                            continue;
                        }
                        int nameIndex = i - 1;
                        if (Intrinsics.areEqual(result.get(nameIndex), host.formattedTime)) {
                            host.lastNotifyTime = System.currentTimeMillis();
                        } else if (Intrinsics.areEqual(host.formattedTime, "")) {
                            String time = result.get(nameIndex);
                            Intrinsics.checkNotNullExpressionValue(time, "result[i - 1]");
                            host.formattedTime = time;
                            String label = result.get(nameIndex);
                            Intrinsics.checkNotNullExpressionValue(label, "result[i - 1]");
                            host.prefix = label;
                            host.lastNotifyTime = System.currentTimeMillis();
                            NotificationManager notificationInstance =
                                    (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
                            host.buildAlarmNotification();
                            NotificationCompat.Builder notificationBuilder = host.alarmBuilder;
                            if (notificationBuilder == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("notificationBuilder");
                                throw null;
                            }
                            notificationInstance.notify(4242,
                                    notificationBuilder.build());
                        }
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
                // The loop goes through the whole reply without stopping early, so more than one
                // matching entry can refresh lastNotifyTime.
                return Unit.INSTANCE;
            }
        }
    }
}
