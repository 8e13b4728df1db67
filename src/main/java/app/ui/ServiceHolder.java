package app.ui;

import com.fenbevio.android.fenbevio.LocationUpdatesService;

/**
 * Immutable reference to a LocationUpdatesService, fixed at construction.
 */
public final class ServiceHolder {

    public final LocationUpdatesService service;

    public ServiceHolder(LocationUpdatesService service) {
        this.service = service;
    }
}
