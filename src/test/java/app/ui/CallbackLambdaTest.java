package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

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
    private static x0.m_2<String> complete(x0.m_2<String> job, Throwable error) {
        assertSame(Unit.INSTANCE, new CallbackLambda(job, 1).invoke(error));
        return job;
    }

    @Test
    public void defaultSettlesTheFutureFromTheError() {
        assertThrows(CancellationException.class, () -> complete(new x0.m_2<>(), new CancellationException()).f.get());

        IOException cause = new IOException("disk");
        ExecutionException failed = assertThrows(ExecutionException.class,
                () -> complete(new x0.m_2<>(), new RuntimeException(cause)).f.get());
        assertSame(cause, failed.getCause());
        IllegalStateException plain = new IllegalStateException("no cause");
        failed = assertThrows(ExecutionException.class, () -> complete(new x0.m_2<>(), plain).f.get());
        assertSame(plain, failed.getCause());
    }

    @Test
    public void successRequiresTheFutureToBeDone() throws Exception {
        x0.m_2<String> job = new x0.m_2<>();
        IllegalArgumentException notDone = assertThrows(IllegalArgumentException.class,
                () -> new CallbackLambda(job, 1).invoke(null));
        assertEquals("Failed requirement.", notDone.getMessage());
        job.f.set("result");
        assertEquals("result", complete(job, null).f.get());
    }
}
