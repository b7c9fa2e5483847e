/*
 * Dagger members injector for ActivityRecharge. injectMembers rejects a null instance with
 * NullPointerException, runs the BaseActivity injector first, then sets mJSONSerializer by calling
 * get() on its Provider for each instance. create is the static factory that pairs the two
 * dependencies.
 */
package com.pelnovel.pricelessbook.activity;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityRecharge_MembersInjector implements MembersInjector<ActivityRecharge> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public ActivityRecharge_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(ActivityRecharge instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<ActivityRecharge> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new ActivityRecharge_MembersInjector(supertypeInjector, mJSONSerializerProvider);
  }
}
