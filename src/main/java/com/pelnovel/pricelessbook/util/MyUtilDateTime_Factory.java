/*
 * Dagger factory that creates a MyUtilDateTime with its no-argument constructor and runs member
 * injection on it before returning it; each get call builds a new instance.
 */
package com.pelnovel.pricelessbook.util;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class MyUtilDateTime_Factory implements Factory<MyUtilDateTime> {
  private final MembersInjector<MyUtilDateTime> membersInjector;

  public MyUtilDateTime_Factory(MembersInjector<MyUtilDateTime> membersInjector) {
    this.membersInjector = membersInjector;
  }

  @Override
  public MyUtilDateTime get() {
    MyUtilDateTime instance = new MyUtilDateTime();
    // Injection happens after construction, so the empty constructor never sees injected members.
    membersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<MyUtilDateTime> create(MembersInjector<MyUtilDateTime> membersInjector) {
    return new MyUtilDateTime_Factory(membersInjector);
  }
}
