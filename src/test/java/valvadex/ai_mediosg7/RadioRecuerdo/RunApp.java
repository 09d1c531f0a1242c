package valvadex.ai_mediosg7.RadioRecuerdo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stream.StreamServer;

/**
 * The app in its host, Robolectric: `mvn -q test -Dtest=RunApp` serves src/test/resources/tone.wav as
 * the station through the stand-in stubs/stream/StreamServer, creates and binds PlayStreamingService as
 * the system would, starts MainActivity as the launcher does, then plays, pauses and exits as a listener
 * would, and starts again with the station stopped, printing what the screen, the menu and the
 * notification show. The tests start the app the same way, through launch().
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    Application application = RuntimeEnvironment.getApplication();
    StreamServer server;
    ServiceController<PlayStreamingService> serviceController;
    PlayStreamingService service;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** With serving false the station is stopped before the service prepares its player. */
    static RunApp launch(boolean serving) throws IOException {
        RunApp app = new RunApp();
        app.server = new StreamServer(Constants.URL_STREAMING, RunApp.class.getResourceAsStream("/tone.wav").readAllBytes());
        if (!serving) {
            app.server.stop();
        }
        Intent intent = new Intent(app.application, PlayStreamingService.class);
        app.serviceController = Robolectric.buildService(PlayStreamingService.class, intent).create();
        app.service = app.serviceController.get();
        shadowOf(app.application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app.application, PlayStreamingService.class), app.service.onBind(intent));
        Intent launcher = app.application.getPackageManager().getLaunchIntentForPackage(app.application.getPackageName());
        app.controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        app.activity = app.controller.get();
        idle();
        return app;
    }

    /** Runs the main thread in fake time, while ExoPlayer's threads run in real time, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps play and waits until the stream is READY and the down animation has shown the circles. */
    void play() throws InterruptedException {
        tap(R.id.btn_play);
        waitFor(() -> activity.circle1.getVisibility() == View.VISIBLE);
    }

    /** Chooses an item of the options menu, which sits in AppCompat's action bar. */
    void menu(int id) {
        actionBarMenu().performIdentifierAction(id, 0);
        idle();
    }

    private Menu actionBarMenu() {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    CharSequence notificationText() {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private void show(String moment) {
        System.out.printf("%s: play %s, pause %s, circles %s; notification \"%s\"; last toast \"%s\"%n", moment,
                shown(activity.btnPlay), shown(activity.btnPause), shown(activity.circle1), notificationText(),
                ShadowToast.getTextOfLatestToast());
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }

    @Test
    public void run() throws Exception {
        RunApp app = launch(true);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < app.actionBarMenu().size(); i++) {
            titles.append(" [").append(app.actionBarMenu().getItem(i).getTitle()).append(']');
        }
        System.out.println("menu:" + titles + "; ad banner loading: "
                + ((AdView) app.activity.findViewById(R.id.adView)).isLoading());
        app.show("launched");
        app.play();
        app.show("play tapped");
        app.tap(R.id.btn_pause);
        waitFor(() -> app.activity.btnPlay.getVisibility() == View.VISIBLE);
        app.show("pause tapped");
        app.menu(R.id.action_exit);
        app.controller.destroy();
        app.serviceController.destroy();
        app.server.stop();

        RunApp stopped = launch(false);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        stopped.show("launched, station stopped");
        stopped.tap(R.id.btn_play);
        stopped.show("play tapped, toasts " + ShadowToast.shownToastCount());
    }
}
