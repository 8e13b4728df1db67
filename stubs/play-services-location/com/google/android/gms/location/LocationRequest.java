// Stands in for com.google.android.gms.location.LocationRequest (built with LocationRequest.Builder).
package com.google.android.gms.location;

public final class LocationRequest {

    final long intervalMillis;

    private LocationRequest(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public static final class Builder {

        private final long intervalMillis;

        /**
         * This stub drops the priority, which the library's request keeps.
         */
        public Builder(int priority, long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        public LocationRequest build() {
            return new LocationRequest(intervalMillis);
        }
    }
}
