package app.task;

/* Runs the trackers' work; DefaultTaskExecutor is the one in use. */
public interface TaskExecutor {
}
