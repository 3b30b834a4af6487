/*
 * Wraps a SetupWizardAgent in a Binder so local clients that bind to the service get the agent
 * object directly.
 */
package com.ixvoza.vodafone360updates.sew.service;

import android.os.Binder;

public class AgentBinder extends Binder {

  final SetupWizardAgent agent;
  
  public AgentBinder(SetupWizardAgent agent) {
    this.agent = agent;
  }
  
  public SetupWizardAgent getService() {
    return agent;
  }

}
