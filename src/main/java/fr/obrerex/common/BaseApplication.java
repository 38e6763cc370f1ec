package fr.obrerex.common;

import android.app.Application;

/**
 * The base application, which requests a garbage collection when the system runs low on memory.
 */
public abstract class BaseApplication extends Application {

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // This is only a request; the runtime may ignore it.
        System.gc();
    }
}
