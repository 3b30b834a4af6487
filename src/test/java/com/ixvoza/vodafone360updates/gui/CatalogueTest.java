package com.ixvoza.vodafone360updates.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixvoza.host.Host;
import com.ixvoza.vodafone360updates.R;

import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.gui.fragment.SelfUpdateDialogFragment;
import com.ixvoza.vodafone360updates.gui.fragment.SubCategoryList;
import com.ixvoza.vodafone360updates.installer.InstallerService;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * The catalogue as a user sees it: the launcher activity syncs from the catalogue server and
 * lists the served items, offers the app's own update when the server links one, and stays
 * empty when the server fails. Replaced by its own update, the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends ServedAppTest {

    @Before
    public void firstRunDone() {
        // The rooted-device acceptance is left to each test, so
        // selfUpdateLinkLeadsToTheSelfUpdateDialog goes through the device check at start.
        AppSettings.setBoolean(app, "setting.application.terms_and_conditions_accepted", true);
        SettingsManager.setBooleanSetting(app, "setupwizardviewed", true);
    }

    @Test
    public void catalogueListsTheServedItems() {
        AppSettings.setDeviceRootedAccepted(app);
        MainActivity activity = startMainActivity();

        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof SubCategoryList);
        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        // both served sub-categories, and the items of the carousel one
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Featured", "Tools", "Backup", "Help")));
    }

    @Test
    public void selfUpdateLinkLeadsToTheSelfUpdateDialog() throws Exception {
        // "home" is served with the update-app link besides the self and root-category links.
        serve("home", "{ \"links\": {"
                + " \"self\": { \"href\": \"{server}/home\" },"
                + " \"http://a42.ixvoza.com/rels/sc2/root-category\": { \"href\": \"{server}/categories/root\" },"
                + " \"http://a42.ixvoza.com/rels/start-one/update-app\": { \"href\": \"{server}/apk/self.apk\" } } }");

        // the device check at start (not rooted) goes on to offer the update
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the services the start queued, then the main looper delivers what they posted.
        runStartedServices();
        ShadowLooper.idleMainLooper();

        // The dialog is found by the tag it is shown under.
        DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("updates_dialog");
        assertTrue(dialog instanceof SelfUpdateDialogFragment);
        // no download runs yet, so there is nothing to stop
        assertFalse(dialog.getDialog().findViewById(R.id.stop).isShown());

        // later: back in the catalogue, the update line sits above the served list
        dialog.getDialog().findViewById(R.id.cancel).performClick();
        // Pausing and resuming brings the catalogue back into view with the update line.
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        List<String> texts = visibleTexts(main.get().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Featured", "Tools")));
        // a tap on the update line's message opens the dialog again
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("updates_dialog"));
        // A real tap through the window, so whichever view lies on top at that point receives it.
        tap(main.get(), main.get().findViewById(R.id.upgrade_message));
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("updates_dialog") instanceof SelfUpdateDialogFragment);
    }

    @Test
    public void tapOnTheGreetingsNameEditsIt() {
        AppSettings.setDeviceRootedAccepted(app);
        MainActivity activity = startMainActivity();
        EditText name = (EditText) activity.findViewById(R.id.et_toolbar_name);

        tap(activity, name);
        assertTrue(name.hasFocus());
        // the user types a name and closes it with the keyboard's Done
        name.setText("Ann");
        // Done on the keyboard is what stores the name.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("Ann", AppSettings.getString(app, "setting.application.client_name"));
    }

    /** A finger's tap on the window at the middle of the view, as the touch screen hands it on. */
    private static void tap(MainActivity activity, View view) {
        int[] at = new int[2];
        // Window coordinates serve as-is because the decor view fills the window.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 10 ms after the down at the same point, well short of a long press, so it
        // reads as a tap.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void replacedByItsOwnUpdateTheAppStartsAgain() throws Exception {
        // the old version, in view when it handed over the update, stored that it is to start again
        AppSettings.setBoolean(app, "setting.auto_start_after_upgrade", true);

        // Android replaces the app and its process; the new one hears of it through its manifest
        Host.broadcastPackage(app, Intent.ACTION_PACKAGE_REPLACED, app.getPackageName());
        Intent intent;
        // Drains the started services and handles only the replaced-package intent meant for
        // InstallerService. handleIntent runs it on this thread.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())
                    && InstallerService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(InstallerService.class, intent).create().handleIntent();
            }
        }

        // The relaunch started while handling that intent.
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertNotNull(relaunch);
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void failingServerLeavesTheCatalogueEmpty() {
        // Set before the activity starts, so its first sync already fails.
        server.answerWith(500);

        MainActivity activity = startMainActivity();

        assertTrue(activity.getSupportFragmentManager().getFragments().toString(),
                activity.getSupportFragmentManager().getFragments().get(0) instanceof SubCategoryList);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_content_info).getVisibility());
        // The list stays empty and the no-content message shows instead.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.thematic_hub_list)).getAdapter().getItemCount());
    }
}
