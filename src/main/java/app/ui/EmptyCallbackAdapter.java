package app.ui;

import adapters.CallbackAdapter;
import adapters.CallbackEvent;

/**
 * Adapter that ignores every event.
 */
public final class EmptyCallbackAdapter extends CallbackAdapter {

    /**
     * Every event is dropped and nothing reaches super.
     */
    @Override
    public final void onEvent(CallbackEvent event) {
    }

}
