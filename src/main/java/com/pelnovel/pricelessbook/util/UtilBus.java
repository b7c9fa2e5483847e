package com.pelnovel.pricelessbook.util;

import android.os.Handler;
import android.os.Looper;

import com.pelnovel.pricelessbook.common.Application;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's event bus. Subscribers may register on any thread; events are always delivered on
 * the main thread, so they may touch views.
 */
@Singleton
public class UtilBus extends Bus {
    Application application;
    Handler mHandler;

    @Inject
    public UtilBus(Application application, Handler handler) {
        super(ThreadEnforcer.ANY);
        this.application = application;
        this.mHandler = handler;
    }

    /**
     * Delivers at once on the main thread; from another thread the event is posted to it.
     */
    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UtilBus.super.post(event);
            }
        });
    }
}
