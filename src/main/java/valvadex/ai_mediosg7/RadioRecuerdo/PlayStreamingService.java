/*
 * Owns the ExoPlayer instance for the live stream and keeps a foreground notification showing play
 * or pause. onCreate prepares the player without starting sound; binding posts the notification
 * and makes the service foreground; start and stop toggle playWhenReady, wake mode and the
 * notification text. Player events are re-posted on the handler created in onCreate and passed to
 * whichever PlayerServiceCallbacks is set, which the activity sets on connect and clears on
 * destroy.
 */
package valvadex.ai_mediosg7.RadioRecuerdo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import valvadex.ai_mediosg7.RadioRecuerdo.io.PlayerServiceCallbacks;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class PlayStreamingService extends Service implements Player.EventListener{

    SimpleExoPlayer player;
    /**
     * LocalBinder hands out this service instance itself, so binding clients in the same process
     * call start and stop directly.
     */
    private final IBinder binder = new LocalBinder();

    PendingIntent pi;
    private static final int NOTIFY_ME_ID=1;
    Notification notification;
    Intent intentx;
    Handler uiHandler;
    Context context=this;
    NotificationManager NotiMng=null;

    private PlayerServiceCallbacks playerServiceCallbacks;

    @Override
    public IBinder onBind(Intent intent) {
        iniciar();
        return binder;
    }

    public class LocalBinder extends Binder {
        public PlayStreamingService getService() {
            return PlayStreamingService.this;
        }
    }

    public void setCallbacks(PlayerServiceCallbacks callbacks) {
        playerServiceCallbacks = callbacks;
    }

    /**
     * Runs from onBind. Creates channel "1" on API 26 and later, needed before posting there, and
     * builds a notification whose tap opens MainActivity.
     */
    public void iniciar() {
        NotiMng = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1",
                    "Radio",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Radio");
            NotiMng.createNotificationChannel(channel);
        }

        intentx = new Intent(getApplicationContext(), MainActivity.class);
        pi = PendingIntent.getActivity(this, 0, intentx, PendingIntent.FLAG_UPDATE_CURRENT);

        notification = new NotificationCompat.Builder(getApplicationContext(), "1")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_title))
                .setContentText(Constants.PLAYING_STATE1_MESSAGE)
                .setContentIntent(pi)
                .build();

        NotiMng.notify(NOTIFY_ME_ID, notification);

        // The same id as the notification just posted, so it takes that one over.
        startForeground(NOTIFY_ME_ID, notification);
    }

    /**
     * Nulling both fields turns any later sendNotification call into a no-op.
     */
    public void exitNotification() {

        if (NotiMng != null) {
            NotiMng.cancel(NOTIFY_ME_ID);
            NotiMng = null;
            notification = null;
        }
    }

    public void sendNotification(String notText) {

        // Works only after iniciar has built the first notification and before exitNotification;
        // reposting under the same id replaces the text in place.
        if(notification != null && NotiMng != null) {
            notification = new NotificationCompat.Builder(getApplicationContext(), "1")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_title))
                    .setContentText(notText)
                    .setContentIntent(pi)
                    .build();

            NotiMng.notify(NOTIFY_ME_ID, notification);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created on the thread running onCreate, the service's main thread, so posted callbacks
        // reach the activity there.
        uiHandler = new Handler();

        Uri mediaUri = Uri.parse(Constants.URL_STREAMING);

        DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "ExoPlayerDemo1"));

        ProgressiveMediaSource mediaSource = new
                ProgressiveMediaSource.Factory(factory)
                .createMediaSource(mediaUri);

        player = new SimpleExoPlayer.Builder(context).build();

        // Preparing starts loading the stream now, but playWhenReady defaults to false, so nothing
        // is heard until start().
        player.prepare(mediaSource);

        player.addListener(this);
    } 

    public void start(){
        player.setPlayWhenReady(true);
        // Network wake mode keeps the CPU and Wi-Fi awake while streaming; stop sets it back to
        // none.
        player.setWakeMode(C.WAKE_MODE_NETWORK);
        sendNotification(Constants.PLAYING_STATE1_MESSAGE);

    }
    
    public void stop(){
        player.setPlayWhenReady(false);
        player.setWakeMode(C.WAKE_MODE_NONE);
        sendNotification(Constants.PLAYING_STATE2_MESSAGE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's resources, then removes the notification.
        player.release();
        exitNotification();
    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {
        // The null check runs when the posted task executes, not when the event arrived, so
        // callbacks cleared in between are respected.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // No activity may be attached yet, or it may already be gone
                if (playerServiceCallbacks != null) {
                    playerServiceCallbacks.onPlayerError(error);
                }
            }
        });
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                if (playerServiceCallbacks != null) {
                    playerServiceCallbacks.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed; this applies
        // only when it was started with startService rather than just bound.
        return Service.START_STICKY;
    }
}
