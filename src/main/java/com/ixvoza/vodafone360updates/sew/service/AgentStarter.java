/*
 * Thread that runs the agent's verifyConnection off the caller's thread once started.
 */
package com.ixvoza.vodafone360updates.sew.service;

class AgentStarter extends Thread {
  final SetupWizardAgent agent;
  
  AgentStarter(SetupWizardAgent agent) {
    this.agent = agent;
  }

  @Override
  public void run() {
    agent.verifyConnection();
  }

}
