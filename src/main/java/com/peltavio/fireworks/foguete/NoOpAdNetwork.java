/*
 * Ad network that does nothing. It reports not ready, gives 0 as its container and layout ids,
 * refuses initialization, attach and show, and creates no view.
 */
package com.peltavio.fireworks.foguete;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetwork extends AdNetwork {
    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final int getContainerId() {
        return 0;
    }

    @Override
    public final boolean initialize(Activity activity) {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final boolean attach(View view) {
        return false;
    }

    @Override
    public final View createAdView(LayoutInflater inflater) {
        return null;
    }

    /**
     * Returning false tells the caller nothing was shown, and the callback is never invoked.
     */
    @Override
    public final boolean show(Activity activity, ViewGroup parent, AdDisplayCallback callback) {
        return false;
    }
}
