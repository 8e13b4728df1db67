/*
 * Routes clicks from the activity's dialogs to one action on the shared MainActivity, chosen by
 * the index given at construction. Some actions chain: index 2 builds a rating dialog whose
 * buttons are new listeners with indices 6 and 7, and index 6 in turn builds a feedback form or
 * shows a countdown toast. The click position argument is read only for indices 3 and 9, which use
 * it as a list position; every other branch ignores it. Indices 4 and 8 do the same thing, as do 5
 * and 10.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbevio.android.fenbevio.MainActivity;
import com.fenbevio.android.fenbevio.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick and never changes, so each dialog button needs its own
     * instance.
     */
    public final int index;
    public final MainActivity mainActivity;

    public DialogClickListener(MainActivity activity, int i) {
        this.index = i;
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity activity = this.mainActivity;
        switch (index) {
            // sharingLocation is cleared before syncLoadedState and before sharingActive copies
            // it, so both see false. The locate button is reset before the location service stops.
            case 1:
                // checkNotNullParameter throws if the captured activity is null, before any of its
                // state changes; every branch starts this way.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.sharingLocation = false;
                activity.syncLoadedState();
                activity.sharingActive.set(activity.sharingLocation);
                activity.alarmScheduled = false;
                activity.updateLocateButton(false);
                activity.stopLocationService();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Inflated with no parent, so the layout is attached only through setView below.
                View rateView = activity.getLayoutInflater().inflate(R.layout.dialog_rate, null);
                View rateHintView = rateView.findViewById(R.id.FeedbackHintText);
                Intrinsics.checkNotNullExpressionValue(rateHintView, "findViewById(...)");
                TextView rateHintText = (TextView) rateHintView;
                AlertDialog.Builder builder;
                int rateTextColorId;
                // darkMode picks the dialog style and the hint text colour together, so the two
                // always match.
                if (activity.darkMode) {
                    builder = new AlertDialog.Builder(activity, R.style.FeedbackDialogDark);
                    rateTextColorId = R.color.text_dark_mode;
                } else {
                    builder = new AlertDialog.Builder(activity, R.style.FeedbackDialogLight);
                    rateTextColorId = R.color.text_light_mode;
                }
                rateHintText.setTextColor(activity.getColor(rateTextColorId));
                rateHintText.setText(activity.feedbackText);
                builder.setView(rateView);
                builder.setTitle(activity.feedbackTitle);
                // The neutral button leads back into this class as index 6 (the feedback form),
                // the positive one as index 7 (the store page).
                builder.setNeutralButton(activity.feedbackNo, new DialogClickListener(activity, 6));
                builder.setPositiveButton(activity.feedbackYes, new DialogClickListener(activity, 7));
                builder.create().show();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                String[] strArr = activity.languageArray;
                if (strArr == null) {
                    // throwUninitializedPropertyAccessException always throws, so the throw null
                    // after it never runs; languageArray must be set before this dialog is used.
                    Intrinsics.throwUninitializedPropertyAccessException("languageArray");
                    throw null;
                }
                // i is the clicked position, so the dialog's items must line up with
                // languageArray; a position past its end throws ArrayIndexOutOfBoundsException.
                // The language is stored first, then applyLanguageStrings runs.
                activity.language = strArr[i];
                activity.applyLanguageStrings();
                dialogInterface.dismiss();
                return;
            case 4:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Opens the system screen where the exact-alarm permission is granted.
                activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
                return;
            case 6:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                long currentTimeMillis = System.currentTimeMillis();
                // With no preferences object lastTime stays 0, so sinceLastFeedback is the whole
                // current epoch time and the form is shown.
                SharedPreferences prefs = activity.preferences;
                long lastTime = 0L;
                if (prefs != null) {
                    lastTime = prefs.getLong("feedbackTime", 0L);
                }
                // The stored time is copied to lastFeedbackTime on every click, whichever way the
                // check below goes.
                activity.lastFeedbackTime = lastTime;
                long sinceLastFeedback = currentTimeMillis - lastTime;
                // feedback can be sent at most once every six hours
                if (sinceLastFeedback > 21600000L) {
                    View feedbackView = activity.getLayoutInflater().inflate(R.layout.dialog_feedback, null);
                    View feedbackHintView = feedbackView.findViewById(R.id.FeedbackHintText);
                    Intrinsics.checkNotNullExpressionValue(feedbackHintView, "findViewById(...)");
                    TextView feedbackHintText = (TextView) feedbackHintView;
                    View messageView = feedbackView.findViewById(R.id.FeedbackMessage);
                    Intrinsics.checkNotNullExpressionValue(messageView, "findViewById(...)");
                    final EditText editText = (EditText) messageView;
                    AlertDialog.Builder builder2;
                    int feedbackTextColorId;
                    if (activity.darkMode) {
                        builder2 = new AlertDialog.Builder(activity, R.style.ListDialogDark);
                        feedbackTextColorId = R.color.text_dark_mode;
                    } else {
                        builder2 = new AlertDialog.Builder(activity, R.style.ListDialogLight);
                        feedbackTextColorId = R.color.text_light_mode;
                    }
                    int textColor = activity.getColor(feedbackTextColorId);
                    feedbackHintText.setTextColor(textColor);
                    editText.setTextColor(textColor);
                    editText.setCursorVisible(true);
                    // Asks for sentence capitalisation, several lines and no suggestions.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                            | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    // Caps the message at 350 characters; longer input is cut off as it is typed
                    // or pasted.
                    editText.setFilters(new InputFilter.LengthFilter[] { new InputFilter.LengthFilter(350) });
                    feedbackHintText.setText(activity.feedbackHint);
                    editText.requestFocus();
                    builder2.setView(feedbackView);
                    builder2.setTitle(activity.feedbackTitle);
                    // The cancel button does nothing itself, because the dialog closes on any
                    // button click. Sending is handled by DialogButtonClickListener.
                    builder2.setNeutralButton(activity.favouritesCancel, new DismissClickListener());
                    // The send listener gets the EditText itself, so it reads the message when
                    // Send is pressed, not now.
                    builder2.setPositiveButton(activity.feedbackSend, new DialogButtonClickListener(editText, activity));
                    builder2.setIcon(R.drawable.dialog_icon);
                    final AlertDialog dialog = builder2.create();
                    dialog.show();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // Runs after show, on the created window: clearing these flags lets the
                        // EditText take focus and the soft keyboard, and the next step asks for
                        // the keyboard to stay open.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    }
                    Window window2 = dialog.getWindow();
                    if (window2 != null) {
                        window2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                } else {
                    // remainingMs is the milliseconds left until the six-hour limit. If feedback was
                    // sent four hours ago, remainingMs = 21,600,000 − 14,400,000 = 7,200,000, so
                    // hours = 2.0. Hours are shown if positive, then minutes, then seconds.
                    double remainingMs = 21600000L - currentTimeMillis + lastTime;
                    // Each unit is rounded with roundToInt, which rounds halves up: 30 minutes
                    // left gives hours 0.5, shown as 1 h; 25 minutes gives 0.42 h, so 25 min; 20
                    // seconds gives 0 min, so 20 sec. At exactly six hours since the last send the
                    // limit is not passed and 0 sec is shown; if lastTime is one hour ahead of the
                    // clock, remainingMs is seven hours and 7 h is shown.
                    double hours = remainingMs / 3600000;
                    String str;
                    if (MathKt.roundToInt(hours) > 0) {
                        str = MathKt.roundToInt(hours) + " h";
                    } else {
                        double minutes = remainingMs / 60000;
                        if (MathKt.roundToInt(minutes) <= 0) {
                            str = MathKt.roundToInt(remainingMs / 1000) + " sec";
                        } else {
                            str = MathKt.roundToInt(minutes) + " min";
                        }
                    }
                    Toast.makeText(activity, "T minus " + str, Toast.LENGTH_LONG).show();
                }
                return;
            case 7:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // setPackage limits the view intent to that one store app instead of letting the
                // system choose a handler.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.fenbevio.android.fenbevio"));
                intent.setPackage("com.android.vending");
                activity.startActivity(intent);
                return;
            case 8:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
                return;
            case 9:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The picked position is stored first, then this list dialog is dismissed and the
                // minutes dialog opens with empty initial text.
                activity.notificationIndex = i;
                dialogInterface.dismiss();
                activity.showNotificationMinutesDialog("");
                View dummyFocus = activity.findViewById(R.id.textViewDummyFocus);
                Intrinsics.checkNotNullExpressionValue(dummyFocus, "findViewById(...)");
                // Focus then moves to the textViewDummyFocus view, taking it away from whichever
                // field held it.
                dummyFocus.requestFocus();
                return;
            case 10:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(Settings.ACTION_ALL_APPS_NOTIFICATION_SETTINGS));
                return;
            case 5:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Same as index 10: the system notification settings for all apps.
                activity.startActivity(new Intent(Settings.ACTION_ALL_APPS_NOTIFICATION_SETTINGS));
                return;
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Index 0 only asks the activity to request its permissions.
                activity.requestAppPermissions();
                return;
            // Any index without a case, including negatives, clears the notification and alarm
            // state and resets notifiedDeparture, the cached route flag and lastActionTime.
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The flags are cleared before the cancel calls and updateNotificationView run;
                // idleFlag ends true.
                activity.notificationSetInMode1 = false;
                activity.alarmActive = false;
                activity.cancelNotification();
                activity.cancelAlarm();
                activity.updateNotificationView();
                activity.notifiedDeparture = "";
                activity.hasCachedRoute = false;
                activity.lastActionTime = 0L;
                activity.idleFlag = true;
                return;
        }
    }
}
