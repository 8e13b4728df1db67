package app.executor;

import app.concurrent.SerialExecutor;
import app.task.TaskExecutor;

import java.util.concurrent.Executors;

/* Background work runs in order on one thread. */
public class DefaultTaskExecutor implements TaskExecutor {

    public final SerialExecutor backgroundExecutor = new SerialExecutor(Executors.newSingleThreadExecutor());
}
