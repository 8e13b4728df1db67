// Stands in for androidx.work.JobListenableFuture; its underlying settable future, private in androidx, is
// public here.
package androidx.work;

import androidx.work.impl.utils.futures.SettableFuture;

public class JobListenableFuture<R> {

    public final SettableFuture<R> underlying = new SettableFuture<>();
}
