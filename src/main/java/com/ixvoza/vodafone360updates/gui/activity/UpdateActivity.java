/*
 * Runs one of five checks chosen by the launching intent's action, shows a splash or check screen
 * for it, and turns the results into dialogs or screen steps. onCreate maps the action to
 * actionType, picks the layout, and prepares either a ServiceCheckThread or a ContentCheckTask,
 * depending on operator mode, setup state and check mode. The first window focus starts
 * StartupCheckThread. When preconditions are met, the content task runs, or on the non-operator
 * first-setup path the inventory check starts at once or waits for the network through the
 * service-check thread. Results from InstallCallback are posted to the main thread as step
 * numbers.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.agent.Agent;
import com.ixvoza.vodafone360updates.agent.AgentListener;
import com.ixvoza.vodafone360updates.controllers.Communication.InstallCallback;
import com.ixvoza.vodafone360updates.controllers.strings.StringProvider;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.Logger;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

public class UpdateActivity extends CommonActivity implements InstallCallback {

    /**
     * Created in onCreate on the main thread, so postState runs StepRunnable there even when a
     * callback arrives on another thread.
     */
    Handler handler;
    private ServiceCheckThread serviceCheckThread;
    AgentConnector binder;
    Agent agent;
    ContentCheckTask contentTask;
    /**
     * Id of the dialog onCreateDialog built last; retryChecks and dismissAndFinish remove only
     * this one.
     */
    private int dialogId;
    /**
     * 1 inventory check, 2 check for updates, 3 vanilla content (non-operator only), 4 persona
     * campaign, 5 global, 0 anything else.
     */
    int actionType;
    /**
     * Guards the one-time start of StartupCheckThread, since focus changes fire many times.
     */
    boolean startupTriggered;
    /**
     * True between onStop and onResume; reset to false in onCreate.
     */
    boolean stopped;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity is not recreated on this change, so the layout chosen by actionType is
        // applied again here.
        updateContentView();
    }
    

    private void postState(final int step) {
        handler.post(new StepRunnable(this, step));
    }

    /**
     * Asks the agent to enable its connectivity change handling.
     */
    private void enableConnectivityChange() {
        Intent intent = new Intent(this, Agent.class);
        intent.setAction("com.ixvoza.vodafone360updates.intent.action.ENABLE_CONNECTIVITY_CHANGE");
        startService(intent);
    }

    /**
     * Launch the inventory check
     */
    final void startInventoryCheck() {
        // These settings are written before the Agent service is started below.
        AppSettings.setUpdateMode(getApplication(), 2);
        AppSettings.setFlag(getApplication(), true);
        AppSettings.prepareInventoryCheck(getApplication());
        // Makes actionType 1, so any later updateContentView shows the splash layout.
        setActionType("com.ixvoza.vodafone360updates.intent.action.INVENTORY_CHECK");

        // Posted to the UI thread because this method is also reached from onPreconditionsMet on
        // worker threads.
        runOnUiThread(new InventoryCheckRunnable(this));

        Intent i = new Intent(UpdateActivity.this, Agent.class);
        i.setAction("com.ixvoza.vodafone360updates.intent.action.SERVICE");
        startService(i);
    }

    private void setActionType(String action) {
        // A null action matches no literal and ends at 0. For example, CHECK_VANILLA_CONTENT in
        // operator mode fails the third test, matches neither later action, and also gives 0.
        if ("com.ixvoza.vodafone360updates.intent.action.INVENTORY_CHECK".equals(action)) {
            actionType = 1;
        } else if ("com.ixvoza.vodafone360updates.intent.action.CHECK_FOR_UPDATES".equals(action)) {
            actionType = 2;
        }
		else if (!((HugoApplication) getApplication()).isOperatorMode() && "com.ixvoza.vodafone360updates.intent.action.CHECK_VANILLA_CONTENT".equals(action)) {
			actionType = 3;
		}
		else if ("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_FOR_PERSONA_CAMPAIGN".equals(action)) {
			actionType = 4;
		}
		else if ("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_FOR_GLOBAL".equals(action)) {
			actionType = 5;
		}
		else
			actionType = 0;
    }

    private void updateContentView() {
        // Types 1 and 3 show the splash screen with two looked-up strings joined by a space; every
        // other type, including 0, shows the check screen.
        if (actionType == 1 || actionType == 3) {
            setContentView(R.layout.splash_screen);
            StringProvider strings = ((HugoApplication) getApplication()).getStringProvider();
            ((TextView) findViewById(R.id.loading)).setText(strings.getText("ID ss_loading") + " "
                    + strings.getText("ID 00_v3"));
        } else {
            setContentView(R.layout.check_for_updates_screen);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("UpdateActivity: Starting.");

        ((HugoApplication) getApplication()).initialize();

        String action = getIntent().getAction();
        // Missing or unknown actions close the activity; finish only schedules this, so the setup
        // below still runs with actionType 0.
        if (action == null || (!action.equals("com.ixvoza.vodafone360updates.intent.action.INVENTORY_CHECK")
                && !action.equals("com.ixvoza.vodafone360updates.intent.action.CHECK_FOR_UPDATES")
				&& !action.equals("com.ixvoza.vodafone360updates.intent.action.CHECK_VANILLA_CONTENT")
				&& !action.equals("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_FOR_PERSONA_CAMPAIGN")
				&& !action.equals("com.ixvoza.vodafone360updates.intent.action.ACTION_CHECK_FOR_GLOBAL"))) {    
			finish();
        }
        Logger.log("UpdateActivity: Running action => " + action);

        setActionType(action);

        startupTriggered = false;
        stopped = false;
        dialogId = 0;

        // Released in onDestroy.
        binder = new AgentConnector(getApplicationContext());

        updateContentView();

        handler = new Handler();

        // This test is the exact opposite of the one in onPreconditionsMet, so the object prepared
        // here is the one that method uses first.
        if (!((HugoApplication) getApplication()).isOperatorMode() && !AppSettings.isSetupDone(getApplication())
                && AppSettings.getCheckMode(getApplication()) != 2) {
            serviceCheckThread = new ServiceCheckThread(this, "UpdateActivity");
        } else {
            contentTask = new ContentCheckTask(this);
        }
    }

    /**
     * Callback that creates dialogs that appear under some conditions.
     * 
     * @param id The id of the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        dialogId = id;

        StringProvider strings = ((HugoApplication) getApplication()).getStringProvider();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(0);

        // title and message hold string keys until they are resolved further down; cases 1 and 2
        // leave title null.
        String title = null, message = null, button;
        DialogButtonListener buttonListener = new DialogButtonListener(this);

        switch (id) {
            case 1:
                message = "ID CAT01_a_v3";
                button = "ID CAT01_z";

                button = strings.getText(button);

                builder.setPositiveButton(button, buttonListener);
                break;

            case 2:
                message = "ID RPB_01_a";

                builder.setPositiveButton(strings.getText("ID btn_change"), new ChangeButtonListener(this));
                builder.setNegativeButton(strings.getText("ID RPB_01_x"), buttonListener);
                break;

            case 3:
                String notificationsButton = "ID Nf_x";
                String noNotificationsButton = "ID Nf_z";
                boolean connected = NetworkUtils.isConnected(this);

                // With a connection or an available network the notification prompt is built;
                // otherwise a generic dialog from ActivityWrapper with id -1 is returned early,
                // skipping the shared title and message code.
                if (connected || NetworkUtils.isNetworkAvailable(this)) {
                    title = "ID Nf_a";
                    message = "ID Nf_b_v3";

                    notificationsButton = strings.getText(notificationsButton);
                    builder.setPositiveButton(notificationsButton, new NotificationPositiveListener(this));
                    noNotificationsButton = strings.getText(noNotificationsButton);
                    builder.setNegativeButton(noNotificationsButton, buttonListener);
                } else if (!connected) {
                    message = null;

                    dialog = ActivityWrapper.createDialog(this, -1);
                    dialog.setOnDismissListener(new DialogDismissListener(this));
                    return dialog;
                }
                break;

            case 4: // APN dialog
                title = "ID APN01_a";
                message = "ID APN01_b";
                button = "ID APN01_z";

                button = strings.getText(button);

                builder.setPositiveButton(button, buttonListener);
                break;

            case 5: // Vanilla warning
                // This case reads Android string resources rather than the StringProvider and
                // returns directly, so it gets no cancel listener.
                String titlev = getString(R.string.label_vanilla_network_title);
                String messagev = getString(R.string.label_vanilla_network_description);

                builder.setNegativeButton(R.string.label_vanilla_network_cancel_action, new VanillaCancelListener(this));
                builder.setPositiveButton(R.string.label_vanilla_network_positive_action, new VanillaPositiveListener(this));

                builder.setTitle(titlev);
                builder.setMessage(messagev);
                return builder.create();

            default:
                // Unknown ids yield null.
                return dialog;
        }

        title = strings.getText(title);
        message = strings.getText(message);

        // When the resolved message is null or empty, the title text becomes the message body and
        // no title is set.
        if (message == null || message.length() <= 0) {
            builder.setMessage(title);
        } else {
            builder.setTitle(title);
            builder.setMessage(message);
        }
        // Every dialog that reaches this point (cases 1 to 4, apart from the no-network branch)
        // shares this cancel handling.
        builder.setOnCancelListener(new DialogCancelListener(this));

        dialog = builder.create();
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The agent's listener is cleared and the binder released, so neither keeps this activity
        // as a callback target after it is destroyed.
        if (agent != null) {
            agent.setListener((AgentListener) null);
        }

        if (binder != null) {
            binder.release();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (startupTriggered == false) {
            startupTriggered = true;
            new StartupCheckThread(this).start();
        }
    }

    @Override
    public final void onUpdatesFound() {
        // Operator mode posts step 2 for updates and step 3 for none; otherwise both results post
        // step 5.
        if (((HugoApplication) getApplication()).isOperatorMode())
            postState(2);
        else
            postState(5);
    }

    @Override
    public final void onNoUpdatesFound() {
        if (((HugoApplication) getApplication()).isOperatorMode())
            postState(3);
        else
            postState(5);
    }

    /**
     * Fired by various threads after pre-conditions have been passed
     */
    @Override
    public final void onPreconditionsMet() {
        if (((HugoApplication) getApplication()).isOperatorMode() || AppSettings.isSetupDone(getApplication())
                || AppSettings.getCheckMode(getApplication()) == 2) {

            // Created here when onCreate took the service-check branch.
            if (contentTask == null) {
                contentTask = new ContentCheckTask(this);
            }
            // An AsyncTask runs only once, so execute is called only while it is still PENDING;
            // repeat calls do nothing.
            if (contentTask.getStatus() == AsyncTask.Status.PENDING) {
                contentTask.execute((Void[]) null);
            }
        } else {
            /**
             * Check the network connection, retry or proceed.
             */
            if (NetworkUtils.isNetworkAvailable(getApplication())) {
                startInventoryCheck();
            } else {
                // Created here when onCreate prepared the content task instead.
                if (serviceCheckThread == null) {
                    serviceCheckThread = new ServiceCheckThread(this, "UpdateActivity");
                }
                // A Thread can be started only once; locking the thread object and checking
                // isAlive and isDone keeps concurrent callers from starting it twice.
                synchronized (serviceCheckThread) {
                    if (!serviceCheckThread.isAlive() && !serviceCheckThread.isDone()) {
                        serviceCheckThread.start();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopped = true;
    }

    /**
     * Removes the dialog and runs the checks again
     */
    protected final void retryChecks() {
        // Removes the last created dialog, then runs the checks again on a new ChecksRetryThread.
        removeDialog(dialogId);
        new ChecksRetryThread(this).start();
    }

    /**
     * Dismisses the dialog and finishes the activity
     */
    protected final void dismissAndFinish() {
        removeDialog(dialogId);
        String action = getIntent().getAction();
        // Only the inventory-check action opens screen 0 before closing; all other actions just
        // finish.
        if ("com.ixvoza.vodafone360updates.intent.action.INVENTORY_CHECK".equals(action)) {
            ActivityNavigator.openScreen(UpdateActivity.this, 0);
        }
        finish();
    }
}
