/*
 * Continues the activity's setup when a dialog closes, and mode chooses which step runs. In mode
 * 0, if the configuration is ready, it queues a Volley request built from the activity's server
 * fields. Then, if the intro is shown, it asks for a city: several cities open a list dialog whose
 * own dismissal comes back into this class in mode 1, and a single city is filled in at once. Any
 * other mode marks the activity dirty and loads lines. All state it reads and writes lives on the
 * shared MainActivity.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.fenbevio.android.fenbevio.MainActivity;
import com.fenbevio.android.fenbevio.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * 0 runs the request and city-prompt path; every other value only reloads lines.
     */
    public final int mode;
    public final MainActivity activity;

    public DialogDismissListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity activity = this.activity;

        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (activity.configurationReady) {
                    // The parts are joined as they are, and none of them is URL-encoded here.
                    String url = activity.serverUrl + activity.apiQuery + activity.apiToken + "&lng=" + activity.language;
                    // Two ServiceCallbacks instances, told apart only by their mode, act as the
                    // success and the error listener.
                    ServiceCallbacks listener = new ServiceCallbacks(0);
                    ServiceCallbacks errorListener = new ServiceCallbacks(1);

                    StringRequest request = new StringRequest(url, listener, errorListener);

                    // Seconds become milliseconds for DefaultRetryPolicy, so 10 s gives 10000 ms.
                    // Volley retries up to maxRetries times and grows the timeout by
                    // backoffMultiplier on each retry.
                    int timeoutMs = activity.timeoutSeconds * 1000;
                    int maxRetries = activity.maxRetries;
                    float backoffMultiplier = activity.backoffMultiplier;
                    request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier));
                    RequestQueue queueServer = activity.queueServer;
                    // A null queue means the late-initialised property was never set, so the
                    // Kotlin helper throws and the throw null after it is never reached.
                    if (queueServer != null) {
                        queueServer.add(request);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("queueServer");
                        throw null;
                    }
                }
                // The city prompt does not wait for the queued request; Volley runs that request
                // asynchronously.
                if (activity.showIntro) {
                    activity.fetchCities();
                    ArrayList<String> list = activity.cities;
                    if (list.size() > 1) {
                        // The dialog style follows darkMode.
                        AlertDialog.Builder alertDialogBuilder = activity.darkMode ? new AlertDialog.Builder(activity, R.style.ListDialogDark) : new AlertDialog.Builder(activity, R.style.ListDialogLight);
                        alertDialogBuilder.setTitle(activity.cityPrompt);
                        // The same array goes to SelectionDialogListener, so a clicked position
                        // indexes the item the user saw.
                        String[] items = list.toArray(new String[0]);
                        alertDialogBuilder.setItems(items, new SelectionDialogListener(activity, items, 1));
                        Dialog dialog = alertDialogBuilder.create();
                        Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
                        dialog.show();
                        // The listener is attached after show(). Its mode 1 reaches the default
                        // branch, which reloads lines whether or not a city was picked.
                        dialog.setOnDismissListener(new DialogDismissListener(activity, 1));
                    } else if (list.size() == 1) {
                        TextView autoTextViewCity = activity.autoTextViewCity;
                        if (autoTextViewCity != null) {
                            autoTextViewCity.setText(list.get(0));
                            // isDirty is set before fetchLines, as in the default branch.
                            activity.isDirty = true;
                            activity.fetchLines();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("autoTextViewCity");
                        throw null;
                    }
                }
                return;
            }
            default: {
                // Reached when the city list dialog closes (mode 1), or for any other mode value.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.isDirty = true;
                activity.fetchLines();
            }
        }
    }
}
