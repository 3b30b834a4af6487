/*
 * Deferred action that onCreate posts through a Handler; when it runs, it opens an
 * EmbeddedMessageFragment for the stored message id.
 */
package com.ixvoza.vodafone360updates.gui.fragment.messagecenter;

class OpenMessageRunnable implements Runnable {

  final String messageId;
  final EmbeddedMessageCenterFragment fragment;

  OpenMessageRunnable(EmbeddedMessageCenterFragment fragment, String messageId) {
    this.fragment = fragment;
    this.messageId = messageId;
  }

  @Override
  public void run() {
    fragment.openFragment(EmbeddedMessageFragment.newInstance(messageId));
  }
}
