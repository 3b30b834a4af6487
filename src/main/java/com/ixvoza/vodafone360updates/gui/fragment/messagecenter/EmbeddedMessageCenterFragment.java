/*
 * Hosts the message list screen and holds the state its helper listeners read and write: the
 * messages list, the set of selected a() values, the adapter and the request in flight. The
 * constructor fills messages, onCreate builds the adapter around that list and set, and
 * onCreateView binds the views and starts a refresh. The fetch's MessagesFetchCallback reloads the
 * list when it completes. Selection drives the toolbar and a back press clears it, while a
 * non-null pendingRequest blocks opening messages.
 */
package com.ixvoza.vodafone360updates.gui.fragment.messagecenter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.urbanairship.ay;
import com.urbanairship.p;
import com.urbanairship.richpush.b_2;
import com.urbanairship.richpush.m;
import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;
import com.ixvoza.vodafone360updates.gui.adapter.messages.MessageListAdapter;
import com.ixvoza.vodafone360updates.gui.fragment.AbstractFragment;
import com.ixvoza.vodafone360updates.utils.templates.Translator;
import com.ixvoza.vodafone360updates.utils.views.CustomRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class holds a reference to UA Inbox and manages its contents.
 */
public class EmbeddedMessageCenterFragment extends AbstractFragment {

  /**
   * loadMessages replaces this list rather than changing it in place; the adapter gets the list
   * current at onCreate, and later lists through setMessages.
   */
  List<m> messages = new ArrayList<>();
  /**
   * Shared with the adapter and the listeners; it holds the a() values of selected rows, and
   * updateToolbar shows its size.
   */
  Set<String> selectedIds = new HashSet<>();
  MessageListAdapter adapter;
  /**
   * Non-null from the moment refreshMessages starts a fetch until MessagesFetchCallback clears it;
   * item clicks and the start-up open are skipped meanwhile.
   */
  p pendingRequest;

  SwipeRefreshLayout swipeRefresh;

  private String title;
  private CustomRecyclerView recyclerView;
  private TextView emptyView;
  private View.OnClickListener deleteListener;

  public EmbeddedMessageCenterFragment() {
    super();
    // Runs before onCreate, so the adapter built there already wraps whatever list loadMessages
    // produced.
    loadMessages();
  }

