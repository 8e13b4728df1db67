package app.ui;

import com.fenbevio.android.fenbevio.MainActivity;

/* Holds a reference to the main activity. */
public final class ActivityHolder {
    /**
     * Assigned once in the constructor and final, so it always refers to the activity that was
     * passed in.
     */
    public final MainActivity activity;
    public ActivityHolder(MainActivity host) { this.activity = host; }
}
