package com.pelnovel.pricelessbook.common;

import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnovel.pricelessbook.util.UtilBus;
import com.squareup.otto.Bus;
import com.dalvoro.framework.util.UtilEditText;
import com.dalvoro.framework.util.UtilEnvironment;
import com.dalvoro.framework.util.UtilImage;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.dalvoro.frameworkxt.android.model.SQLPersister;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the framework helpers that have no injected constructor. The @Singleton ones are kept
 * once by DaggerAppComponent; the others are built again for every injection.
 */
@Module
public class AppModule {
    Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    /**
     * Always the same Application, although the component does not scope it.
     */
    @Provides
    public Application provideApplication() {
        return application;
    }

    /**
     * A Handler on the main looper, shared by UtilBus, the app Bus and the activities.
     */
    @Provides
    @Singleton
    public Handler provideHandle() {
        return new Handler(Looper.getMainLooper());
    }

    @Provides
    @Singleton
    public UtilEnvironment providerUtilEnvironment() {
        return new UtilEnvironment(application);
    }

    @Provides
    public JSONSerializer providerJSONSerializer() {
        return new JSONSerializer();
    }

    /**
     * An otto Bus whose events are delivered on the main thread through the handler.
     */
    @Provides
    @Singleton
    public Bus providerAppBus(Handler handler) {
        return new UtilBus(application, handler);
    }

    @Provides
    @Singleton
    public UtilImage providerUtilImage() {
        return new UtilImage();
    }

    /**
     * The Application has initialised the loader before the component hands it out.
     */
    @Provides
    @Singleton
    public ImageLoader providerImageLoader() {
        return ImageLoader.getInstance();
    }

    @Provides
    @Singleton
    public UtilTextSpan providerUtilTextSpan() {
        return new UtilTextSpan();
    }

    @Provides
    @Singleton
    public UtilEditText providerUtilEditText() {
        return new UtilEditText();
    }

    @Provides
    @Singleton
    public UtilSystemIntent providerUtilSystemIntent() {
        return new UtilSystemIntent();
    }

    @Provides
    @Singleton
    public UtilUniversalImageLoader providerUtilUniversalImageLoader() {
        return new UtilUniversalImageLoader();
    }

    @Provides
    public SQLPersister providerSQLPersister() {
        return new SQLPersister(application);
    }
}
