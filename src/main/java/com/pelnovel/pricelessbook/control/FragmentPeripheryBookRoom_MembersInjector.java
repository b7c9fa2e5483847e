/*
 * Fills the two @Inject fields of FragmentPeripheryBookRoom, the JSON serializer and the bus, from
 * their providers. It runs the Fragment supertype injector before setting them. create is a static
 * factory that takes the same three arguments as the constructor.
 */
package com.pelnovel.pricelessbook.control;

import android.support.v4.app.Fragment;

import com.pelnovel.pricelessbook.util.UtilBus;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentPeripheryBookRoom_MembersInjector implements MembersInjector<FragmentPeripheryBookRoom> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;
  private final Provider<UtilBus> utilBusProvider;

  public FragmentPeripheryBookRoom_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> utilBusProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
    this.utilBusProvider = utilBusProvider;
  }

  @Override
  public void injectMembers(FragmentPeripheryBookRoom instance) {
    // A null target is rejected with a NullPointerException before any injector runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // get is called on every injection, so each fragment receives whatever instance its provider
    // returns at that moment.
    instance.mJSONSerializer = mJSONSerializerProvider.get();
    instance.utilBus = utilBusProvider.get();
  }

  public static MembersInjector<FragmentPeripheryBookRoom> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider,
      Provider<UtilBus> utilBusProvider) {
    return new FragmentPeripheryBookRoom_MembersInjector(
        supertypeInjector, mJSONSerializerProvider, utilBusProvider);
  }
}
