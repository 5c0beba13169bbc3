package com.mivorio.dev315366.app311032;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself.
 */
final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    /**
     * Returns the service given at construction; callers cast it to the concrete type.
     */
    Service getService() {
        return service;
    }
}
