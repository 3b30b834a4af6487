package com.ixvoza.host;

import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: Android answers a committed install session through the status receiver the app gave it, with the
 * outcome in the extras (status, session, package); Robolectric's session sends that receiver an intent without
 * extras. This shadow answers as Android does for an install that succeeds. Not registered for every test: a test
 * that installs through a session names it in its @Config.
 */
@Implements(PackageInstaller.Session.class)
public class ShadowCommittedSession extends ShadowPackageInstaller.ShadowSession {

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's session keeps its id in a field named sessionId, read by reflection; a
        // renamed field breaks this line.
        int sessionId = ReflectionHelpers.getField(this, "sessionId");
        // The package name is the one the app put in the session's params.
        PackageInstaller.SessionInfo session = app.getPackageManager().getPackageInstaller().getSessionInfo(sessionId);
        Intent outcome = new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, session.getAppPackageName())
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
        try {
            // Code 0 and no callback or handler: the receiver just gets the outcome intent, as it
            // would from Android.
            statusReceiver.sendIntent(app, 0, outcome, null, null);
        } catch (IntentSender.SendIntentException e) {
            // Unchecked, because commit declares no exception.
            throw new IllegalStateException(e);
        }
    }
}
