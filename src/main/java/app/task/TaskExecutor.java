package app.task;

/* Runs the trackers' work on the main thread or in the background. */
public interface TaskExecutor {

    void postToMainThread(Runnable runnable);

    void executeOnBackgroundThread(Runnable runnable);
}
