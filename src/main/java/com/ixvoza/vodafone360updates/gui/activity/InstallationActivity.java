/*
 * Drives an install, update or removal run over one or more app ids passed in the intent, one app
 * at a time, and then reports the outcome through InstallerReportActivity. onCreate checks the
 * extras and orders the ids, but the work only begins on the first window focus, which calls
 * installCurrent. installCurrent hands the current entry to the Installer, whose
 * InstallStatusReporter callbacks post messages to uiHandler, and finishInstall either steps to
 * the next index or opens the report. currentIndex selects both the id and the cached cursor, so
 * the cursor is closed whenever the run moves on. Interruptions go through showInterruption, one
 * reusable dialog and two static handlers for its buttons. A "busy" setting is set true in
 * onCreate, and onDestroy clears it again.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.data.AppDatabase;
import com.ixvoza.vodafone360updates.controllers.data.StringProvider;
import com.ixvoza.vodafone360updates.installer.InstallStatusReporter;
import com.ixvoza.vodafone360updates.installer.Installer;
import com.ixvoza.vodafone360updates.utils.AppSettings;
import com.ixvoza.vodafone360updates.utils.Logger;

/**
 * Activity that also receives the Installer's status callbacks; the fields below hold run state
 * shared by the lifecycle methods, the dialog button handlers and installCurrent.
 */