  public static EmbeddedMessageCenterFragment newInstance(String id) {
    EmbeddedMessageCenterFragment fragment = new EmbeddedMessageCenterFragment();
    // A null or empty id leaves the fragment without arguments, so onCreate opens nothing.
    if(!TextUtils.isEmpty(id)) {
      Bundle bundle = new Bundle(1);
      bundle.putString("message_id", id);
      fragment.setArguments(bundle);
    }
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    deleteListener = new DeleteSelectedClickListener(this);
    adapter = new MessageListAdapter(getAppContext(), ((BaseApplication) getContext().getApplicationContext()).getSecondaryImageLoader(), messages, selectedIds, new
        MessageItemListener(this));
    if(getArguments() != null && !getArguments().isEmpty()) {
      String id = getArguments().getString("message_id");
      if(!TextUtils.isEmpty(id)) {
        if(pendingRequest == null) {
          logDebug("Starting fragment from notification for message: " + id);
          // Make sure the fragment is added before further navigation.
          new Handler().post(new OpenMessageRunnable(this, id));
        }
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    logDebug("onCreateView");
    View view = inflater.inflate(R.layout.message_center_screen, container, false);

    title = getLabel("so.messagecenter.title");
    setupToolbar(view, title);
    recyclerView = (CustomRecyclerView) view.findViewById(R.id.crv_messages_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(getAppContext(), LinearLayoutManager.VERTICAL, false));
    recyclerView.setAdapter(adapter);

    swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
    swipeRefresh.setColorSchemeResources(R.color.vodafone_red, R.color.not_viewed_orange);
    swipeRefresh.setOnRefreshListener(new RefreshListener(this));

    emptyView = (TextView) view.findViewById(R.id.tv_empty_description);
    Translator.setTranslatedText(emptyView, "so.messagecenter.empty");

    // Called after swipeRefresh is assigned so the spinner can show while the fetch runs.
    refreshMessages();
    updateToolbar();
    return view;
  }

  final void updateToolbar() {
    // For example, three selected rows give the title 3, the selected colour and a delete icon
    // wired to DeleteSelectedClickListener; with none selected the label title, default colour and
    // no icon come back.
    if(selectedIds.size() > 0) {
      setToolbarTitle(selectedIds.size() + "");
      setToolbarColor(getResources().getColor(R.color.toolbar_bg_selected));
      addMenuIcon(R.drawable.ic_delete_white_24dp, deleteListener);
    } else {
      setToolbarTitle(title);
      setToolbarColor(getDefaultToolbarColor());
      removeMenuIcon();
    }
  }

  final void updateEmptyState() {
    // Also called after deletions and fetch results; emptyView and recyclerView are set only in
    // onCreateView, so the views must already exist.
    if(messages.isEmpty()) {
      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  final void refreshMessages() {
    logDebug("On refresh messages");
    // Any earlier request gets a() called on it before pendingRequest is overwritten, so the field
    // tracks only the newest request.
    if(pendingRequest != null) {
      pendingRequest.a();
    }
    // Each branch leaves the spinner in a set state: off when nothing is fetched, and on until
    // MessagesFetchCallback turns it off.
    if(!ay.j()) {
      logDebug("UA is not flying. Do not refresh messages.");
      if(swipeRefresh != null) {
        swipeRefresh.setRefreshing(false);
      }
    } else {
      b_2 inbox = getInbox();
      if(inbox != null) {
        if(swipeRefresh != null) {
          swipeRefresh.setRefreshing(true);
        }
        // The returned handle is kept so that later refreshes and item clicks can tell that a
        // fetch is in flight.
        pendingRequest = inbox.a(new MessagesFetchCallback(this));
      } else {
        updateEmptyState();
        if(swipeRefresh != null) {
          swipeRefresh.setRefreshing(false);
        }

      }
    }
  }

  final void loadMessages() {
    if(!ay.j()) {
      logDebug("UA is not flying. Do not fill messages.");
    } else {
      b_2 inbox = getInbox();
      if(inbox != null) {
        // The previous list is kept when ay.j() is false or no inbox is available.
        messages = inbox.h();
      } else {
        logDebug("Messages could not be retrieved :(");
      }
    }
  }

  final b_2 getInbox() {
    b_2 inbox = null;
    // Any exception from the lookup is logged and turned into null; every caller here checks for
    // null.
    try {
      inbox = ay.a().q();
    } catch(Exception e) {
      logError("Failed to obtain RichPushInbox :(", e);
    }
    return inbox;
  }

  @Override
  public boolean isReportable() {
    // Disable reporting if we have selected items.
    // Performing a "back" should remove the selections.
    if(!selectedIds.isEmpty()) {
      // Order matters: snapshotSelection runs while selectedIds still holds the ids, and only
      // afterwards is the shared set cleared and the toolbar reset.
      adapter.snapshotSelection();
      adapter.notifyDataSetChanged();
      selectedIds.clear();
      updateToolbar();
      return false;
    }
    return super.isReportable();
  }

  @Override
  public boolean isMainScreen() {
    return true;
  }

  @Override
  public FragmentAnimations getTransition() {
    return new FragmentAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
  }

  @Override
  public String getFragmentName() {
    return "EmbeddedMessageCenterFragment";
  }

  @Override
  protected String getLogTag() {
    return "EmbeddedMessageCenterFragment";
  }

  @Override
  protected boolean isScreenTracked() {
    return true;
  }

  @Override
  protected String getScreenName() {
    return "message-center-screen";
  }

  @Override
  protected String getScreenTitle() {
    // For example, five messages give 5_messages.
    return messages.size() + "_messages";
  }

  @Override
  protected String getScreenId() {
    return "message-center-screen";
  }

  @Override
  protected boolean isFinalScreen() {
    return true;
  }
}
