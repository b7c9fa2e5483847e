package com.pelnovel.pricelessbook.activity;

import com.pelnovel.pricelessbook.util.UtilBus;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for ActivityMain.MyTabWidgetItem (named as Dagger names the injectors of
 * nested classes). It runs the supertype injector first and then sets mUtilBus.
 */
public final class ActivityMain$MyTabWidgetItem_MembersInjector implements MembersInjector<ActivityMain.MyTabWidgetItem> {
  private final MembersInjector<ActivityMain.MyTabWidgetItem> supertypeInjector;
  private final Provider<UtilBus> mUtilBusProvider;

  public ActivityMain$MyTabWidgetItem_MembersInjector(
      MembersInjector<ActivityMain.MyTabWidgetItem> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mUtilBusProvider = mUtilBusProvider;
  }

  @Override
  public void injectMembers(ActivityMain.MyTabWidgetItem instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mUtilBus = mUtilBusProvider.get();
  }

  public static MembersInjector<ActivityMain.MyTabWidgetItem> create(
      MembersInjector<ActivityMain.MyTabWidgetItem> supertypeInjector, Provider<UtilBus> mUtilBusProvider) {
    return new ActivityMain$MyTabWidgetItem_MembersInjector(supertypeInjector, mUtilBusProvider);
  }
}