public class InstallationActivity extends CommonActivity 
        implements InstallStatusReporter {
    /**
     * Request code for the report started by finishInstall before an auto-update; onActivityResult
     * matches on it.
     */
    private static final int UPDATE_FINISHED_REQUEST = 7;
    
    /**
     * Message "what" codes posted to uiHandler by the reporter callbacks near the end; ON_ERROR
     * carries a further number in arg1.
     */
    private static final int STATUS_INSTALLABLE = 0;
    private static final int INSTALL_COMPLETE = 4;
    private static final int APP_INSTALLED = 5;
    private static final int ON_STATE_CHANGED = 6;
    private static final int ON_ERROR = 7;
    private static final int STATUS_ON_PROGRESS = 1;
    private static final int STATUS_VERIFYING = 3;
    private static final int STATUS_INSTALL_ONGOING = 2;
    private static final int ON_CANCELLED = 8;
    
    /**
     * Bundle keys under which onSaveInstanceState stores the progress value and run state.
     */
    private static final String STATE_PROGRESS_BAR = "com.ixvoza.vodafone360updates.state.PROGRESS_BAR";
    private static final String STATE_CURRENT_INDEX = "com.ixvoza.vodafone360updates.state.CURRENT_INDEX";
    private static final String STATE_INTERRUPTION_TYPE = "com.ixvoza.vodafone360updates.state.INTERRUPTION_TYPE";
    private static final String STATE_INSTALL_ANIMATION = "com.ixvoza.vodafone360updates.state.INSTALL_ANIMATION";
    private static final String STATE_OPERATION_TYPE = "com.ixvoza.vodafone360updates.state.OPERATION_TYPE";
    
    
    /**
     * Id used by showDialog for every dialog except the auto-update one. Android caches a dialog
     * per id, so removeDialog with this id makes the next showDialog(0) call onCreateDialog again
     * and pick up the current dialogContent.
     */
    private static final int DIALOG_CANCEL = 0;
    
    AppDatabase appRepository;
    private StringProvider hugoController;
    
    /**
     * Title, message and button texts read by onCreateDialog; setDialogContent or installCurrent
     * replaces it before each showDialog.
     */
    private DialogContent dialogContent;
    private TextView progressTextView;
    private UiHandler uiHandler;

    TextView descriptionView;
    ProgressBar progressBar;
    
    /**
     * Poller used only for origin 2 runs that are not self-updates; installCurrent creates or
     * refreshes it.
     */
    private PollThread pollThread;
    int origin;
    Installer installer;

    /**
     * Ids to process, reordered by priority in onCreate when there is more than one; currentIndex
     * points into this array.
     */
    int[] installIds;
    private int currentIndex;
    boolean installAnimating;
    private Thread installThread;
    /**
     * 0 means no interruption; otherwise the case number last passed to showInterruption, which
     * the dialog button handlers switch on.
     */
    int interruptionType;
    /**
     * True until the first window focus, which starts the operation exactly once.
     */
    private boolean awaitingFocus;
    private int operationType;
    /**
     * While true, the back key is consumed without offering the cancel dialog.
     */
    private boolean backBlocked;
    /**
     * Lookup key for the menu's hide item title; null keeps that item hidden.
     */
    private String hideLabel;
    TextView cancelButton;
    /**
     * Cursor for installIds[currentIndex], opened lazily by currentCursor and released by
     * closeCursor.
     */
    private Cursor cursor;
    /**
     * Sum of file_size over the pending files, set only for origin 2 and used to split the
     * progress bar between apps.
     */
    private int totalFileSize;
    /**
     * Current app's share of the progress bar maximum, computed in installCurrent for origin 2.
     */
    int applicationPercentage;
    int progressValue;
    int progressLimit;
        
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Logger.log("InstallationActivity: Starting.");
        
        appRepository = ((HugoApplication) getApplication()).getAppDatabase();
        hugoController = ((HugoApplication) getApplication()).getStringProvider();
        
        setContentView(R.layout.installation_screen);
        setSubtitle(null);
        descriptionView = (TextView) findViewById(R.id.description);
        progressTextView = (TextView) findViewById(R.id.progress_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        
        // Every extra read here is required; the check below finishes the activity before any
        // state is set up if one is missing.
        installIds = getIntent().getIntArrayExtra("com.ixvoza.vodafone360updates.intent.extra.INSTALL_IDS");
        int originExtra = getIntent().getIntExtra("com.ixvoza.vodafone360updates.intent.extra.ORIGIN", -1);
        int operationTypeExtra = getIntent().getIntExtra("com.ixvoza.vodafone360updates.intent.extra.OPERATION_TYPE", -1);
        boolean selfUpdate = getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.SELF_UPDATE", false);
        int selfUpdateId = getIntent().getIntExtra("com.ixvoza.vodafone360updates.intent.extra.SELF_UPDATE_ID", -1);

        // Rejects a null or empty id array, a missing origin or operation type, and a self-update
        // without its id; && binds before ||, so the id is only required when selfUpdate is true.
        if (installIds == null || installIds.length == 0 || originExtra == -1 || operationTypeExtra == -1
            || selfUpdate && selfUpdateId == -1) {
            Logger.log("InstallationActivity: Got invalid intent values. Finishing.");
            finish();
            return;
        }

        currentIndex = 0;
        progressLimit = 50;
        
        origin = originExtra;
        operationType = operationTypeExtra;
        // Created before the Installer, because the Installer receives this activity as its
        // reporter and the callbacks post to uiHandler.
        uiHandler = new UiHandler(this, (byte) 0);
        hideLabel = null;

        installer = new Installer((HugoApplication) getApplication(), this, false);
        // The operation is not started here; onWindowFocusChanged sees this flag on the first
        // focus and calls installCurrent.
        awaitingFocus = true;
        interruptionType = 0;
        // Each later early exit in onCreate clears this flag again before finishing.
        AppSettings.setBoolean(getApplication(), "busy", true);
        
        if (installIds.length > 1) {
            Logger.log("InstallationActivity: Ordering applications by installation priority.");
            installIds = appRepository.sortByPriority(installIds);
        }

        // For origin 2 the sizes of all pending files are summed, e.g. files of 3000 and 5000
        // bytes give totalFileSize 8000. With no pending file the activity clears busy and
        // finishes.
        if (origin == 2) {
            progressValue = 0;
            Cursor c = appRepository.getPendingFiles();
            if (!c.moveToFirst()) {
                c.close();
                AppSettings.setBoolean(getApplication(), "busy", false);
                finish();
                return;
            }
            totalFileSize = 0;
            do {
                totalFileSize += c.getInt(c.getColumnIndexOrThrow("file_size"));
                Logger.log("Installation: Will download a total of " + totalFileSize + " bytes.");
            } while (c.moveToNext());
            c.close();
        }
        findViewById(R.id.scroll).requestFocus();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the progress value and run counters are saved; the installIds array itself still
        // comes from the intent.
        outState.putInt(STATE_PROGRESS_BAR, progressBar.getProgress());
        outState.putInt(STATE_CURRENT_INDEX, currentIndex);
        outState.putInt(STATE_INTERRUPTION_TYPE, interruptionType);
        outState.putBoolean(STATE_INSTALL_ANIMATION, installAnimating);
        outState.putInt(STATE_OPERATION_TYPE, operationType);
    }    

    @Override
    protected Dialog onCreateDialog(final int dialogId) {
        Logger.log("InstallationActivity: onCreateDialog. " );
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(0);
        // With a non-empty message the dialog shows title and message; otherwise the title text
        // becomes the body, so a title-only dialog has no empty message area.
        if (dialogContent.message != null && dialogContent.message.length() > 0) {
            builder.setTitle(dialogContent.title);
            builder.setMessage(dialogContent.message);
        } else {
            builder.setMessage(dialogContent.title);
        }
        // Dialog 7 informs the user about the update of this application
        if (dialogId == 7) {
            builder.setPositiveButton(dialogContent.positiveText, new ConfirmUpdateListener(this));
            builder.setOnCancelListener(new UpdateCancelListener(this));
        } else {
            // Every dialog other than 7 gets both buttons, and its cancel listener covers the case
            // where neither is pressed.
            builder.setPositiveButton(dialogContent.positiveText, new InterruptConfirmListener(this));
            builder.setNegativeButton(dialogContent.negativeText, new InterruptDismissListener(this));
            builder.setOnCancelListener(new InterruptCancelListener(this));
        }
        return builder.create();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem hideItem = menu.findItem(R.id.menu_item_hide);
        // The hide item appears only when showSkipButton has set hideLabel, which happens for runs
        // with more than one id.
        if (hideLabel != null) {
            hideItem.setTitle(lookupText(hideLabel));
            hideItem.setVisible(true);
        } else {
            hideItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_installation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        boolean menuHandled;
        switch (item.getItemId()) {
            case R.id.menu_item_hide:
                NotificationUtils.hide(this);
                menuHandled = true;
                break;
            default:
                menuHandled = super.onMenuItemSelected(featureId, item);
        }
        return menuHandled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cursor, stops the progress animation thread and the poller, and clears busy
        // for whichever way the activity ends.
        closeCursor();
        if (installThread != null && installThread.isAlive()) {
            installThread.interrupt();
        }
        AppSettings.setBoolean(getApplication(), "busy", false);
        stopPolling();
    }
    
    /**
     * Every screen and dialog text goes through this key lookup in the StringProvider.
     */
    private String lookupText(final String id) {
        return hugoController.getString(id);
    }
    
    /**
     * ProgressThread receives the step timeout and start value; installAnimating stays true until
     * finishInstall clears it.
     */
    private void startInstallProgress(long timeout, int start) {
        installThread = new ProgressThread(this, timeout, start);
        installAnimating = true;
        installThread.start();
    }
    
    private void showButton(String label, View.OnClickListener clickListener) {
        cancelButton.setText(lookupText(label));
        cancelButton.setOnClickListener(clickListener);
        cancelButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Title and message keys are resolved and then formatted with the current app's cursor, while
     * a null key leaves that field null, which onCreateDialog treats as absent. The progress area
     * and bar are hidden so only the dialog shows; resumeInstall makes them visible again.
     */
    private void setDialogContent(String title, String message, String positive, String negative) {
        Cursor cc = currentCursor();
        dialogContent = new DialogContent((byte) 0);
        if (title != null) {
            dialogContent.title = NotificationUtils.formatWithCursor(lookupText(title), cc);
        } else {
            dialogContent.title = null;
        }
        if (message != null) {
            dialogContent.message = NotificationUtils.formatWithCursor(lookupText(message), cc);
        } else {
            dialogContent.message = null;
        }
        hideProgressInfo();
        progressBar.setVisibility(View.GONE);
        dialogContent.positiveText = lookupText(positive);
        dialogContent.negativeText = lookupText(negative);
    }
    
    /**
     * Either ends the run with the report or advances to the next id. finishNow forces the report
     * before the last id; autoUpdate sends the current app's _id as the self-update id and waits
     * for the report's result.
     */
    private void finishInstall(final boolean finishNow, final boolean autoUpdate) {
        installAnimating = false;
        Logger.log("InstallationActivity: finished " + currentIndex + "/" 
                + installIds.length + ", selfUpdate?" + autoUpdate);
        // Ends on the last index, e.g. index 2 of 3 ids, or whenever finishNow is set.
        if (currentIndex == installIds.length - 1 || finishNow) {
            stopPolling();
            Intent intent = new Intent(this, InstallerReportActivity.class);
            intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.ORIGIN", origin);
            if (autoUpdate) {
                intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.SELF_UPDATE", autoUpdate);
                intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.SELF_UPDATE_ID", getCursorInt("_id"));
            }
            // With finishNow the current app has not been handled, so it is left out of the
            // report: for 3 ids at index 2, the index drops to 1 and getInstalledIds returns the
            // first two ids.
            if (finishNow) {
                currentIndex--;
            }
            intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.INSTALL_IDS", getInstalledIds());
            intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.OPERATION_TYPE", operationType);
            AppSettings.setBoolean(getApplication(), "busy", false);
            // For an auto-update the activity stays alive; onActivityResult continues with the
            // self-update after the report returns OK.
            if (autoUpdate) {
                startActivityForResult(intent, UPDATE_FINISHED_REQUEST);
            } else {
                startActivity(intent);
                finish();
            }
        } else {
            // The cursor still belongs to the previous id, so it is closed to make currentCursor
            // open the new one.
            currentIndex++;
            closeCursor();
            installCurrent();
        }
    }

    /**
     * Null or empty text removes the view from the layout instead of leaving a blank line.
     */
    static void setTextOrHide(final TextView v, final String string) {
        if (TextUtils.isEmpty(string)) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            v.setText(string);
        }
    }

    /**
     * After shutdown and interrupt the field is nulled, so the next origin 2 installCurrent
     * creates a fresh poller.
     */
    private void stopPolling() {
        if (pollThread != null && pollThread.isAlive()) {
            pollThread.shutdown();
            pollThread.interrupt();
            pollThread = null;
        }
    }

    /**
     * Stops all running work first (installer, poller, progress thread), blocks the back key, then
     * fills dialogContent for the given case and shows dialog 0. Unknown case numbers skip the
     * dialog and call finishWithDetails instead.
     */
    private void showInterruption(final int why) {
        interruptionType = why;
        // Returns whether an install was running; the check below uses it to skip the cancel
        // dialog in that case.
        boolean installOngoing = installer.cancelInstall();
        stopPolling();
        backBlocked = true;
        if (installThread != null && installThread.isAlive()) {
            installThread.interrupt();
        }
        switch (why) {
            case 1:
                setDialogContent("ID Nf_a", "ID Nf_b_v3", "ID Nf_x", "ID Nf_z");
                break;
            case 2:
                setDialogContent("ID Im_a", "ID Im_b_v3", "ID Im_x", "ID Im_z");
                break;
            case 3:
                // Cases 3, 7, 9 and 10 pass a null positive key, so only the negative text comes
                // from a title-free key pair.
                setDialogContent("ID APN01_a", "ID APN01_b", null, "ID APN01_z");
                break;
            case 4:
                setDialogContent("ID Lb_a", "ID Lb_b", "ID Lb_x", "ID Lb_z");
                break;
            case 5:
                setDialogContent(null, operationType == 1 ? "ID C01_a" :
                        "ID updt_cancel_desc", "ID C01_x", "ID C01_z");
                break;
            case 6:
                setDialogContent(null, "ID R01_a", "ID R01_x", "ID R01_z");
                break;
            case 7:
                setDialogContent(null, "ID U01.3_a_v3", null,
                        "ID U01.3_z");
                break;
            case 8:
                setDialogContent(null, "ID RPB_01_a", "ID btn_change", 
                                "ID RPB_01_x");
                break;
            case 9:
                setDialogContent(null, "ID install_failed_desc", null, 
                                "ID install_failed_action");
                break;
            case 10:
                setDialogContent(null, "ID no_connection_desc", null, 
                                "ID no_connection_action");
                break;
            default:
                finishWithDetails();
        }
        // Reads as (why == 5 && installOngoing) || isFinishing(): a back-key cancel during a
        // running install shows no dialog, and a finishing activity never shows one.
        if (why == 5 && installOngoing || isFinishing()) {
            Logger.log("Not showing dialog. Interrup type: [" 
                    + why + "]. Is installation running?: [" 
                    + installOngoing + "]. Is acitvity finishing?: [" 
                    + isFinishing() + "].");
        } else {
            showDialog(0);
        }
    }

    /**
     * Called with the activity for the dialog's positive button; switches on the stored
     * interruptionType. Types 1, 4, 5 and 6 restart the current app through resumeInstall, type 2
     * opens the system storage screen, and type 8 opens settings before leaving.
     */
    static void onInterruptionConfirmed(final InstallationActivity activity) {
        switch (activity.interruptionType) {
            case 1:
                activity.resumeInstall();
                break;
            case 2:
                activity.startActivity(new Intent("android.intent.action.MANAGE_PACKAGE_STORAGE"));
                break;
            // Type 4 first has the installer prepare again, then retries the current app.
            case 4:
                activity.installer.prepareInstall();
                activity.resumeInstall();
                break;
            case 5:
                // For origin 2 the bar returns to the saved overall progress value instead of
                // zero, since it covers all pending files.
                if (activity.origin == 2) {
                    activity.progressBar.setProgress(activity.progressValue);
                } else {
                    activity.progressBar.setProgress(0);
                }
                activity.resumeInstall();
                break;
            case 6:
                activity.resumeInstall();
                break;
            case 8:
                NotificationUtils.openSettings(activity);
                // falls through
            default:
                activity.finishWithDetails();
                break;
        }
    }

    /**
     * Negative button: types 2 and 7 continue the run; each other type leaves through
     * finishWithDetails.
     */
    static void onInterruptionDismissed(final InstallationActivity activity) {
        switch (activity.interruptionType) {
            case 1:
            case 4:
            case 5:
                activity.finishWithDetails();
                break;
            case 2:
                activity.resumeInstall();
                break;
            case 7:
                activity.resumeInstall();
                break;
            default:
                activity.finishWithDetails();
                break;
        }
    }

    /**
     * Reopens the cursor for installIds[currentIndex] when none is cached or it was closed, and
     * moves a fresh cursor to its first row so the column readers below can use it directly.
     */
    private Cursor currentCursor() {
        if (cursor == null || cursor != null && cursor.isClosed()) {
            cursor = appRepository.getCursorForApp(installIds[currentIndex]);
        }
        if (cursor != null && cursor.isBeforeFirst()) {
            cursor.moveToFirst();
        }
        return cursor;
    }
    
    private String getCursorString(String columnName) {
        return NotificationUtils.readColumn(currentCursor(), columnName);
    }
    
    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the column is absent.
     */
    private int getCursorInt(String columnName) {
        Cursor c = currentCursor();
        return c.getInt(c.getColumnIndexOrThrow(columnName));
    }

    private void closeCursor() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
    }

    final long getCursorLong(final String columnName) {
        Cursor c = currentCursor();
        return c.getLong(c.getColumnIndexOrThrow(columnName));
    }

    /**
     * Only runs outside origin 2 set a title: one id picks a key by operation type (1, 3, else),
     * several ids use one shared key, formatted with the current app's cursor.
     */
    private void showTitle() {
        int instIdsLength = installIds.length;
        int opType = operationType;
        int origin = this.origin;
        String title = null;
        
        if (origin != 2) {
            if (instIdsLength == 1) {
                if (opType == 1) {
                    title = "ID is_title";
                } else if (opType == 3) {
                    title = "ID us_title";
                } else {
                    title = "ID rs_title";
                }
            } else {
                title = "ID mus_title";
            }
        } 
        if (title != null) {
            setScreenTitle(NotificationUtils.formatWithCursor(lookupText(title), currentCursor()));
        }
    }

    /**
     * The step timeout grows with install_size. Example: install_size 102400 and bar max 100 give
     * 102400*3/1024 = 300, divided by 50 gives a timeout of 6. The animation starts at the bar
     * maximum. Origin 2 runs skip it.
     */
    static void animateInstallBySize(final InstallationActivity activity) {
        if (activity.origin != 2) {
            activity.startInstallProgress(Math.round(activity.getCursorLong("install_size") * 3.0F / 1024.0F
                    / (activity.progressBar.getMax() / 2)), activity.progressBar.getMax());
        }
    }

    /**
     * Moves to the next id, or to the report on the last one, without forcing an early report.
     */
    static void proceedToNext(final InstallationActivity activity) {
        activity.finishInstall(false, false);
    }

    /**
     * Restarts the animation from zero. Example: install_size 10240000 gives 10240000/100/1024 =
     * 100 and, with max 100, a timeout of 1; size/max is long division, so the value is already
     * whole before rounding.
     */
    static void restartInstallAnimation(final InstallationActivity activity) {
        activity.progressBar.setProgress(0);
        long size = activity.getCursorLong("install_size") / 100L / 1024L;
        int max = activity.progressBar.getMax();
        activity.startInstallProgress(Math.round(size / max), max);
    }

    static void advanceToNext(final InstallationActivity activity) {
        activity.finishInstall(false, false);
    }
    
    /**
     * Starts the operation for installIds[currentIndex]: clears any interruption, checks for a
     * self-update, sets up the screen for the origin, then hands the entry id to the Installer.
     * Called on first focus, by resumeInstall, by finishInstall for the next id, and after the
     * auto-update report.
     */
    final void installCurrent() {
        interruptionType = 0;
        removeDialog(DIALOG_CANCEL);
        Cursor cc = currentCursor();
        // No cursor for this id ends the whole run.
        if (cc == null) {
            AppSettings.setBoolean(getApplication(), "busy", false);
            finish();
            return;
        }
        String id = null;
        // The self-update check is made only for the last id; priority sorting in onCreate decides
        // which app ends up last.
        if (installIds.length == 1 || currentIndex == installIds.length - 1) {
            String packageName = getCursorString("package_name");
            if (getPackageName().equals(packageName)) {
                boolean wasUpdated = getIntent()
                        .getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.SELF_UPDATE", false);
                boolean dialogDisplayed = getIntent()
                        .getBooleanExtra("com.ixvoza.vodafon360updates.intent.extra.DIALOG_DISPLAYED", false);
                // DIALOG_DISPLAYED is written into the activity's own intent below, so this branch
                // runs at most once per intent.
                if (!dialogDisplayed) {
                    // In a batch that has not yet reported, the other apps are reported first with
                    // finishNow and autoUpdate; onActivityResult then comes back here with
                    // SELF_UPDATE set, which leads to the dialog branch.
                    if (installIds.length != 1 && !wasUpdated) {
                        Logger.log("InstallationActivity: Showing installation report before auto-update.");
                        finishInstall(true, true);
                    } else {
                        Logger.log("InstallationActivity: Informing user of auto-update.");
                        hideProgressInfo();
                        Intent intent1 = getIntent();
                        intent1.putExtra("com.ixvoza.vodafon360updates.intent.extra.DIALOG_DISPLAYED", true);
                        setIntent(intent1);
                        dialogContent = new DialogContent((byte) 0);
                        dialogContent.title = null;
                        dialogContent.message = lookupText("ID U01.3_a_v3");
                        dialogContent.positiveText = lookupText("ID U01.3_z");
                        dialogContent.negativeText = null;

                        if (!isFinishing()) {
                            showDialog(7);
                        }
                    }
                    // Returns without starting the installer; dialog 7's listeners decide how the
                    // run continues.
                    return;
                }
            } 
        } 
        showTitle();
        showProgressInfo();
        findViewById(R.id.header_brand).setClickable(false);
        findViewById(R.id.header_brand).setFocusable(false);
        // Origin 2 runs that are not self-updates show the poller text and link button instead of
        // the per-app texts below.
        if (origin == 2 && !getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.SELF_UPDATE", false)) {
            findViewById(R.id.header_btn_about).setVisibility(View.GONE);
            findViewById(R.id.header_btn_settings).setVisibility(View.GONE);

            if (pollThread == null) {
                descriptionView.setText(lookupText("ID PL_04_a_v3"));
                showButton("ID PL_04_z", new LinkClickListener(this));
                pollThread = new PollThread(this, new Handler());
            } else {
                pollThread.refresh();
            }
            // A new poller is started once, and a refreshed one is started again only if its
            // thread is no longer running.
            if (!pollThread.isAlive()) {
                pollThread.start();
            }
        } else if (origin == 4) {
            finishInstall(false, false);
            return;
        } else {
            findViewById(R.id.header_btn_about).setVisibility(View.GONE);
            findViewById(R.id.header_btn_settings).setVisibility(View.GONE);

            // Inside this branch origin can still be 2 during a self-update; then no progress text
            // key is chosen and progressTextView keeps its content.
            if (origin != 2) {
                if (installIds.length == 1) {
                    if (operationType == 1) {
                        id = "ID is_pb";
                    } else if (operationType == 3) {
                        id = "ID us_pb";
                    } else {
                        id = "ID rs_pb";
                    }
                } else {
                    id = "ID mus_pb";
                }
            }
            if (id != null) {
                String text = NotificationUtils.formatWithCursor(lookupText(id), cc);
                setTextOrHide(progressTextView, text);
            }
            if (installIds.length == 1) {
                String s;
                if (operationType == 1) {
                    s = lookupText("ID is_desc");
                } else if (operationType == 3) {
                    s = lookupText("ID us_desc");
                } else {
                    s = lookupText("ID rs_desc");
                }
                descriptionView.setText(NotificationUtils.formatWithCursor(s, currentCursor()));
            } else {
                // Several ids get a position line first, e.g. currentIndex 1 of 3 ids formats with
                // "2" and "3", then the shared description.
                StringBuilder sb = new StringBuilder();
                sb.append(NotificationUtils.formatArgs(lookupText("ID U01.2_a_1"), 
                            String.valueOf(currentIndex + 1), String.valueOf(installIds.length)));
                sb.append("\n\n");
                sb.append(NotificationUtils.formatWithCursor(lookupText("ID mus_desc"), currentCursor()));
                descriptionView.setText(sb);
            }
            showSkipButton();
        }
        // Origin 2 keeps back blocked for the whole run and gives this app its share of the bar.
        // Example: max 100, fileSize 2000, totalFileSize 8000 gives 25.
        if (origin == 2) {
            backBlocked = true;
            int fileSize = getCursorInt("file_size");
            // When totalFileSize is 0 this throws ArithmeticException. The product is taken as a
            // long so that large file sizes stay in range.
            applicationPercentage = (int) ((long) progressBar.getMax() * fileSize / totalFileSize);
            Logger.log("Installation: currentApplicationPercentage => " 
                    + applicationPercentage + " (" + fileSize + "/" + totalFileSize + ")");
        } else {
            progressBar.setProgress(0);
            // Removal runs (operation 2) leave the cancel button and back-key state as they are.
            if (operationType != 2) {
                cancelButton.setVisibility(View.VISIBLE);
                backBlocked = false;
            }
        }
        // Operation 1 and 3 hand the id to setInstallId, operation 2 removes the package, and any
        // other type ends the run.
        id = getCursorString("entryId");
        switch (operationType) {
            case 1:
            case 3:
                installer.setInstallId(id);
                break;
            case 2:
                installer.deletePackage(id);
                break;
            default:
                AppSettings.setBoolean(getApplication(), "busy", false);
                finish();
        }
    }
    
    /**
     * Outside origin 2: a single removal hides cancel and blocks back; several ids also enable the
     * menu hide item; otherwise the continue button is shown.
     */
    private void showSkipButton() {
        if (origin != 2) {
            if (installIds.length == 1) {
                if (operationType == 2) {
                    disableCancel();
                    return;
                }
            } else {
                hideLabel = "ID I01_x";
            }
            showButton("ID I01_z", new ContinueClickListener(this));
        }        
    }
    
    /**
     * Drops the cached dialog and restores the progress area that setDialogContent hid before
     * running the current id again.
     */
    final void resumeInstall() {
        removeDialog(DIALOG_CANCEL);
        showSkipButton();
        showProgressInfo();
        progressBar.setVisibility(View.VISIBLE);
        installCurrent();
    }
    
    /**
     * After at least one id, and not during a self-update, the run ends with the report of the ids
     * before the current one. Otherwise a single-id run outside origin 5 opens that app's details
     * screen before finishing.
     */
    final void finishWithDetails() {
        if (currentIndex > 0 && !getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.SELF_UPDATE", false)) {
            finishInstall(true, false);
        } else {
            AppSettings.setBoolean(getApplication(), "busy", false);
            if (installIds != null && installIds.length == 1 && origin != 5) {
                Intent intent = new Intent(this, ApplicationDetailsActivity.class);
                intent.putExtra("_id", installIds[0]);
                startActivity(intent);
            }
            finish();
        }
    }
    
    final void showProgressInfo() {
        findViewById(R.id.progress_info).setVisibility(View.VISIBLE);
    }
    
    private void hideProgressInfo() {
        findViewById(R.id.progress_info).setVisibility(View.GONE);
    }
    
    /**
     * On the last index the array itself is returned; otherwise a copy of ids 0..currentIndex,
     * e.g. index 1 of [4, 9, 2] gives [4, 9].
     */
    private int[] getInstalledIds() {
        int[] result;
        if (currentIndex == installIds.length - 1) {
            result = installIds;
        } else {
            result = new int[currentIndex + 1];
            for (int i = 0; i <= currentIndex; i++) {
                result[i] = installIds[i];
            }
        }
        return result;
    }
    
    /**
     * Shows dialog 0 again with whatever dialogContent currently holds.
     */
    protected final void showFailureDialog() {
        if (!isFinishing()) {
            showDialog(0);
        }
    }
    
    /**
     * An OK result from the report marks SELF_UPDATE so installCurrent now shows the auto-update
     * dialog. Origin 2 narrows the run to the single next id; other origins step currentIndex back
     * to the last id, which finishInstall had decremented.
     */
    @Override
    protected void onActivityResult(final int requestCode, 
            final int resultCode, final Intent data) {
        if (requestCode == UPDATE_FINISHED_REQUEST && resultCode == RESULT_OK) {
            Logger.log("InstallationActivity: Returned from report. Starting auto-update.");
            Intent intent = getIntent();
            intent.putExtra("com.ixvoza.vodafone360updates.intent.extra.SELF_UPDATE", true);
            setIntent(intent);
            if (origin == 2) {
                int[] arr = new int[] {
                        installIds[currentIndex + 1]
                };
                installIds = arr;
                currentIndex = 0;
            } else {
                currentIndex++;
            }
            installCurrent();
        } else {
            finish();
        }
    }

    /**
     * Back is always consumed here; when not blocked it opens the cancel interruption (type 5)
     * instead of leaving.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean keyDown;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backBlocked) {
                showInterruption(5);
            }
            keyDown = true;
        } else {
            keyDown = super.onKeyDown(keyCode, event);
        }
        return keyDown;
    }
    
    /**
     * Each reporter callback only posts a message to uiHandler and touches no views itself.
     */
    @Override
    public final void onVerifying() {
        uiHandler.sendEmptyMessage(STATUS_VERIFYING);
    }

    /**
     * This and the callbacks below post ON_ERROR with a distinct arg1 value (1, 2, 4, 8, 9, 10)
     * that tells the handler which case occurred.
     */
    @Override
    public final void onDownloadComplete() {
        uiHandler.sendMessage(uiHandler.obtainMessage(ON_ERROR, 1, 0));
    }
    
    @Override
    public final void onDownloadFailed() {
        uiHandler.sendMessage(uiHandler.obtainMessage(ON_ERROR, 2, 0));
    }
    
    @Override
    public final void onDownloadStarted() {
        uiHandler.sendMessage(uiHandler.obtainMessage(ON_ERROR, 4, 0));
    }
    
    @Override
    public final void onInstallStarted() {
        uiHandler.sendEmptyMessage(STATUS_INSTALL_ONGOING);
    }
    
    @Override
    public final void onInstallComplete() {
        uiHandler.sendEmptyMessage(APP_INSTALLED);
    }
    
    @Override
    public final void onInstallReady() {
        uiHandler.sendEmptyMessage(STATUS_INSTALLABLE);
    }

    @Override
    public final void onCancelled() {
        uiHandler.sendEmptyMessage(ON_CANCELLED);
    }

    @Override
    public final void onProgressChanged(final int progress) {
        Message m = uiHandler.obtainMessage();
        m.what = STATUS_ON_PROGRESS;
        m.arg1 = progress;
        uiHandler.sendMessage(m);
    }
    
    protected final void disableCancel() {
        cancelButton.setVisibility(View.GONE);
        backBlocked = true;
    }

    @Override
    public final void onStateChanged(final boolean locked) {
        Message m = uiHandler.obtainMessage(ON_STATE_CHANGED);
        m.arg1 = locked ? 1 : 0;
        uiHandler.sendMessage(m);
    }
    
    @Override
    public final void onNetworkError() {
        uiHandler.sendMessage(uiHandler.obtainMessage(ON_ERROR, 8, 0));
    }
    
    /**
     * A single-id run reports the error: code 6 maps to arg1 10 and any other code to 9. In a
     * multi-id run the error is passed on as an unfinished app so the batch continues.
     */
    @Override
    public final void onInstallError(final int error) {
        if (installIds.length == 1) {
            if (error == 6) {
                uiHandler.sendMessage(uiHandler.obtainMessage(ON_ERROR, 10, 0));
            } else {
                uiHandler.sendMessage(uiHandler.obtainMessage(ON_ERROR, 9, 0));
            }
        } else {
            onAppFinished(false);
        }
    }
    
    /**
     * arg1 is 1 when the app finished and 0 otherwise; onInstallError passes 0 here.
     */
    @Override
    public final void onAppFinished(final boolean finished) {
        Message m = uiHandler.obtainMessage(INSTALL_COMPLETE);
        m.arg1 = finished ? 1 : 0;
        uiHandler.sendMessage(m);
    }
    
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On the first focus only: install and update runs start at once, while a removal shows
        // its title and asks first with interruption 6.
        if (awaitingFocus) {
            awaitingFocus = false;
            hideLabel = null;
            switch (operationType) {
                case 1: case 3:
                    installCurrent();
                    break;
                case 2:
                    showTitle();
                    showInterruption(6);
                    break;
                default:
                    AppSettings.setBoolean(getApplication(), "busy", false);
                    finish();
                    return;
            }
        }
        // After interruption 2 opens the storage screen, regaining focus shows the same dialog
        // again.
        if (hasFocus && interruptionType == 2) {
            if (!isFinishing()) {
                showDialog(0);
            }
        }
    }
}
