/*
 * Binds to SetupWizardAgent as soon as it is constructed, and exposes the agent once the binding
 * callback has delivered it. AgentConnection fills and clears the package-private service field,
 * and getService2 waits for it. unbindService releases the binding through the same Context and
 * connection object that bindService used.
 */
package com.ixvoza.vodafone360updates.sew.service.binding;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ixvoza.vodafone360updates.sew.service.SetupWizardAgent;
import com.ixvoza.vodafone360updates.utils.logging.Logger;

public class AgentConnector {

  SetupWizardAgent service;
  private Context context;
  private ServiceConnection connection;

  public AgentConnector(Context context) {
    this.context = context;
    bindService();
  }

  private void bindService() {
    connection = new AgentConnection(this);
    Intent intent = new Intent(context, SetupWizardAgent.class);
    context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
  }

  public void unbindService() {
    Logger.log(getClass().getSimpleName() + ": unbind(" + context + ")");
    context.unbindService(connection);
  }

  /**
   * Blocks the calling thread, polling every 100 ms until the connection callback has set service.
   * An interrupt is only logged, and polling then resumes.
   */
  public SetupWizardAgent getService2() {
    while (service == null) {
      Logger.log(getClass().getSimpleName() + ": getService(" + service + ")");
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
        Logger.log(e);
      }
    }
    Logger.log(getClass().getSimpleName() + ": getService(" + service + ")");
    return service;
  }

}
