package app.executor;

import android.os.Handler;
import android.os.Looper;

import app.concurrent.SerialExecutor;
import app.task.TaskExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/* Background work runs in order on one thread; main-thread work is posted to the main looper. */
public class DefaultTaskExecutor implements TaskExecutor {

    public final SerialExecutor backgroundExecutor = new SerialExecutor(Executors.newSingleThreadExecutor());

    public final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public final Executor mainThreadExecutor = this::postToMainThread;

    @Override
    public void postToMainThread(Runnable runnable) {
        mainThreadHandler.post(runnable);
    }

    @Override
    public void executeOnBackgroundThread(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }
}
