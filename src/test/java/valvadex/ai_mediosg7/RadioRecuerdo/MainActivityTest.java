/*
 * Drives MainActivity through RunApp.launch, which starts a local HTTP stream, creates and binds
 * PlayStreamingService, then launches the activity. Each test taps buttons or menu items and
 * checks views, notification text, the wake lock, toasts and started intents through Robolectric
 * shadows. The field app holds the current launch, so the After method can tear down what that
 * launch started.
 */
package valvadex.ai_mediosg7.RadioRecuerdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** One test a job of shared/JOBS.md, each through MainActivity as launched with its bound service. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by each test's first line; stopStation reads it after the test.
     */
    private RunApp app;

    /**
     * Stopping the server releases its handlers, which block until stop, and releasing the player
     * ends ExoPlayer's threads before the next test.
     */
    @After
    public void stopStation() {
        app.server.stop();
        app.service.player.release();
    }

    private static void assertShown(int visibility, View... views) {
        for (View view : views) {
            assertEquals(visibility, view.getVisibility());
        }
    }

    /**
     * Robolectric queues started activities, and each call takes the next one in start order, so
     * two calls in one test see two different intents.
     */
    private Intent nextStartedActivity() {
        return shadowOf(app.application).getNextStartedActivity();
    }

    private void assertViewStarted(String address) {
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(address, view.getDataString());
    }

    /**
     * Finds the fragment shown under the tag and casts its dialog, which holds for the two dialogs
     * here because both build an AlertDialog.
     */
    private AlertDialog dialog(String tag) {
        return (AlertDialog) ((DialogFragment) app.activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void launchShowsPlayBindsTheServiceAndPostsItsNotification() throws Exception {
        app = RunApp.launch(true);
        MainActivity activity = app.activity;
        assertShown(View.VISIBLE, activity.btnPlay);
        assertShown(View.GONE, activity.btnPause, activity.circle1, activity.circle2);
        // Masking out every other flag leaves 0 only if the activity turned off the action bar's
        // title.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
        // One connection is expected: the one launch registered for the service's intent.
        assertEquals(1, shadowOf(app.application).getBoundServiceConnections().size());
        Notification notification = shadowOf(app.service).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.app_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The first state message is posted even before play is tapped.
        assertEquals(Constants.PLAYING_STATE1_MESSAGE, app.notificationText().toString());
    }

    @Test
    public void playShowsPauseAndTurnsTheCirclesOnceTheStreamIsReady() throws Exception {
        app = RunApp.launch(true);
        app.play();
        MainActivity activity = app.activity;
        assertShown(View.GONE, activity.btnPlay);
        assertShown(View.VISIBLE, activity.btnPause, activity.circle2);
        // Each READY while playing, as after a rebuffer, must stop the circle set before it.
        activity.onPlayerStateChanged(true, Player.STATE_READY);
        // end() finishes the down animation at once instead of in fake time, so what the activity
        // does when it ends has happened before the next READY.
        activity.downAnimatorSet.end();
        // Keeps the set started after the first READY; the second READY must have stopped it.
        AnimatorSet turning = activity.circleAnimatorSet;
        activity.onPlayerStateChanged(true, Player.STATE_READY);
        activity.downAnimatorSet.end();
        assertFalse(turning.isRunning());
        // waitFor advances the main looper 10 ms at a time until the circles turn in opposite
        // directions, circle1 to positive rotation and circle2 to negative.
        RunApp.waitFor(() -> activity.circle1.getRotation() > 0 && activity.circle2.getRotation() < 0);
        assertEquals(Constants.PLAYING_STATE1_MESSAGE, app.notificationText().toString());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pauseStopsThePlayerAndShowsPlayAfterTheUpAnimation() throws Exception {
        app = RunApp.launch(true);
        app.play();
        app.tap(R.id.btn_pause);
        assertFalse(app.service.player.getPlayWhenReady());
        assertEquals(Constants.PLAYING_STATE2_MESSAGE, app.notificationText().toString());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Play reappears only after the up animation, so the test lets fake time pass until it
        // does.
        RunApp.waitFor(() -> app.activity.btnPlay.getVisibility() == View.VISIBLE);
        assertShown(View.GONE, app.activity.btnPause, app.activity.circle1, app.activity.circle2);
    }

    @Test
    public void aStoppedStationShowsTheErrorOnEachPlayUntilTheStreamIsReady() throws Exception {
        // With the server stopped before the player prepares, the failure toasts once without any
        // tap.
        app = RunApp.launch(false);
        RunApp.waitFor(() -> "Audio no disponible".equals(ShadowToast.getTextOfLatestToast()));
        app.tap(R.id.btn_play);
        // Two toasts: one from launch and one from this tap.
        assertEquals(2, ShadowToast.shownToastCount());
        // A READY report clears the error, so the next tap adds no toast and the count stays at 2.
        app.activity.onPlayerStateChanged(false, Player.STATE_READY);
        app.tap(R.id.btn_play);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void exitStopsThePlayerFinishesAndUnbindsOnDestroy() throws Exception {
        app = RunApp.launch(true);
        app.tap(R.id.btn_play);
        app.menu(R.id.action_exit);
        assertFalse(app.service.player.getPlayWhenReady());
        assertTrue(app.activity.isFinishing());
        // Only destroy runs onDestroy, where the unbind is expected; finishing alone doesn't
        // unbind.
        app.controller.destroy();
        assertEquals(1, shadowOf(app.application).getUnboundServiceConnections().size());
    }

    @Test
    public void aboutShowsTheRadiosName() throws Exception {
        app = RunApp.launch(true);
        app.menu(R.id.action_about);
        AlertDialog about = dialog("AboutDialog");
        assertTrue(about.isShowing());
        assertEquals(Constants.RADIO_TITLE, ((TextView) about.findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void shareSendsTheStoreLink() throws Exception {
        app = RunApp.launch(true);
        app.menu(R.id.action_share);
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(Constants.URL_PLAY_STORE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactOpensTheChosenAddress() throws Exception {
        app = RunApp.launch(true);
        app.menu(R.id.action_contact_radio);
        AlertDialog contact = dialog("ContactRadioDialog");
        assertTrue(contact.isShowing());
        // Position 0 is the first label, whose address is URL_FACEBOOK.
        contact.getListView().performItemClick(null, 0, 0);
        assertViewStarted(Constants.URL_FACEBOOK);
    }

    @Test
    public void termsOpensTheTermsPage() throws Exception {
        app = RunApp.launch(true);
        app.menu(R.id.action_terms);
        assertViewStarted(Constants.URL_TERMS);
    }

    @Test
    public void theNotificationOpensTheScreenAndGoesWithTheService() throws Exception {
        app = RunApp.launch(true);
        PendingIntent content = shadowOf(app.service).getLastForegroundNotification().contentIntent;
        content.send();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertFalse(app.service.player.getPlaybackState() == Player.STATE_IDLE);
        // Destroying the service must return the player to STATE_IDLE and cancel notification 1.
        app.serviceController.destroy();
        assertEquals(Player.STATE_IDLE, app.service.player.getPlaybackState());
        assertNull(app.notificationText());
    }
}
