/*
 * Runnable that calls StartWidget.wipeDB with the given HomeSyncManager's context, so the wipe can
 * run off the caller's thread.
 */
package com.ixvoza.vodafone360updates.imagesync;

import com.ixvoza.smhs.StartWidget;

class WipeDbTask implements Runnable {
  final HomeSyncManager homeSyncManager;

  WipeDbTask(HomeSyncManager homesyncmanager)
  {
    homeSyncManager = homesyncmanager;
  }

  @Override
  public void run()
  {
      StartWidget.wipeDB(homeSyncManager.context);
  }
}
