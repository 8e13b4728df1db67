/*
 * Loops until activityAlive is false. On each pass where the conditions hold, it builds a request
 * URL from the activity's country, city, line, lock flag and direction and adds the request to the
 * shared Volley queue. Responses go to JsonResponseHandler and errors to CommandResponseHandler,
 * and both feed one ListDataHandler built for that request. After queuing, it sleeps in 100 ms
 * steps until the refresh interval passes, a refresh is requested or the polling conditions stop
 * holding. isPolling, pollTimer and pollLimit are Ref boxes shared with the creator, so the
 * polling state and the wait progress can be read outside this thread.
 */
package app.ui;

import android.app.Activity;

import app.util.StringUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.fenbevio.android.fenbevio.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

/**
 * A runnable that periodically polls timetable data from the network.
 */
public final class StatusPollTask implements Runnable {

    public final MainActivity activity;
    /**
     * Set true on each pass that queues a request, and false while the conditions are not met.
     */
    public final Ref.BooleanRef isPolling;
    /**
     * Milliseconds waited so far in the current interval, counted in 100 ms steps.
     */
    public final Ref.LongRef pollTimer;
    /**
     * Total wait in milliseconds for the current interval.
     */
    public final Ref.LongRef pollLimit;
    /**
     * Pause in milliseconds between checks while cityPrompted is false.
     */
    public final long sleepInterval;
    public final Activity hostActivity;
    /**
     * Passed unchanged to each ListDataHandler.
     */
    public final int offset;

    public StatusPollTask(MainActivity activity, Ref.BooleanRef isPolling, Ref.LongRef pollTimer, Ref.LongRef pollLimit, long sleepInterval, Activity hostActivity, int offset) {
        this.activity = activity;
        this.isPolling = isPolling;
        this.pollTimer = pollTimer;
        this.pollLimit = pollLimit;
        this.sleepInterval = sleepInterval;
        this.hostActivity = hostActivity;
        this.offset = offset;
    }

    @Override
    public final void run() {
        try {
            MainActivity activity = this.activity;
            Intrinsics.checkNotNullParameter(activity, "this$0");
            Ref.BooleanRef isPolling = this.isPolling;
            Intrinsics.checkNotNullParameter(isPolling, "$running");
            Ref.LongRef pollTimer = this.pollTimer;
            Intrinsics.checkNotNullParameter(pollTimer, "$currentSleepTime");
            Ref.LongRef pollLimit = this.pollLimit;
            Intrinsics.checkNotNullParameter(pollLimit, "$sleepTime");
            Activity hostActivity = this.hostActivity;
            Intrinsics.checkNotNullParameter(hostActivity, "$activity");
            // activityAlive is checked only at the top of a pass, so the loop can end a full
            // refresh wait after it turns false.
            while (activity.activityAlive.get()) {
                if (activity.cityPrompted) {
                    int displayMode = activity.displayMode;
                    // Polling needs mode 1, or mode 0 with polling both enabled and allowed, plus
                    // a ready configuration and a filled country, city and line. Departure and
                    // destination are not required.
                    if ((displayMode == 1 || displayMode == 0 && activity.pollingEnabled && activity.pollingAllowed) && activity.configurationReady && activity.countryFilled && activity.cityFilled && activity.lineFilled) {
                        isPolling.element = true;
                        ListDataHandler handler = new ListDataHandler(offset, activity, hostActivity);

                        // The lock parameter mirrors lockEnabled as "y" or "n".
                        String lock = activity.lockEnabled ? "y" : "n";
                        String direction = String.valueOf(activity.direction);
                        // The ctr, cty and lne pairs take the raw field values, with no URL
                        // encoding.
                        StringBuilder builder = new StringBuilder();
                        builder.append(activity.serverUrl);
                        builder.append(activity.apiQuery);
                        builder.append(activity.apiToken);
                        builder.append("&ctr=");
                        builder.append(activity.country);
                        builder.append("&cty=");
                        builder.append(activity.city);
                        builder.append("&lne=");
                        StringUtils.appendAll(builder, activity.line, "&lck=", lock, "&dir=");
                        String url = builder.append(direction).toString();

                        // Network and callback setup
                        JsonResponseHandler responseListener = new JsonResponseHandler(activity, Charsets.ISO_8859_1, Charsets.UTF_8, handler, 2);
                        CommandResponseHandler errorListener = new CommandResponseHandler(handler, activity, 0);
                        StringRequest request = new StringRequest(url, responseListener, errorListener);
                        // For example, timeoutSeconds 10 gives a 10000 ms Volley timeout for the
                        // first attempt.
                        int timeoutMs = activity.timeoutSeconds * 1000;
                        int maxRetries = activity.maxRetries;
                        float backoffMultiplier = activity.backoffMultiplier;
                        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier));
                        RequestQueue queueServer = activity.queueServer;
                        if (queueServer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("queueServer");
                            throw null;
                        }
                        queueServer.add(request);

                        // Wait for the next poll, ending early when a refresh is requested
                        pollTimer.element = 0L;
                        pollLimit.element = activity.refreshIntervalSeconds * 1000L;
                        int currentMode;
                        do {
                            Thread.sleep(100L);
                            if (activity.pollRequested) {
                                // After a refresh request it waits 10 ms more, clears the flag and
                                // breaks, so the next pass queues a new request at once.
                                Thread.sleep(10L);
                                activity.pollRequested = false;
                                break;
                            }
                            long elapsed = pollTimer.element += 100L;
                            // The wait ends once the elapsed time reaches the limit.
                            if (pollLimit.element - elapsed <= 0L) {
                                break;
                            }
                            // If the polling conditions fail during the wait, the wait ends early
                            // and the outer pass rechecks them, setting isPolling false.
                            currentMode = activity.displayMode;
                        } while ((currentMode == 1 || currentMode == 0 && activity.pollingEnabled && activity.pollingAllowed) && activity.configurationReady && activity.countryFilled && activity.cityFilled && activity.lineFilled);
                        continue;
                    }
                    // The conditions are not met, so they are checked again after 100 ms.
                    isPolling.element = false;
                    Thread.sleep(100L);
                    continue;
                }
                // Until the city prompt has happened, checks run every sleepInterval ms.
                isPolling.element = false;
                Thread.sleep(sleepInterval);
            }
        } catch (InterruptedException e) {
            // An interrupt during any sleep ends polling for good.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast lets the throwable leave as it is, so the declared RuntimeException
        // is never returned; callers write throw sneakyThrow(e) only to satisfy flow analysis.
        throw (T) throwable;
    }
}
