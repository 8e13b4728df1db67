/*
 * Runs CallbackLambda kind 1 on a JobListenableFuture, calling invoke the way a completion handler
 * would. It checks how the future's underlying result settles for a cancellation, for a failure
 * with or without a cause, and for a normal finish. Every call is expected to return
 * Unit.INSTANCE.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import androidx.work.JobListenableFuture;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackLambdaTest {

    /** Completes the job as its invokeOnCompletion handler is told, and returns the job's future. */
    private static JobListenableFuture<String> complete(JobListenableFuture<String> job, Throwable error) {
        assertSame(Unit.INSTANCE, new CallbackLambda(job, 1).invoke(error));
        return job;
    }

    @Test
    public void defaultSettlesTheFutureFromTheError() {
        // A CancellationException passed in comes back out of get() as a CancellationException,
        // not wrapped in an ExecutionException.
        assertThrows(CancellationException.class,
                () -> complete(new JobListenableFuture<>(), new CancellationException()).underlying.get());

        IOException cause = new IOException("disk");
        // A RuntimeException with a cause is unwrapped one level: get() reports the IOException,
        // not its wrapper.
        ExecutionException failed = assertThrows(ExecutionException.class,
                () -> complete(new JobListenableFuture<>(), new RuntimeException(cause)).underlying.get());
        assertSame(cause, failed.getCause());
        IllegalStateException plain = new IllegalStateException("no cause");
        // With no cause, the error itself becomes the ExecutionException's cause.
        failed = assertThrows(ExecutionException.class,
                () -> complete(new JobListenableFuture<>(), plain).underlying.get());
        assertSame(plain, failed.getCause());
    }

    @Test
    public void successRequiresTheFutureToBeDone() throws Exception {
        JobListenableFuture<String> job = new JobListenableFuture<>();
        // A null error while the future is not yet done fails Kotlin's require, whose default
        // message is "Failed requirement.". So the result has to be set before the handler runs.
        IllegalArgumentException notDone = assertThrows(IllegalArgumentException.class,
                () -> new CallbackLambda(job, 1).invoke(null));
        assertEquals("Failed requirement.", notDone.getMessage());
        job.underlying.set("result");
        assertEquals("result", complete(job, null).underlying.get());
    }
}
