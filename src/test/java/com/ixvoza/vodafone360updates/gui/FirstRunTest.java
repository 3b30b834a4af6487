/*
 * Starts the main activity under Robolectric and checks what the user sees first: the introduction
 * fragment, the rooted-device dialog, the zero-rating dialog, and the introduction pager's button.
 * Each test may first install a package or serve an answer through the inherited serve helper,
 * then starts the activity. Dialog buttons are clicked and the main looper is idled, so their
 * handlers run before the stored setting is read. The pager tests click the button and then draw
 * frames, so the pager's scroll finishes before its state is checked.
 */
package com.ixvoza.vodafone360updates.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;
import com.ixvoza.vodafone360updates.gui.fragment.IntroductionFragment;
import com.ixvoza.vodafone360updates.utils.SettingsManager;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The first run of the catalogue client: the introduction before the terms are accepted, the
 * warning on a rooted device, and the zero-rating notice.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends ServedAppTest {

    @Before
    public void wizardDone() {
        // Runs before every test and ahead of any activity start, so each activity begins with
        // this flag already stored.
        SettingsManager.setBooleanSetting(app, "setupwizardviewed", true);
    }

    @Test
    public void rootedDeviceIsWarnedAndTheIntroductionOpens() {
        PackageInfo superUser = new PackageInfo();
        superUser.packageName = "eu.chainfire.supersu";
        // Installing this package before the activity starts is what makes the rooted-device
        // warning appear below.
        shadowOf(app.getPackageManager()).installPackage(superUser);

        MainActivity activity = startMainActivity();

        assertTrue(activity.getSupportFragmentManager().getFragments().toString(),
                activity.getSupportFragmentManager().getFragments().get(0) instanceof IntroductionFragment);
        assertTrue(visibleTexts(activity.getWindow().getDecorView()).toString(),
                visibleTexts(activity.getWindow().getDecorView()).contains("All your services in one place."));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("This device is rooted. Some services may not work.",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());

        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work the click queued there finish before the accepted
        // flag is read.
        ShadowLooper.idleMainLooper();
        assertTrue(AppSettings.isDeviceRootedAccepted(app));
    }

    @Test
    public void zeroRatingNoticeIsShownOnce() throws Exception {
        // Only this test accepts the terms before the activity starts.
        AppSettings.setBoolean(app, "setting.application.terms_and_conditions_accepted", true);
        serve("settings", "{ \"scalars\": { \"zeroRatingEnabled\": \"true\" }, \"vectors\": {} }");

        startMainActivity();

        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Browsing this catalogue uses no data from your plan.",
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With a default of false, this assertion fails if the dismissal never wrote the setting.
        assertTrue(AppSettings.getBooleanOrDefault(app, "setting.dialog.zerorating.shown", false));
    }

    @Test
    public void theIntroductionsLastPageOffersToFinish() {
        MainActivity activity = startMainActivity();

        // the button leads from the first of the two pages to the last, the pager scrolling there
        TextView button = (TextView) activity.findViewById(R.id.bt_introduction);
        button.performClick();
        // One second of frames at 16 ms steps is 63 iterations (time 0, 16, …, 992).
        drawFrames(activity, 1000);

        // settled on the last page, it finishes the introduction
        assertEquals("Got it", button.getText().toString());
    }

    @Test
    public void theIntroductionsMiddlePageLeadsOn() throws Exception {
        // Three ranked items give the pager pages 0 to 2, so the two clicks below go from page 0
        // through the middle page 1.
        serve("introduction", "{ \"links\": { \"self\": { \"href\": \"{server}/introduction\" } }, \"items\": ["
                + " { \"rank\": 1, \"text\": \"One\" }, { \"rank\": 2, \"text\": \"Two\" }, { \"rank\": 3, \"text\": \"Three\" } ] }");
        MainActivity activity = startMainActivity();

        TextView button = (TextView) activity.findViewById(R.id.bt_introduction);
        button.performClick();
        drawFrames(activity, 1000);
        button.performClick();
        drawFrames(activity, 1000);

        // the middle page's button leads to the last page instead of leaving the introduction
        assertTrue(activity.getSupportFragmentManager().getFragments().toString(),
                activity.getSupportFragmentManager().getFragments().get(0) instanceof IntroductionFragment);
        // Index 2 is the last page, reached by the moves 0 to 1 to 2, and the introduction
        // fragment is still the one shown.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.introduction_carousel)).getCurrentItem());
    }

    /** The screen as Android draws it, frame by frame, for {@code millis}: the frames run the pager's scrolling. */
    private static void drawFrames(MainActivity activity, int millis) {
        View screen = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out
        // when this runs.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int time = 0; time < millis; time += 16) {
            // Each step moves the main looper's clock on by 16 ms, about one 60 Hz frame, and runs
            // whatever has become due before the screen is drawn.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
    }
}
