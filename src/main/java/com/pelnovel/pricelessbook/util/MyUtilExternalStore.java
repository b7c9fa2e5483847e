package com.pelnovel.pricelessbook.util;

import android.content.Context;

import com.pelnovel.pricelessbook.common.Application;
import com.dalvoro.framework.util.UtilExternalStore;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's external store. The injected constructor takes the Application; the Context one is
 * for building an instance by hand outside injection.
 */
@Singleton
public class MyUtilExternalStore extends UtilExternalStore {

    @Inject
    public MyUtilExternalStore(Application application) {
        super(application);
    }

    public MyUtilExternalStore(Context context) {
        super(context);
    }
}
