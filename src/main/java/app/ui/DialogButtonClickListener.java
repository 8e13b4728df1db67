/*
 * Handles the button click of two dialogs hosted by MainActivity, with the dialog chosen by kind.
 * The two-argument constructors set kind 0 or 1 and take their arguments in swapped order. Kind 0
 * sends the typed feedback as a Volley GET request, using the activity's retry settings, and
 * records the send time in preferences. Any other kind parses the typed minutes and applies them
 * to the notification view. It then resets the activity's departure and route state so the list is
 * rebuilt, or, when the text is not a number, cancels the notification and alarm.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbevio.android.fenbevio.MainActivity;

import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the feedback dialog (kind 0) and the notification minutes dialog (other kinds).
 */
public final class DialogButtonClickListener
        implements DialogInterface.OnClickListener {

    /**
     * Only the constructors set this, so onClick takes the feedback branch for 0 and the minutes
     * branch for every other value.
     */
    public final int kind;
    public final EditText input;
    public final MainActivity mainActivity;

    public DialogButtonClickListener(EditText feedbackMessage, MainActivity mainActivity) {
        this.kind = 0;
        this.input = feedbackMessage;
        this.mainActivity = mainActivity;
    }

    public DialogButtonClickListener(MainActivity mainActivity, EditText editText) {
        this.kind = 1;
        this.mainActivity = mainActivity;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final EditText input = this.input;
        final MainActivity mainActivity = this.mainActivity;
        switch (kind) {
            case 0: {
                String message = input.getText().toString();
                // Empty input returns at once, so nothing is sent and feedbackTime is not touched.
                // Text of only spaces still has a length and is sent.
                if (!(message.length() > 0)) return;

                // Uri.encode percent-encodes the message so spaces and & cannot break the query;
                // for example "hi there" is appended after &fbk= as hi%20there.
                String feedbackUrl = mainActivity.serverUrl + mainActivity.apiQuery
                        + mainActivity.apiToken + "&fbk=" + Uri.encode(message);
                // Both listeners discard what they receive, so the outcome of the request is never
                // checked.
                ServiceCallbacks feedbackResponseListener = new ServiceCallbacks(0);
                ServiceCallbacks feedbackErrorListener = new ServiceCallbacks(1);

                StringRequest request = new StringRequest(feedbackUrl,
                        feedbackResponseListener,
                        feedbackErrorListener);
                // timeoutSeconds is converted to milliseconds; 10 seconds gives 10000 ms.
                int feedbackTimeoutMs = 1000 * mainActivity.timeoutSeconds;
                int feedbackMaxRetries = mainActivity.maxRetries;
                float feedbackBackoff = mainActivity.backoffMultiplier;

                // Arguments go in the order timeout, retry count, then backoff.
                DefaultRetryPolicy feedbackRetryPolicy = new DefaultRetryPolicy(
                        feedbackTimeoutMs,
                        feedbackMaxRetries,
                        feedbackBackoff);
                request.setRetryPolicy(feedbackRetryPolicy);
                RequestQueue queueServer = mainActivity.queueServer;
                // A null queue is reported through Kotlin's Intrinsics, which throws
                // UninitializedPropertyAccessException naming the property; throw null only ends
                // the path for the compiler.
                if (queueServer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("queueServer");
                    throw null;
                }

                queueServer.add(request);

                // The time is recorded when the request is queued, not when the server answers,
                // and apply persists it asynchronously.
                mainActivity.feedbackTime = System.currentTimeMillis();
                SharedPreferences sp = mainActivity.preferences;
                // Each step is null-checked, so a missing preferences object only skips
                // persisting; the in-memory feedbackTime is still set.
                if (sp != null) {
                    SharedPreferences.Editor spe = sp.edit();
                    if (spe != null) {
                        spe = spe.putLong("feedbackTime", mainActivity.feedbackTime);
                        if (spe != null) {
                            spe.apply();
                        }
                    }
                }
                return;
            }
            default: {
                int minuteValue;
                try {
                    // The parsed value is stored in notificationMinutes before the range check.
                    // Text that is not an integer, including empty text, throws
                    // NumberFormatException and goes to the catch branch.
                    minuteValue = mainActivity.notificationMinutes = Integer.parseInt(input.getText().toString());
                    // Values up to maxNotificationMinutes are applied; with a maximum of 60, input
                    // 15 shows "15 " plus the suffix and sets notification to "15".
                    if (minuteValue <= mainActivity.maxNotificationMinutes) {
                        String notificationTimeString = mainActivity.notificationMinutes + " " + mainActivity.notificationSuffix;
                        TextView minuteView = mainActivity.autoTextViewNotification;
                        if (minuteView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                            throw null;
                        }
                        minuteView.setText(notificationTimeString);
                        mainActivity.notification = String.valueOf(mainActivity.notificationMinutes);
                        mainActivity.alarmActive = true;
                        mainActivity.updateNotificationView();

                        // The same four resets run in the catch branch, so both a new value and a
                        // cleared one drop the remembered departure and route.
                        mainActivity.notifiedDeparture = "";
                        mainActivity.hasCachedRoute = false;
                        mainActivity.lastActionTime = 0;
                        mainActivity.idleFlag = true;

                        if (mainActivity.listView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("listView");
                            throw null;
                        }
                        // The list's instance state is saved before populateList(true) rebuilds
                        // the list.
                        mainActivity.listState = mainActivity.listView.onSaveInstanceState();
                        mainActivity.populateList(true);
                        mainActivity.pollRequested = true;
                        return;
                    }

                    // Values above the maximum reopen the dialog prefilled with the maximum and
                    // show and store the maximum instead; 200 with a maximum of 60 shows 60. This
                    // path sets neither alarmActive nor rebuilds the list.
                    mainActivity.showNotificationMinutesDialog(String.valueOf(mainActivity.maxNotificationMinutes));
                    TextView minuteView = mainActivity.autoTextViewNotification;
                    if (minuteView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("autoTextViewNotification");
                        throw null;
                    }

                    minuteView.setText(String.valueOf(mainActivity.maxNotificationMinutes));
                    mainActivity.notification = String.valueOf(mainActivity.maxNotificationMinutes);

                } catch (NumberFormatException e) {
                    // No minutes -> no notification
                    mainActivity.notificationSetInMode1 = false;
                    mainActivity.alarmActive = false;
                    mainActivity.cancelNotification();
                    mainActivity.cancelAlarm();
                    mainActivity.updateNotificationView();

                    mainActivity.notifiedDeparture = "";
                    mainActivity.hasCachedRoute = false;
                    mainActivity.lastActionTime = 0;
                    mainActivity.idleFlag = true;
                }
                return;
            }
        }
    }

}
