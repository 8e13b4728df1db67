// Stands in for androidx.core.app.NotificationCompat.Action, under the name the app's code uses for it.
// o_2.a() turns it into a framework Notification.Action.
package B;

import android.app.PendingIntent;

public class i_2 {

    final int icon;
    final CharSequence title;
    final PendingIntent actionIntent;

    public i_2(int icon, CharSequence title, PendingIntent actionIntent) {
        this.icon = icon;
        this.title = title;
        this.actionIntent = actionIntent;
    }
}
