package app.ui;

/* Holds the activity callback that CallbackLambda kind 0 starts location tracking through. */
public final class TrackingCallbackHolder {
    /**
     * An ActivityHolder, or null while there is nothing to call.
     */
    public Object callback;
}
