/*
 * Binder holding the LocationUpdatesService it was built with, so a client receiving it can reach
 * the service directly.
 */
package app.ui;

import android.os.Binder;

import com.fenbevio.android.fenbevio.LocationUpdatesService;

public final class LocalBinder extends Binder {

    public final LocationUpdatesService service;

    public LocalBinder(LocationUpdatesService service) {
        this.service = service;
    }
}
