// Stands in for androidx.work.impl.utils.futures.SettableFuture, under the name the app's code uses for it:
// a future completed from outside (set, k = setException, cancel), kept in a CompletableFuture.
package J0;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class k_2<V> {

    private final CompletableFuture<V> future = new CompletableFuture<>();

    public boolean set(V value) {
        return future.complete(value);
    }

    // setException
    public boolean k(Throwable throwable) {
        return future.completeExceptionally(throwable);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    public boolean isDone() {
        return future.isDone();
    }

    public V get() throws InterruptedException, ExecutionException {
        return future.get();
    }
}
