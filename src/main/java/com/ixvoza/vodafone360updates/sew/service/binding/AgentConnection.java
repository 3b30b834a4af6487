/*
 * Bind callback for AgentConnector. When the service connects, it casts the binder to AgentBinder
 * and stores the agent in the connector's service field. On disconnect it clears that field, which
 * is the field getService2 polls.
 */
package com.ixvoza.vodafone360updates.sew.service.binding;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixvoza.vodafone360updates.sew.service.AgentBinder;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

class AgentConnection implements ServiceConnection {

  final AgentConnector connector;

  AgentConnection(AgentConnector connector) {
    this.connector = connector;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    Logger.log(getClass().getSimpleName() + ": onServiceConnected(" + name + ")");
    connector.service = ((AgentBinder) service).getService();
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    Logger.log(getClass().getSimpleName() + ": onServiceDisconnected(" + name + ")");
    connector.service = null;
  }

}
