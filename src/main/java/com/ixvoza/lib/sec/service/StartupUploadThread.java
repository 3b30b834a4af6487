/*
 * Background thread that calls ensureCreated once on its owner's log store.
 */
package com.ixvoza.lib.sec.service;

class StartupUploadThread extends Thread {

  final SecLibService owner;

  StartupUploadThread(SecLibService owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.uploader.ensureCreated();
  }
}
