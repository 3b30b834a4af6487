/*
 * Shows the result screen after one or more install, uninstall or update operations, whose record
 * ids arrive as intent extras along with an origin code, an operation type and a self-update flag.
 * onCreate turns each record, read through database cursors, into an entry with an id, an optional
 * name and an OK or error status. buildReportContent then picks title, main and extra text keys
 * from the entry count, the operation and the origin. onCreate resolves those keys, fills in app
 * names, and wires the buttons to launch the single app or leave through exitToHome. With a single
 * id the cursor stays open in a field: it is deactivated on pause, requeried on resume and closed
 * on destroy.
 */
package com.ixvoza.vodafone360updates.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.controllers.data.AppDatabase;
import com.ixvoza.vodafone360updates.controllers.data.StringProvider;
import com.ixvoza.vodafone360updates.utils.Logger;

import java.util.ArrayList;

public class InstallerReportActivity extends CommonActivity {
    /**
     * Read from the intent with a default of 1; the value 2 changes titles, texts and buttons, and
     * 5 changes only the exit path.
     */
    private int origin;
    private StringProvider textResolver;

    private static final int OPERATION_INSTALL                   = 1;
    private static final int OPERATION_UNINSTALL                 = 2;
    private static final int OPERATION_UPDATE                    = 3;

    private static final int INSTALL_STATUS_OK                   = 1;
    private static final int INSTALL_STATUS_ERROR                = 0;

    private boolean selfUpdate;

    /**
     * One report row per record; status holds the INSTALL_STATUS constants, not the raw database
     * status, and name is set only when several ids were given.
     */
    private static class InstallEntry{
        public int id;
        public int status;
        public String name;
    };

    /**
     * Raw list of InstallEntry in installIds order, but ids whose cursor came back null are
     * skipped, so positions need not match installIds.
     */
    private ArrayList entries;
    private int[] installIds;
    private int operationType;

    /**
     * Set only when exactly one id was given and null otherwise; shared with the lifecycle methods
     * and LaunchClickListener.
     */
    Cursor cursor;

    AppDatabase installRecords;

    /**
     * Holds unresolved string keys, not display text; onCreate passes body and extra through
     * resolveText, and launch decides whether the launch button is shown.
     */
    private static class ReportContent {
        public String title;
        public String body;
        public String extra;
        public boolean launch;
        public ReportContent(String titleText, String mainDescription, String extraDescription, boolean suggestLaunch) {
            title = titleText;
            body = mainDescription;
            extra = extraDescription;
            launch = suggestLaunch;
        }
    };

