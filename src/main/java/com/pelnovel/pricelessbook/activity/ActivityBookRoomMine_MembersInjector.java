/*
 * Fills the injectable fields of an ActivityBookRoomMine instance. It first delegates to the
 * BaseActivity members injector, then assigns the JSON serializer, bitmap helper and text span
 * helper, each from its own Provider. Instances are built through the static create factory, which
 * simply forwards the four dependencies to the constructor.
 */
package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.util.MyUtilBitmap;
import com.dalvoro.framework.util.UtilTextSpan;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityBookRoomMine_MembersInjector implements MembersInjector<ActivityBookRoomMine> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<MyUtilBitmap> utilBitmapProvider;
  private final Provider<UtilTextSpan> utilTextSpanProvider;

  public ActivityBookRoomMine_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilBitmap> utilBitmapProvider,
      Provider<UtilTextSpan> utilTextSpanProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    this.utilBitmapProvider = utilBitmapProvider;
    this.utilTextSpanProvider = utilTextSpanProvider;
  }

  @Override
  public void injectMembers(ActivityBookRoomMine instance) {
    // A null instance is rejected at once, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // Each injection asks its provider afresh, so whether instances are shared depends on the
    // provider's scope.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.utilBitmap = utilBitmapProvider.get();
    instance.utilTextSpan = utilTextSpanProvider.get();
  }

  public static MembersInjector<ActivityBookRoomMine> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<MyUtilBitmap> utilBitmapProvider,
      Provider<UtilTextSpan> utilTextSpanProvider) {
    return new ActivityBookRoomMine_MembersInjector(supertypeInjector, mJSONSerializerProvider, utilBitmapProvider, utilTextSpanProvider);
  }
}
