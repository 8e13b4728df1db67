package app.ui;

import network.ActivityStateListener;
import network.StringResponseListener;
import service.CompletionListener;

/**
 * Callbacks that ignore responses and completion.
 */
public final class ServiceCallbacks implements StringResponseListener, ActivityStateListener, CompletionListener {

    /**
     * Stored but never read here, so every mode behaves the same.
     */
    public final int mode;

    public ServiceCallbacks(int i) {
        super();
        mode = i;
    }

    /**
     * Response text is discarded.
     */
    @Override
    public void onMessage(String string) {
    }

    @Override
    public void onFinished() {
    }

}
