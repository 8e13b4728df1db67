// Stands in for androidx.core.app.NotificationCompat.BigTextStyle, under the name the app's code uses for it.
// o_2.a() turns it into a framework Notification.BigTextStyle.
package B;

public class m_2 {

    // big text
    public CharSequence b;
}
