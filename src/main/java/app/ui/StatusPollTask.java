package app.ui;

import com.fenbevio.android.fenbevio.MainActivity;

import java.nio.charset.Charset;

import H2.d;

/**
 * A runnable that periodically polls timetable data from the network.
 */
public final class StatusPollTask implements java.lang.Runnable {

    public final MainActivity activity;
    public final H2.g isPolling;
    public final H2.i_2 pollTimer;
    public final H2.i_2 pollLimit;
    public final long sleepInterval;
    public final f.f_2 hostActivity;
    public final int port;

    public StatusPollTask(MainActivity activity, H2.g isPolling, H2.i_2 pollTimer, H2.i_2 pollLimit, long sleepInterval, f.f_2 hostActivity, int port) {
        this.activity = activity;
        this.isPolling = isPolling;
        this.pollTimer = pollTimer;
        this.pollLimit = pollLimit;
        this.sleepInterval = sleepInterval;
        this.hostActivity = hostActivity;
        this.port = port;
    }

    @Override
    public final void run() {
        try {
            int requestCode = MainActivity.REQUEST_CODE;
            MainActivity activity = this.activity;
            d.e(activity, "this$0");
            H2.g isPolling = this.isPolling;
            d.e(isPolling, "$running");
            H2.i_2 pollTimer = this.pollTimer;
            d.e(pollTimer, "$currentSleepTime");
            H2.i_2 pollLimit = this.pollLimit;
            d.e(pollLimit, "$sleepTime");
            f.f_2 hostActivity = this.hostActivity;
            d.e(hostActivity, "$activity");
            // Runs until the activity is no longer alive. Before the city prompt it sleeps
            // sleepInterval per pass. After the prompt, unmet poll conditions are rechecked every
            // 100 ms.
            while (activity.activityAlive.get()) {
                if (activity.cityPrompted) {
                    int displayMode = activity.displayMode;
                    // && binds tighter than ||, so mode 1 always qualifies, while mode 0 needs
                    // both polling flags. Configuration, country, city and line must hold in
                    // either case.
                    if ((displayMode == 1 || displayMode == 0 && activity.pollingEnabled && activity.pollingAllowed) && activity.configurationReady && activity.countryFilled && activity.cityFilled && activity.lineFilled) {
                        isPolling.f = true;
                        PollResultHandler handler = new PollResultHandler(port, activity, hostActivity);

                        Charset charsetA = O2.a_2.a;
                        Charset charsetB = O2.a_2.b;
                        // The lock parameter mirrors fieldsChanged as "y" or "n".
                        String lock = activity.fieldsChanged ? "y" : "n";
                        String direction = String.valueOf(activity.direction);
                        StringBuilder builder = new StringBuilder();
                        builder.append(activity.serverAddress);
                        builder.append(activity.apiQuery);
                        builder.append(activity.apiToken);
                        builder.append("&ctr=");
                        builder.append(activity.country);
                        builder.append("&cty=");
                        builder.append(activity.city);
                        builder.append("&lne=");
                        c0.a_2.u(builder, activity.line, "&lck=", lock, "&dir=");
                        String url = builder.append(direction).toString();

                        // Network and callback setup
                        ResponseDecoder responseListener = new ResponseDecoder(activity, charsetB, charsetA, handler, 2);
                        RequestErrorListener errorListener = new RequestErrorListener(handler, activity, 0);
                        P0.h_2 request = new P0.h_2(url, responseListener, errorListener);
                        int timeoutMs = activity.timeoutSeconds * 1000;
                        int maxRetries = activity.maxRetries;
                        float backoffMultiplier = activity.backoffMultiplier;
                        request.p = new O0.e_2(backoffMultiplier, timeoutMs, maxRetries);
                        O0.l_2 queueServer = activity.requestQueue;
                        if (queueServer == null) {
                            d.g("queueServer");
                            throw null;
                        }
                        queueServer.a(request);

                        // Wait for the next poll, ending early when a refresh is requested
                        pollTimer.f = 0L;
                        pollLimit.f = activity.refreshIntervalSeconds * 1000L;
                        int currentMode;
                        do {
                            Thread.sleep(100L);
                            if (activity.isListReady) {
                                Thread.sleep(10L);
                                // Resetting the flag means one favourite selection triggers only
                                // one early poll.
                                activity.isListReady = false;
                                break;
                            }
                            // Elapsed time counts only the 100 ms ticks, not the extra 10 ms sleep
                            // or the time spent sending the request.
                            long elapsed = pollTimer.f += 100L;
                            if (pollLimit.f - elapsed <= 0L) {
                                break;
                            }
                            currentMode = activity.displayMode;
                        } while ((currentMode == 1 || currentMode == 0 && activity.pollingEnabled && activity.pollingAllowed) && activity.configurationReady && activity.countryFilled && activity.cityFilled && activity.lineFilled);
                        continue;
                    }
                    isPolling.f = false;
                    Thread.sleep(100L);
                    continue;
                }
                isPolling.f = false;
                Thread.sleep(sleepInterval);
            }
        } catch (InterruptedException e) {
            // run cannot declare InterruptedException, so it is rethrown unchecked.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
