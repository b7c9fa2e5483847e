/*
 * Fills the injected field of FragmentPeripheryBookCommunity. injectMembers first runs the
 * injector for the Fragment supertype, then sets mJSONSerializer from its provider. Each injection
 * calls get() again, so the provider decides whether the serializer is shared. create is a static
 * factory that takes the same two dependencies as the constructor.
 */
package com.pelnovel.pricelessbook.control;

import android.support.v4.app.Fragment;

import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentPeripheryBookCommunity_MembersInjector implements
    MembersInjector<FragmentPeripheryBookCommunity> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<JSONSerializer> mJSONSerializerProvider;

  public FragmentPeripheryBookCommunity_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mJSONSerializerProvider = mJSONSerializerProvider;
  }

  @Override
  public void injectMembers(FragmentPeripheryBookCommunity instance) {
    // A null target is rejected at once, before either injection step runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mJSONSerializer = mJSONSerializerProvider.get();
  }

  public static MembersInjector<FragmentPeripheryBookCommunity> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<JSONSerializer> mJSONSerializerProvider) {
    return new FragmentPeripheryBookCommunity_MembersInjector(
        supertypeInjector, mJSONSerializerProvider);
  }
}
