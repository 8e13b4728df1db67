package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbevio.android.fenbevio.MainActivity;
import com.fenbevio.android.fenbevio.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

/**
 * One listener class serves many dialog buttons. index selects the action, and the click position
 * i is only used by cases 3 and 9.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final MainActivity mainActivity;

    public DialogClickListener(MainActivity activity, int i) {
        this.index = i;
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity activity = this.mainActivity;
        int i3 = this.index;
        int i4 = MainActivity.REQUEST_CODE;
        switch (i3) {
            // loadingActive is cleared before syncLoadedState and before loadingStations copies
            // it, so both see false. The locate button is reset before the location service stops.
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.loadingActive = false;
                activity.syncLoadedState();
                activity.loadingStations.set(activity.loadingActive);
                activity.alarmScheduled = false;
                activity.updateLocateButton(false);
                activity.stopLocationService();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View inflate = activity.getLayoutInflater().inflate(2131492919, null);
                View findViewById = inflate.findViewById(R.id.FeedbackHintText);
                Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(...)");
                TextView textView = (TextView) findViewById;
                AlertDialog.Builder builder;
                int i2;
                if (activity.darkMode) {
                    builder = new AlertDialog.Builder(activity, 2131821054);
                    i2 = 2131099725;
                } else {
                    builder = new AlertDialog.Builder(activity, 2131821055);
                    i2 = 2131099803;
                }
                textView.setTextColor(activity.getColor(i2));
                textView.setText(activity.feedbackHandler);
                builder.setView(inflate);
                builder.setTitle(activity.feedbackTitle);
                // The neutral button leads to the feedback message dialog (case 6). The positive
                // button opens the store page (case 7).
                builder.setNeutralButton(activity.feedbackHandlerNo, new DialogClickListener(activity, 6));
                builder.setPositiveButton(activity.feedbackHandlerYes, new DialogClickListener(activity, 7));
                builder.create().show();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String[] strArr = activity.languageArray;
                if (strArr == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("languageArray");
                    throw null;
                }
                // i is the chosen list position and must be a valid index into languageArray.
                activity.language = strArr[i];
                activity.applyLanguageStrings();
                dialogInterface.dismiss();
                return;
            // Cases 4 and 8 open the same exact-alarm settings screen, and cases 5 and 10 open the
            // same notification settings screen.
            case 4:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM"));
                return;
            case 6:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                long currentTimeMillis = System.currentTimeMillis();
                SharedPreferences prefs = activity.preferences;
                String key = "feedbackTime";
                long lastTime = 0L;
                // Without preferences, or with no stored feedbackTime, lastTime is 0. The elapsed
                // time is then far over six hours, so the dialog is shown. This case reads
                // feedbackTime but never writes it.
                if (prefs != null) {
                    lastTime = prefs.getLong(key, 0L);
                }
                activity.lastFeedbackTime = lastTime;
                long systemCurrentTime = currentTimeMillis - lastTime;
                // feedback can be sent at most once every six hours
                if (systemCurrentTime > 21600000L) {
                    View inflate2 = activity.getLayoutInflater().inflate(2131492920, null);
                    View findViewById2 = inflate2.findViewById(R.id.FeedbackHintText);
                    Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(...)");
                    TextView textView2 = (TextView) findViewById2;
                    View findViewById3 = inflate2.findViewById(R.id.FeedbackMessage);
                    Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(...)");
                    final EditText editText = (EditText) findViewById3;
                    AlertDialog.Builder builder2;
                    if (activity.darkMode) {
                        builder2 = new AlertDialog.Builder(activity, 2131821057);
                        i3 = 2131099725;
                    } else {
                        builder2 = new AlertDialog.Builder(activity, 2131821056);
                        i3 = 2131099803;
                    }
                    int resolve = activity.getColor(i3);
                    textView2.setTextColor(resolve);
                    editText.setTextColor(resolve);
                    editText.setCursorVisible(true);
                    editText.setInputType(671745);
                    // Feedback text is limited to 350 characters.
                    final InputFilter[] filterArr = new InputFilter.LengthFilter[] { new InputFilter.LengthFilter(350) };
                    editText.setFilters(filterArr);
                    textView2.setText(activity.feedbackNasty);
                    editText.requestFocus();
                    builder2.setView(inflate2);
                    builder2.setTitle(activity.feedbackTitle);
                    // The cancel button does nothing itself, because the dialog closes on any
                    // button click. Sending is handled by DialogButtonClickListener.
                    builder2.setNeutralButton(activity.favouritesCancel, new DismissClickListener());
                    builder2.setPositiveButton(activity.feedbackNastySend, new DialogButtonClickListener(editText, activity));
                    builder2.setIcon(2131230984);
                    final AlertDialog dialog = builder2.create();
                    dialog.show();
                    // The window is adjusted after show(), since getWindow() is used only once the
                    // dialog has been created and shown.
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.clearFlags(131080);
                    }
                    Window window2 = dialog.getWindow();
                    if (window2 != null) {
                        window2.setSoftInputMode(5);
                    }
                } else {
                    // d is the milliseconds left until the six-hour limit. If feedback was sent
                    // four hours ago, d = 21,600,000 − 14,400,000 = 7,200,000, so d3 = 2.0 hours.
                    // Hours are shown if positive, then minutes, then seconds.
                    double d = 21600000L - currentTimeMillis + lastTime;
                    double d2 = 3600000;
                    double d3 = d / d2;
                    String str;
                    if (MathKt.roundToInt(d3) > 0) {
                        StringBuilder hoursText = new StringBuilder();
                        hoursText.append(MathKt.roundToInt(d3)).append(" h");
                        str = hoursText.toString();
                    } else {
                        double d4 = d / 60000;
                        if (MathKt.roundToInt(d4) <= 0) {
                            str = MathKt.roundToInt(d / 1000) + " sec";
                        } else {
                            StringBuilder minutesText = new StringBuilder();
                            minutesText.append(MathKt.roundToInt(d4)).append(" min");
                            str = minutesText.toString();
                        }
                    }
                    Toast.makeText(activity, "T minus " + str, 1).show();
                }
                return;
            case 7:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The intent is limited to the com.android.vending package. startActivity throws
                // ActivityNotFoundException if no activity in that package handles it.
                Intent intent2 = new Intent("android.intent.action.VIEW");
                intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.fenbevio.android.fenbevio"));
                intent2.setPackage("com.android.vending");
                activity.startActivity(intent2);
                return;
            case 8:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM"));
                return;
            case 9:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The chosen position is stored before the minutes dialog opens, and focus then
                // moves to the dummy view.
                activity.notificationIndex = i;
                dialogInterface.dismiss();
                activity.showNotificationMinutesDialog("");
                View findViewById4 = activity.findViewById(R.id.textViewDummyFocus);
                Intrinsics.checkNotNullExpressionValue(findViewById4, "findViewById(...)");
                findViewById4.requestFocus();
                return;
            case 10:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent("android.settings.ALL_APPS_NOTIFICATION_SETTINGS"));
                return;
            case 5:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent("android.settings.ALL_APPS_NOTIFICATION_SETTINGS"));
                return;
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.requestAppPermissions();
                return;
            // Any index without a case, including negatives, clears the notification and alarm
            // state and resets filterText, the cached route flag and lastActionTime.
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.notificationSetInMode1 = false;
                activity.alarmActive = false;
                activity.cancelNotification();
                activity.cancelAlarm();
                activity.updateNotificationView();
                activity.filterText = "";
                activity.hasCachedRoute = false;
                activity.lastActionTime = 0L;
                activity.idleFlag = true;
                return;
        }
    }
}
