package app.callback;

/* Owner of a TrackerBroadcastReceiver of an unlisted kind; told of each broadcast. */
public interface BroadcastCallback {

    void onBroadcast();
}
