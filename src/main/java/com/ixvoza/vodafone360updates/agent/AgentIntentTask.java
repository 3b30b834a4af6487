/*
 * Runnable that, when run, initializes the stored agent first and only then hands it the stored
 * intent.
 */
package com.ixvoza.vodafone360updates.agent;

import android.content.Intent;

class AgentIntentTask implements Runnable {

    final BaseAgent agent;
    final Intent intent;

    AgentIntentTask(BaseAgent baseAgent, final Intent i) {
        agent = baseAgent;
        intent = i;
    }

    @Override
    public void run() {
        agent.initialize();
        agent.handleIntent(intent);
    }
}
