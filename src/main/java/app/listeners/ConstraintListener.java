package app.listeners;

/* Told by a ConstraintTracker when its tracked value changes. */
public interface ConstraintListener<T> {

    void onConstraintChanged(T newValue);
}
