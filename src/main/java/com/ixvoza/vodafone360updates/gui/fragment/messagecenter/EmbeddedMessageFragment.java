/*
 * Shows a single message. newInstance stores its id in the arguments, and onCreateView reads it
 * back, looks the message up, calls i() on it and titles the toolbar with its c() value. It then
 * embeds the library MessageFragment for the same id. A failed lookup is logged and affects only
 * the title.
 */
package com.ixvoza.vodafone360updates.gui.fragment.messagecenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.urbanairship.ay;
import com.urbanairship.messagecenter.MessageFragment;
import com.urbanairship.richpush.m;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;
import com.ixvoza.vodafone360updates.gui.fragment.AbstractFragment;
import com.ixvoza.vodafone360updates.utils.templates.Translator;

/**
 * Shows a single message of the UA Inbox.
 */
public class EmbeddedMessageFragment extends AbstractFragment {

  public static EmbeddedMessageFragment newInstance(String mid) {
    EmbeddedMessageFragment fragment = new EmbeddedMessageFragment();
    Bundle bundle = new Bundle();
    // This key differs from the list screen's message_id key; onCreateView reads this one, so the
    // fragment expects to be created through newInstance.
    bundle.putString("com.ixvoza.startone.messageid", mid);
    fragment.setArguments(bundle);
    return fragment;
  }

  public EmbeddedMessageFragment() {
    super();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.message_screen, container, false);

    String mid = getArguments().getString("com.ixvoza.startone.messageid");
    m message = null;
    // An exception anywhere in the lookup or in the i() call is logged, and message keeps whatever
    // was assigned before it.
    try {
      message = ay.a().q().b(mid);
      if(message != null) message.i();
    } catch(Exception e) {
      logError("Failed to get message: " + mid, e);
    }
    String title = "";
    if(message != null) {
      title = message.c();
    }
    // Falls back to the translated list title when there is no message or its c() is null or
    // empty.
    if(TextUtils.isEmpty(title)) {
      title = Translator.translate(getAppContext(), "so.messagecenter.title");
    }
    setupToolbar(view, title);

    // The child is added whatever the lookup's outcome, inside R.id.rl_message of the inflated
    // layout.
    MessageFragment messageFragment = MessageFragment.a(mid);
    getChildFragmentManager().beginTransaction().add(R.id.rl_message, messageFragment).commit();

    return view;
  }

  @Override
  public boolean isMainScreen() {
    return true;
  }

  @Override
  public String getFragmentName() {
    return null;
  }

  @Override
  public FragmentAnimations getTransition() {
    return new FragmentAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
  }

  @Override
  protected String getLogTag() {
    return "EmbeddedMessageFragment";
  }
}