    /**
     * With origin 2 and this activity at the root of its task, goes to the home screen; otherwise,
     * unless origin is 5, returns to the services list and reports RESULT_OK. It finishes in every
     * branch.
     */
    final void exitToHome() {
        if(origin == 2 && isTaskRoot()) {
            ActivityNavigator.openHomeScreen(this, 0);
            finish();
        }
        else {
            if(origin != 5) {
                Intent i = new Intent(this, AllEmbeddedServicesActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a running services list and drops the
                // activities above it instead of stacking a new copy.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
    }

    /**
     * Must run after onCreate has filled entries and, for a single id, cursor, since both are read
     * here.
     */
    private ReportContent buildReportContent() {
        String title = null;
        String string = null;
        String description = null;
        boolean canLaunch = false;

        int n = installIds.length;

        int operation = operationType;

        // A title is chosen only when origin is not 2, so with origin 2 the returned title stays
        // null.
        if(origin != 2) {
            if(n == 1) {
                switch(operation) {
                    case OPERATION_INSTALL:
                    {
                        title = "ID install_report_title";
                        break;
                    }
                    // Default shares the uninstall case, so any unknown operation type gets the
                    // uninstall title.
                    case OPERATION_UNINSTALL:
                    default:
                    {
                        title = "ID uninstall_report_title";
                        break;
                    }
                    case OPERATION_UPDATE:
                    {
                        title = "ID update_report_title";
                        break;
                    }
                }
            }
            else {
                title = "ID mus_title";
            }
        }

        // Origin 2 ignores the operation type and never offers launch. Example: three entries with
        // two errors give e = 2, so the main key is "ID I03_a_2_v3" and the extra key is "ID
        // PL_08_b_v3".
        if(origin == 2) {
            if(installIds.length == 1) {
                // A single id always leaves exactly one entry here, because onCreate returns early
                // when its cursor is null.
                if(((InstallEntry)entries.get(0)).status == INSTALL_STATUS_ERROR) {
                    description = "ID I03_a_1_v3";
                }
                else {
                    description = "ID PL_08_b_v3";
                }
            }
            else {
                int e = 0;
                int n2 = entries.size();
                for(int i = 0; i < n2; ++i) {
                    InstallEntry entry = (InstallEntry)entries.get(i);
                    if(entry.status == INSTALL_STATUS_ERROR)
                        ++e;
                }
                if(e == 0) {
                    description = "ID PL_08_b_v3";
                }
                else if(e == 1) {
                    description = "ID I03_a_1_v3";
                    string = "ID PL_08_b_v3";
                }
                else {
                    description = "ID I03_a_2_v3";
                    string = "ID PL_08_b_v3";
                }
            }
            return new ReportContent(title, description, string, false);
        }

        // On success a single entry gets a main key; on failure the key goes into extra and the
        // main key stays null, so onCreate shows only the extra text.
        if(installIds.length == 1) {
            if(((InstallEntry)entries.get(0)).status == INSTALL_STATUS_OK) {
                // Allow to launch the app, if we did install or update it.
                switch(operationType) {
                    case OPERATION_INSTALL:
                        description = "ID I02_a";
                        // allow_launch is read from the cursor kept by onCreate; only the value 1
                        // enables the launch button.
                        canLaunch = (getIntColumn("allow_launch") == 1);
                        break;
                    case OPERATION_UNINSTALL:
                        description = "ID R03_a_1";
                        break;
                    case OPERATION_UPDATE:
                        description = "ID U02.1_a";
                        canLaunch = (getIntColumn("allow_launch") == 1);
                        break;
                    default:
                        assert(false);
                }
            }
            else {
                // Report failure.
                switch(operationType) {
                    case OPERATION_INSTALL:
                        string = "ID I03_a_1_v3";
                        break;
                    case OPERATION_UNINSTALL:
                        string = "ID R03_a_2";
                        break;
                    case OPERATION_UPDATE:
                        string = "ID U02.1_a_1_v3";
                        break;
                }
            }
        }
        else {
            // Example: three successes and one failure give main key "ID U02.2_b" and extra key
            // "ID U03_b". With no successes the main key is null.
            int installs2 = countByStatus(INSTALL_STATUS_OK);
            int failures = countByStatus(INSTALL_STATUS_ERROR);

            description = ((installs2 > 1) ? "ID U02.2_b" : ((installs2 == 1) ? "ID U02.2_a" : null));

            if(failures > 1) {
                string = "ID U03_a";
            }
            else if(failures == 1) {
                string = "ID U03_b";
            }
        }
        return new ReportContent(title, description, string, canLaunch);
    }

    /**
     * Linear count over entries; returns 0 when the list is empty.
     */
    private int countByStatus(int statusCode) {
        int n = 0;
        int n2 = entries.size();
        for(int i = 0; i < n2; ++i) {
            InstallEntry entry = (InstallEntry)entries.get(i);
            if(entry.status == statusCode) {
                ++n;
            }
        }
        return n;
    }

    /**
     * Reads the current row of the shared cursor; getColumnIndexOrThrow throws
     * IllegalArgumentException when the column is absent.
     */
    private int getIntColumn(String name) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(name));
    }

    /**
     * Keeps the order of entries and returns an empty array when no entry matches.
     */
    private String[] getNamesByStatus(int statusCode) {
        ArrayList<String> list = new ArrayList<String>();
        int n = entries.size();
        for(int i = 0; i < n; ++i) {
            InstallEntry entry = (InstallEntry)entries.get(i);
            if(entry.status == statusCode) {
                list.add(entry.name);
            }
        }
        String[] newArray = new String[list.size()];
        return (String[])list.toArray( newArray );
    }

    /**
     * Callers index [0] only after a count has shown at least one matching entry.
     */
    private Integer[] getIdsByStatus(int statusCode) {
        ArrayList<Integer> array = new ArrayList<Integer>();
        int n = entries.size();
        for(int i = 0; i < n; ++i) {
            InstallEntry entry = (InstallEntry)entries.get(i);
            if(entry.status == statusCode) {
                array.add(Integer.valueOf(entry.id));
            }
        }
        Integer[] newArray = new Integer[array.size()];
        return (Integer[])array.toArray( newArray );
    }

    private String resolveText(String s) {
        return textResolver.getString(s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without ids there is nothing to report, so the activity ends before any layout is set.
        installIds = getIntent().getIntArrayExtra("com.ixvoza.vodafone360updates.intent.extra.INSTALL_IDS");
        if(installIds == null || installIds.length == 0) {
            finish();
            return;
        }
        // Missing extras default to origin 1, the install operation, and no self-update.
        origin = getIntent().getIntExtra("com.ixvoza.vodafone360updates.intent.extra.ORIGIN", 1);
        operationType = getIntent().getIntExtra("com.ixvoza.vodafone360updates.intent.extra.OPERATION_TYPE", 1);
        selfUpdate = getIntent().getBooleanExtra("com.ixvoza.vodafone360updates.intent.extra.SELF_UPDATE", false);
        installRecords = ((HugoApplication)getApplication()).getAppDatabase();
        textResolver = ((HugoApplication)getApplication()).getStringProvider();
        setContentView(R.layout.installation_report_screen);
        entries = new ArrayList(installIds.length);
        // A single id keeps its cursor open for later column reads. Success means raw status 0 for
        // install or update and raw status 2 for uninstall. Any other operation type leaves status
        // at its default 0, which equals INSTALL_STATUS_ERROR.
        if(installIds.length == 1) {
            InstallEntry le = new InstallEntry();
            le.id = installIds[0];
            cursor = installRecords.getInstallCursor(installIds[0]);
            if(cursor == null) {
                finish();
                return;
            }
            int status = getIntColumn("status");
            if(operationType == OPERATION_INSTALL || operationType == OPERATION_UPDATE) {
                if(status == 0) {
                    le.status = INSTALL_STATUS_OK;
                }
                else {
                    le.status = INSTALL_STATUS_ERROR;
                }
            }
            else if(operationType == OPERATION_UNINSTALL) {
                if(status == 2) {
                    le.status = INSTALL_STATUS_OK;
                }
                else {
                    le.status = INSTALL_STATUS_ERROR;
                }
            }
            entries.add(le);
        }
        else {
            // With several ids, each cursor is read and closed at once, and raw status 0 counts as
            // success whatever the operation.
            cursor = null;
            for(int i = 0, n = installIds.length; i < n; ++i) {
                Cursor mc = installRecords.getInstallCursor(installIds[i]);
                if(mc != null) {
                    InstallEntry entry = new InstallEntry();
                    entry.id = installIds[i];
                    entry.name = ActivityNavigator.readStringColumn(mc, "display_name");
                    if(ActivityNavigator.readIntColumn(mc, "status") == 0) {
                        entry.status = INSTALL_STATUS_OK;
                    }
                    else {
                        entry.status = INSTALL_STATUS_ERROR;
                    }
                    entries.add(entry);
                    mc.close();
                }
            }
        }

        if(entries.size() == 0) {
            finish();
        }

        String description = null;
        ReportContent content = buildReportContent();
        setHeaderTitle(content.title);

        if(content.body != null) {
            description = resolveText(content.body);
            int installs = countByStatus(INSTALL_STATUS_OK);
            // Origin 2 names the failed apps. One failure fills a single name from a cursor,
            // reusing the field when present or opening one for the failed id; otherwise the list
            // of failed names is used.
            if(origin == 2) {
                findViewById(R.id.header_btn_about).setVisibility(View.GONE);
                findViewById(R.id.header_btn_settings).setVisibility(View.GONE);
                int failures = countByStatus(INSTALL_STATUS_ERROR);
                if(failures == 1) {
                    Cursor mc = (cursor != null) ? cursor : installRecords.getInstallCursor(getIdsByStatus(INSTALL_STATUS_ERROR)[0]);
                    if(mc != null) {
                        description = ActivityNavigator.fillAppName(description, mc );
                    }
                }
                else {
                    description = ActivityNavigator.fillAppNames(description, getNamesByStatus(INSTALL_STATUS_ERROR));
                }
            }
            else {
                findViewById(R.id.header_btn_about).setVisibility(View.GONE);
                findViewById(R.id.header_btn_settings).setVisibility(View.GONE);
                // For other origins the main text names the successful apps: a list when there are
                // several, one cursor-based name when there is one.
                if(installs > 1) {
                    description = ActivityNavigator.fillAppNames(description, getNamesByStatus(INSTALL_STATUS_OK));
                }
                else if(installs == 1) {
                    Cursor mc = (cursor != null) ? cursor : installRecords.getInstallCursor(getIdsByStatus(INSTALL_STATUS_OK)[0]);
                    if(mc != null) {
                        description = ActivityNavigator.fillAppName(description, mc);
                    }
                }
            }
            // The extra text is appended after a blank line, and the failed-app names are then
            // filled into the whole combined string.
            if(content.extra != null) {
                description = description.concat("\n\n").concat(resolveText(content.extra));
                int failures = countByStatus(INSTALL_STATUS_ERROR);
                if(failures > 1) {
                    description = ActivityNavigator.fillAppNames(description, getNamesByStatus(INSTALL_STATUS_ERROR));
                }
                else if(failures == 1) {
                    Cursor mc = (cursor != null) ? cursor : installRecords.getInstallCursor(getIdsByStatus(INSTALL_STATUS_ERROR)[0]);
                    if(mc != null) {
                        description = ActivityNavigator.fillAppName(description, mc);
                    }
                }
            }
        }
        else if(content.extra != null) {
            description = resolveText(content.extra);
            int failures = countByStatus(INSTALL_STATUS_ERROR);
            if(failures > 1) {
                description = ActivityNavigator.fillAppNames(description, getNamesByStatus(INSTALL_STATUS_ERROR));
            }
            else if(failures == 1) {
                Cursor mc = (cursor != null) ? cursor : installRecords.getInstallCursor(getIdsByStatus(INSTALL_STATUS_ERROR)[0]);
                if(mc != null) {
                    description = ActivityNavigator.fillAppName(description, mc);
                }
            }
        }

        TextView descriptionTextView = (TextView)findViewById(R.id.description);
        // Null or empty text hides the view, so the layout leaves no blank gap.
        if(description != null && !description.equals("")) {
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(description);
        }
        else {
            descriptionTextView.setVisibility(View.GONE);
        }


        TextView okButton = (TextView)findViewById(R.id.btn_positive);
        TextView cancelButton = (TextView)findViewById(R.id.btn_negative);

        // Origin 2 and self-updates show one button and hide the other; both exit through
        // exitToHome.
        if(origin == 2 || selfUpdate)
        {
            okButton.setText(resolveText("ID PL_08_c"));
            okButton.setOnClickListener(new DoneClickListener(this));
            cancelButton.setVisibility(View.GONE);
        }
        else {
            // The launch button appears only when buildReportContent allowed it; otherwise only
            // the close button stays visible.
            if (content.launch) {
                okButton.setText(resolveText("ID irs_launch"));
                okButton.setOnClickListener(new LaunchClickListener(this));
            }
            else {
                okButton.setVisibility(View.GONE);
            }
            cancelButton.setText(resolveText("ID irs_close"));
            if(operationType == OPERATION_UNINSTALL) {
                cancelButton.setBackgroundResource(R.drawable.btn_purple);
                cancelButton.setTextColor(getResources().getColor(R.color.text_button));
            }
            cancelButton.setOnClickListener(new CloseClickListener(this));
        }

        // Focus goes to whichever button is visible, so key navigation starts on a usable control.
        if(okButton.getVisibility() == View.VISIBLE) {
            okButton.requestFocus();
        }
        else {
            cancelButton.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(cursor != null) {
            cursor.close();
        }
    }

    /**
     * Back runs the same exit path as the buttons and consumes the event by returning true; other
     * keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            exitToHome();
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(cursor != null) {
            // Frees the cursor's data while paused; onResume requeries it and moves to the first
            // row so later column reads see current data.
            cursor.deactivate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(cursor != null) {
            cursor.requery();
            cursor.moveToFirst();
        }
    }

    /**
     * Reopens the cursor for the first successful id if it was closed, then launches that
     * package's launch intent. When the package has no launch intent, nothing happens and the
     * screen stays open.
     */
    private static class LaunchClickListener implements View.OnClickListener {
        private InstallerReportActivity activity;

        LaunchClickListener(InstallerReportActivity activity2) {
            activity = activity2;
        }

        public void onClick(View v) {
            if(activity.cursor.isClosed()) {
                activity.cursor = activity.installRecords.getInstallCursor(activity.getIdsByStatus(INSTALL_STATUS_OK)[0]);
            }
            String packageName = ActivityNavigator.readStringColumn(activity.cursor, "package_name");
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if(launchIntent != null) {
                Logger.log("InstallerReportActivity: Launching application for package: '" + packageName + "'");
                activity.startActivity(launchIntent);
                activity.finish();
            }
        }
    }

    /**
     * Close and Done both call exitToHome; they differ only in which setup branch attaches them.
     */
    private static class CloseClickListener implements View.OnClickListener {
        private InstallerReportActivity activity;
        public CloseClickListener(InstallerReportActivity activity2) {
            activity = activity2;
        }
        public void onClick(View v) {
            activity.exitToHome();
        }
    }

    private static class DoneClickListener implements View.OnClickListener {
        private InstallerReportActivity activity;
        public DoneClickListener(InstallerReportActivity activity2) {
            activity = activity2;
        }
        public void onClick(View v) {
            activity.exitToHome();
        }
    }
}
