/*
 * Injects FragmentCommunication for dagger: after a null check that throws NullPointerException,
 * the Fragment supertype injector runs, then mUtilBus is set from its provider. create is a static
 * factory that just calls the constructor, and the field must stay non-private for the direct
 * assignment.
 */
package com.pelnovel.pricelessbook.control;

import android.support.v4.app.Fragment;

import com.pelnovel.pricelessbook.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FragmentCommunication_MembersInjector implements MembersInjector<FragmentCommunication> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;

  public FragmentCommunication_MembersInjector(
      MembersInjector<Fragment> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(FragmentCommunication instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<FragmentCommunication> create(
      MembersInjector<Fragment> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {
    return new FragmentCommunication_MembersInjector(supertypeInjector, mUtilBusProvider);
  }
}
