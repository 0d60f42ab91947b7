/*
 * Supplies a new ExoPlayerManager from its no-argument constructor on every get call, through
 * Dagger's Factory interface.
 */
package com.os.player.player;

import dagger.internal.Factory;

public final class ExoPlayerManager_Factory implements Factory<ExoPlayerManager> {
  @Override
  public ExoPlayerManager get() {
    return newInstance();
  }

  public static ExoPlayerManager_Factory create() {
    // The holder class is initialized only on first use, so every call returns the same lazily
    // built factory.
    return InstanceHolder.INSTANCE;
  }

  public static ExoPlayerManager newInstance() {
    return new ExoPlayerManager();
  }

  private static final class InstanceHolder {
    private static final ExoPlayerManager_Factory INSTANCE = new ExoPlayerManager_Factory();
  }
}
