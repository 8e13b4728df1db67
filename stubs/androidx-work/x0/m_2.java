// Stands in for androidx.work.JobListenableFuture, under the name the app's code uses for it; field f is the
// underlying settable future.
package x0;

import J0.k_2;

public class m_2<R> {

    public final k_2<R> f = new k_2<>();
}
