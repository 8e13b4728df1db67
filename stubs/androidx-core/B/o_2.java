// Stands in for androidx.core.app.NotificationCompat.Builder, under the names the app's code uses for it.
// The fields hold the values the code sets; a() hands them to the framework Notification.Builder.
package B;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Icon;

import java.util.ArrayList;

public class o_2 {

    private final Context context;
    // actions
    public final ArrayList<i_2> b = new ArrayList<>();
    // content title and content text
    public CharSequence e;
    public CharSequence f;
    // number, priority, show-when
    public int i;
    public int j;
    public boolean k = true;
    // channel id, badge icon type, timeout in ms
    public String o;
    public int p;
    public long q;
    // holds the icon, ticker text, time, flags and sound the code writes directly
    public final Notification s = new Notification();
    // silent
    public boolean t;
    private m_2 style;

    public o_2(Context context, String channelId) {
        this.context = context;
        this.o = channelId;
    }

    // limitCharSequenceLength: the framework builder cuts each text to 5120 characters itself
    public static CharSequence b(CharSequence cs) {
        return cs;
    }

    // setFlag(mask, true)
    public void c(int mask) {
        s.flags |= mask;
    }

    // setStyle
    public void e(m_2 style) {
        this.style = style;
    }

    // build
    @SuppressWarnings("deprecation")
    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context, o)
                .setSmallIcon(s.icon)
                .setContentTitle(e)
                .setContentText(f)
                .setTicker(s.tickerText)
                .setWhen(s.when)
                .setShowWhen(k)
                .setNumber(i)
                .setPriority(j)
                .setBadgeIconType(p)
                .setTimeoutAfter(q)
                .setSound(s.sound, s.audioAttributes)
                .setOngoing((s.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        for (i_2 action : b) {
            builder.addAction(new Notification.Action.Builder(
                    Icon.createWithResource(context, action.icon), action.title, action.actionIntent).build());
        }
        if (style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.b));
        }
        if (t) {
            // Silent as NotificationCompat makes it: only the group summary may alert.
            builder.setGroup("silent").setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
        }
        return builder.build();
    }
}
