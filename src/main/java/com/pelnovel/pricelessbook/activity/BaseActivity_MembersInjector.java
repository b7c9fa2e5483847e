/*
 * Fills the dependency fields of a BaseActivity. It holds one Provider per field plus an injector
 * for the MySwipeBackActivity supertype, and injectMembers copies a value from each provider into
 * the matching field. Providers are fixed when the object is built through the static create
 * factory, so one injector can serve many activity instances. Supertype fields are filled first,
 * then the seventeen BaseActivity fields in the order listed. Each call asks every provider again,
 * so whether activities share an object depends on the providers, not on this class.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.util.MyUtilBitmap;
import com.pelnovel.pricelessbook.util.MyUtilDateTime;
import com.pelnovel.pricelessbook.util.MyUtilExternalStore;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.pelnovel.pricelessbook.util.UtilBus;
import com.pelnovel.pricelessbook.util.UtilImageLoader;
import com.pelnovel.pricelessbook.util.UtilString;
import com.pelnovel.pricelessbook.view.MySwipeBackActivity;
import com.squareup.otto.Bus;
import com.dalvoro.framework.util.UtilEditText;
import com.dalvoro.framework.util.UtilImage;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.dalvoro.frameworkxt.android.util.UtilSystemIntent;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  /**
   * Fills the fields declared in MySwipeBackActivity; it runs before any field of this class is
   * set.
   */
  private final MembersInjector<MySwipeBackActivity> supertypeInjector;
  /**
   * Each provider is named after the field it feeds; for example, mHandlerProvider fills
   * instance.mHandler.
   */
  private final Provider<Bus> busProvider;
  private final Provider<Handler> mHandlerProvider;
  private final Provider<UtilBus> mUtilBusProvider;
  private final Provider<UtilImage> mUtilImageProvider;
  private final Provider<UtilString> mUtilStringProvider;
  private final Provider<Application> applicationProvider;
  private final Provider<MyUtilBitmap> mUtilBitmapProvider;
  private final Provider<ImageLoader> mImageLoaderProvider;
  private final Provider<UtilTextSpan> mUtilTextSpanProvider;
  private final Provider<UtilEditText> mUtilEditTextProvider;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilDateTime> mMyUtilDateTimeProvider;
  private final Provider<UtilImageLoader> mUtilImageLoaderProvider;
  private final Provider<UtilSystemIntent> mUtilSystemIntentProvider;
  private final Provider<MyUtilExternalStore> mMyUtilExternalStoreProvider;
  private final Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider;
  private final Provider<UtilUniversalImageLoader> mUtilUniversalImageloaderProvider;

  public BaseActivity_MembersInjector(
      MembersInjector<MySwipeBackActivity> supertypeInjector,
      Provider<Bus> busProvider,
      Provider<Handler> mHandlerProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilImage> mUtilImageProvider,
      Provider<UtilString> mUtilStringProvider,
      Provider<Application> applicationProvider,
      Provider<MyUtilBitmap> mUtilBitmapProvider,
      Provider<ImageLoader> mImageLoaderProvider,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<UtilEditText> mUtilEditTextProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilDateTime> mMyUtilDateTimeProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<UtilSystemIntent> mUtilSystemIntentProvider,
      Provider<MyUtilExternalStore> mMyUtilExternalStoreProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilUniversalImageLoader> mUtilUniversalImageloaderProvider) {  
    // Only references are stored here; no provider is called, and so nothing is created, until
    // injectMembers runs.
    this.supertypeInjector = supertypeInjector;
    this.busProvider = busProvider;
    this.mHandlerProvider = mHandlerProvider;
    this.mUtilBusProvider = mUtilBusProvider;
    this.mUtilImageProvider = mUtilImageProvider;
    this.mUtilStringProvider = mUtilStringProvider;
    this.applicationProvider = applicationProvider;
    this.mUtilBitmapProvider = mUtilBitmapProvider;
    this.mImageLoaderProvider = mImageLoaderProvider;
    this.mUtilTextSpanProvider = mUtilTextSpanProvider;
    this.mUtilEditTextProvider = mUtilEditTextProvider;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    this.mMyUtilDateTimeProvider = mMyUtilDateTimeProvider;
    this.mUtilImageLoaderProvider = mUtilImageLoaderProvider;
    this.mUtilSystemIntentProvider = mUtilSystemIntentProvider;
    this.mMyUtilExternalStoreProvider = mMyUtilExternalStoreProvider;
    this.mMyUtilUseSharePropertyProvider = mMyUtilUseSharePropertyProvider;
    this.mUtilUniversalImageloaderProvider = mUtilUniversalImageloaderProvider;
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // A null instance is rejected before any provider is touched, so no provider work is done for
    // nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // If a provider throws partway through, the fields assigned before it stay set and the later
    // ones keep their old values.
    supertypeInjector.injectMembers(instance);
    // get() is called once per field per injection; injecting two activities calls
    // busProvider.get() twice.
    instance.bus = busProvider.get();
    instance.mHandler = mHandlerProvider.get();
    instance.mUtilBus = mUtilBusProvider.get();
    instance.mUtilImage = mUtilImageProvider.get();
    instance.mUtilString = mUtilStringProvider.get();
    instance.application = applicationProvider.get();
    instance.mUtilBitmap = mUtilBitmapProvider.get();
    instance.mImageLoader = mImageLoaderProvider.get();
    instance.mUtilTextSpan = mUtilTextSpanProvider.get();
    instance.mUtilEditText = mUtilEditTextProvider.get();
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.mMyUtilDateTime = mMyUtilDateTimeProvider.get();
    instance.mUtilImageLoader = mUtilImageLoaderProvider.get();
    instance.mUtilSystemIntent = mUtilSystemIntentProvider.get();
    instance.mMyUtilExternalStore = mMyUtilExternalStoreProvider.get();
    instance.mMyUtilUseShareProperty = mMyUtilUseSharePropertyProvider.get();
    instance.mUtilUniversalImageloader = mUtilUniversalImageloaderProvider.get();
  }

  /**
   * Only forwards to the constructor and returns the result as MembersInjector<BaseActivity>, so
   * callers depend only on that interface.
   */
  public static MembersInjector<BaseActivity> create(
      MembersInjector<MySwipeBackActivity> supertypeInjector,
      Provider<Bus> busProvider,
      Provider<Handler> mHandlerProvider,
      Provider<UtilBus> mUtilBusProvider,
      Provider<UtilImage> mUtilImageProvider,
      Provider<UtilString> mUtilStringProvider,
      Provider<Application> applicationProvider,
      Provider<MyUtilBitmap> mUtilBitmapProvider,
      Provider<ImageLoader> mImageLoaderProvider,
      Provider<UtilTextSpan> mUtilTextSpanProvider,
      Provider<UtilEditText> mUtilEditTextProvider,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilDateTime> mMyUtilDateTimeProvider,
      Provider<UtilImageLoader> mUtilImageLoaderProvider,
      Provider<UtilSystemIntent> mUtilSystemIntentProvider,
      Provider<MyUtilExternalStore> mMyUtilExternalStoreProvider,
      Provider<MyUtilUseShareProperty> mMyUtilUseSharePropertyProvider,
      Provider<UtilUniversalImageLoader> mUtilUniversalImageloaderProvider) {  
    // Arguments are passed in the same order as the constructor's parameters, so each provider
    // reaches the field it is named for.
    return new BaseActivity_MembersInjector(supertypeInjector, busProvider, mHandlerProvider, mUtilBusProvider, mUtilImageProvider, mUtilStringProvider, applicationProvider, mUtilBitmapProvider, mImageLoaderProvider, mUtilTextSpanProvider, mUtilEditTextProvider, mJSONSerializerProvider, mMyUtilDateTimeProvider, mUtilImageLoaderProvider, mUtilSystemIntentProvider, mMyUtilExternalStoreProvider, mMyUtilUseSharePropertyProvider, mUtilUniversalImageloaderProvider);
  }
}
