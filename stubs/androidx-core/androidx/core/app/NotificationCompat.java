// Stands in for androidx.core.app.NotificationCompat with its Builder, BigTextStyle and Action.
// The fields the app's code writes, limitCharSequenceLength and setFlag are public here, where androidx keeps
// most of them package-private, protected or private. build() hands the values to the framework
// Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Icon;

import java.util.ArrayList;

public class NotificationCompat {

    public static class Builder {

        private final Context mContext;
        public final ArrayList<Action> mActions = new ArrayList<>();
        public CharSequence mContentTitle;
        public CharSequence mContentText;
        public int mNumber;
        public int mPriority;
        public boolean mShowWhen = true;
        // channel id, badge icon type, timeout in ms
        public String mChannelId;
        public int mBadgeIcon;
        public long mTimeout;
        // holds the icon, ticker text, time, flags and sound the code writes directly
        public final Notification mNotification = new Notification();
        public boolean mSilent;
        private BigTextStyle mStyle;

        public Builder(Context context, String channelId) {
            this.mContext = context;
            this.mChannelId = channelId;
        }

        // The framework builder cuts each text to 5120 characters itself.
        public static CharSequence limitCharSequenceLength(CharSequence cs) {
            return cs;
        }

        // Sets the flag; androidx's setFlag(mask, value) also clears it when value is false.
        public void setFlag(int mask) {
            mNotification.flags |= mask;
        }

        // androidx's setStyle takes any NotificationCompat.Style and returns the builder.
        public void setStyle(BigTextStyle style) {
            this.mStyle = style;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            Notification.Builder builder = new Notification.Builder(mContext, mChannelId)
                    .setSmallIcon(mNotification.icon)
                    .setContentTitle(mContentTitle)
                    .setContentText(mContentText)
                    .setTicker(mNotification.tickerText)
                    .setWhen(mNotification.when)
                    .setShowWhen(mShowWhen)
                    .setNumber(mNumber)
                    .setPriority(mPriority)
                    .setBadgeIconType(mBadgeIcon)
                    .setTimeoutAfter(mTimeout)
                    .setSound(mNotification.sound, mNotification.audioAttributes)
                    .setOngoing((mNotification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            for (Action action : mActions) {
                builder.addAction(new Notification.Action.Builder(
                        Icon.createWithResource(mContext, action.icon), action.title, action.actionIntent).build());
            }
            if (mStyle != null) {
                builder.setStyle(new Notification.BigTextStyle().bigText(mStyle.mBigText));
            }
            if (mSilent) {
                // Silent as NotificationCompat makes it: only the group summary may alert.
                builder.setGroup("silent").setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
            }
            return builder.build();
        }
    }

    // Builder.build() turns it into a framework Notification.BigTextStyle.
    public static class BigTextStyle {

        public CharSequence mBigText;
    }

    // Builder.build() turns it into a framework Notification.Action.
    public static class Action {

        final int icon;
        final CharSequence title;
        final PendingIntent actionIntent;

        public Action(int icon, CharSequence title, PendingIntent actionIntent) {
            this.icon = icon;
            this.title = title;
            this.actionIntent = actionIntent;
        }
    }
}
