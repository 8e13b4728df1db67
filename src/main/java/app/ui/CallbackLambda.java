package app.ui;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import androidx.work.JobListenableFuture;
import kotlin.Unit;

import java.util.concurrent.CancellationException;

/**
 * Callback whose behaviour depends on kind: 0 starts location tracking, and any other kind settles
 * the job's underlying future from an error argument.
 */
public final class CallbackLambda extends Lambda implements Function1 {

    public final int kind;
    public final Object target;

    public CallbackLambda(Object target, int kind) {
        super(1);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object p0) {
        Unit unit;
        switch (this.kind) {
            // The argument is ignored. Nothing happens until the holder's callback has been set.
            case 0:
                TrackingCallbackHolder callbackHolder = (TrackingCallbackHolder) this.target;
                ActivityHolder callback = (ActivityHolder) callbackHolder.callback;
                if (callback != null) {
                    callback.activity.startLocationTracking();
                }

                unit = Unit.INSTANCE;
                break;
            default:
                JobListenableFuture holder = (JobListenableFuture) this.target;
                Throwable error = (Throwable) p0;
                // A null error means success, so the underlying future must already be done.
                // Otherwise IllegalArgumentException is thrown.
                if (error == null) {
                    if (!holder.underlying.isDone()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                } else if (error instanceof CancellationException) {
                    // Cancellation is forwarded as cancel(true), which may interrupt the running
                    // task.
                    holder.underlying.cancel(true);
                } else {
                    // Other errors pass their cause to setException when there is one, and the
                    // error itself otherwise.
                    Throwable cause = error.getCause();
                    holder.underlying.setException(cause != null ? cause : error);
                }

                unit = Unit.INSTANCE;
        }

        return unit;
    }
}
