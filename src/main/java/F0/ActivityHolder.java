package F0;

/* Holds the activity callback that CallbackLambda kind 0 starts location tracking through. */
public final class ActivityHolder {
    /**
     * An app.ui.ActivityHolder, or null while there is nothing to call.
     */
    public Object callback;
}
