/*
 * Drives the radio screen: it binds to PlayStreamingService in onStart, sends play and pause
 * commands to it, and reacts to the player events the service forwards through
 * PlayerServiceCallbacks. Pressing play only starts playback; the button swap and the pause-button
 * drop animation happen later, when the service reports the ready state with play requested.
 * Pressing pause stops the service and runs the reverse animation, whose end restores the play
 * button and hides the rotating circles. Shared state is the bound service reference, the error
 * flag and the three animator sets that onAnimationEnd compares against to tell which sequence
 * finished.
 */
package valvadex.ai_mediosg7.RadioRecuerdo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import valvadex.ai_mediosg7.RadioRecuerdo.fragments.AboutDialog;
import valvadex.ai_mediosg7.RadioRecuerdo.fragments.ContactRadioDialog;
import valvadex.ai_mediosg7.RadioRecuerdo.io.PlayerServiceCallbacks;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, Animator.AnimatorListener,PlayerServiceCallbacks {

    /**
     * Each holds the most recent set built for its sequence; onAnimationEnd matches the finished
     * animator against these by equality, so a set replaced before it ends is no longer
     * recognised.
     */
    AnimatorSet upAnimatorSet,downAnimatorSet,circleAnimatorSet;
    float value,movDownx,movUpx;
    Button btnPlay,btnPause;
    ImageView circle1,circle2;
    Context context=this;
    private AdView mAdView;
    /**
     * Set by a player error and cleared only when the player reaches the ready state, so any play
     * press in between shows the toast again.
     */
    boolean thereIsError;
    /**
     * Static, so the flag is shared by every instance of this activity; onDestroy unbinds only
     * while it is true, and a disconnect clears it.
     */
    private static boolean bound = false;
    private PlayStreamingService boundPlayStreamingService;

    @Override
    protected void onStart(){
        super.onStart();
        Intent intent = new Intent(this, PlayStreamingService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the service's onBind then
        // posts its foreground notification.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            PlayStreamingService.LocalBinder binder = (PlayStreamingService.LocalBinder) iBinder;
            boundPlayStreamingService = binder.getService();
            bound = true;
            // Until this runs, boundPlayStreamingService is null, so the button actions that call
            // it depend on the connection having completed, and Exit only finishes.
            boundPlayStreamingService.setCallbacks(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The completion listener is empty, so the ad request below is issued without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        btnPlay = findViewById(R.id.btn_play);
        btnPause= findViewById(R.id.btn_pause);

        circle1 = findViewById(R.id.circle1);
        circle2 = findViewById(R.id.circle2);

        btnPlay.setOnClickListener(this);
        btnPause.setOnClickListener(this);

        thereIsError = false;
    }

    @Override
    public void onClick(View view) {
        // Any exception from either branch is caught and dropped, so a failed press leaves the
        // screen as it was.
        try {

            switch (view.getId()) {
                // Play only asks the service to start; the button swap waits for the ready state
                // in onPlayerStateChanged. Pause changes the screen at once.
                case R.id.btn_play:
                    boundPlayStreamingService.start();
                    // Shows the "Audio no disponible" toast again when an error was reported and
                    // no ready state has been seen since.
                    showMessageError();
                    break;

                case R.id.btn_pause:
                    boundPlayStreamingService.stop();
                    startPauseUpAnimation();
                    // Stops the circle rotation; the circles stay visible until the up animation
                    // ends and hides them.
                    circleAnimation(false);
                    break;

            }
        } catch (Exception ex) {
        }
    }

    /**
     * run=true cancels the most recent set and builds a new one. circle1 turns clockwise once every
     * 30 s, forever. circle2 snaps to 0.85 scale in 1 ms, then turns counter-clockwise, forever.
     * run=false cancels the most recent set.
     */
    public void circleAnimation(boolean run){
        if(run) {
            ObjectAnimator circle1Rotate = ObjectAnimator.ofFloat(circle1, "rotation", 0f, 360f);
            circle1Rotate.setDuration(30000);
            circle1Rotate.setRepeatCount(ObjectAnimator.INFINITE);
            circle1Rotate.setInterpolator(new LinearInterpolator());

            ObjectAnimator circle2Scalex = ObjectAnimator.ofFloat(circle2, "scaleX", .85f);
            circle2Scalex.setDuration(1);
            ObjectAnimator circle2Scaley = ObjectAnimator.ofFloat(circle2, "scaleY", .85f);
            circle2Scaley.setDuration(1);
            ObjectAnimator circle2Rotate = ObjectAnimator.ofFloat(circle2, "rotation", 0f, -360f);
            circle2Rotate.setDuration(30000);
            circle2Rotate.setRepeatCount(ObjectAnimator.INFINITE);
            circle2Rotate.setInterpolator(new LinearInterpolator());

            if(circleAnimatorSet != null) circleAnimatorSet.cancel();
            circleAnimatorSet = new AnimatorSet();
            circleAnimatorSet.play(circle1Rotate);
            circleAnimatorSet.play(circle2Scalex).with(circle2Scaley);
            circleAnimatorSet.play(circle2Rotate).after(circle2Scalex);
            circleAnimatorSet.start();
            // The listener also sees this set end when it is cancelled, but it matches neither
            // branch in onAnimationEnd, so nothing changes.
            circleAnimatorSet.addListener(this);
        } else{
            circleAnimatorSet.cancel();
        }

    }

    /**
     * Reverses the drop: the scale back to 1 and the 500 ms move start together, the 500 ms spin
     * follows the move, and the set's end swaps the pause button back to play.
     */
    public void startPauseUpAnimation(){
        movUpx = 1f;
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(btnPause,"translationY",movDownx);
        moveUp.setDuration(500);

        ObjectAnimator moveRight = ObjectAnimator.ofFloat(btnPause,"translationX",0f);
        moveRight.setDuration(0);

        ObjectAnimator btnRotate = ObjectAnimator.ofFloat(btnPause,"rotation",0f,360f);
        btnRotate.setDuration(500);

        ObjectAnimator btnZoomInX = ObjectAnimator.ofFloat(btnPause, "scaleX",1f);
        ObjectAnimator btnZoomInY = ObjectAnimator.ofFloat(btnPause, "scaleY",1f);

        upAnimatorSet = new AnimatorSet();

        upAnimatorSet.play(btnZoomInX).with(btnZoomInY);
        upAnimatorSet.play(moveUp).with(moveRight);
        upAnimatorSet.play(btnRotate).after(moveUp);
        upAnimatorSet.start();
        upAnimatorSet.addListener(this);
    }

    /**
     * Drops the pause button 150 dp over 500 ms, spins it once over 500 ms, then shrinks it to
     * 0.75 with the default 300 ms duration, about 1.3 s in all; the set's end starts the circle
     * rotation.
     */
    public void startPauseDownAnimation(){
        float movDown = convertDpToPixel(150,context);
        ObjectAnimator moveDown = ObjectAnimator.ofFloat(btnPause,"translationY",movDown);
        moveDown.setDuration(500);

        ObjectAnimator moveLeft = ObjectAnimator.ofFloat(btnPause,"translationX",0f);
        moveLeft.setDuration(0);

        ObjectAnimator btnRotate = ObjectAnimator.ofFloat(btnPause,"rotation",0f,360f);
        btnRotate.setDuration(500);

        ObjectAnimator btnZoomOutX = ObjectAnimator.ofFloat(btnPause, "scaleX",.75f);
        ObjectAnimator btnZoomOutY = ObjectAnimator.ofFloat(btnPause, "scaleY",.75f);

        downAnimatorSet = new AnimatorSet();

        downAnimatorSet.play(moveDown).with(moveLeft);
        downAnimatorSet.play(btnRotate).after(moveDown);
        downAnimatorSet.play(btnZoomOutX).with(btnZoomOutY).after(btnRotate);
        downAnimatorSet.start();
        downAnimatorSet.addListener(this);

    }

    public static float convertDpToPixel(float dp, Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline: 150 dp on a 480 dpi screen gives 150 × 3
        // = 450 px.
        return dp * (metrics.densityDpi / 160f);
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // After the pause-up sequence the screen returns to its idle look: play shown, pause and
        // both circles hidden.
        if(animator.equals(upAnimatorSet)) {
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.GONE);
            circle1.setVisibility(View.GONE);
            circle2.setVisibility(View.GONE);
        }

        // After the drop the circles appear and start rotating.
        if(animator.equals(downAnimatorSet)) {
            circle1.setVisibility(View.VISIBLE);
            circle2.setVisibility(View.VISIBLE);
            circleAnimation(true);
        }

    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    public void showMessageError(){
        if(thereIsError){
            Toast.makeText(context, "Audio no disponible", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_exit:
                // Finishing leads to onDestroy, which detaches the callbacks and unbinds.
                if(boundPlayStreamingService != null) boundPlayStreamingService.stop();
                finish();
                return true;
            case R.id.action_about:

                DialogFragment dialAbout = new AboutDialog();

                dialAbout.setArguments(new Bundle());
                dialAbout.show(getSupportFragmentManager(), "AboutDialog");
                return true;
            case R.id.action_share:
                // Shares the Play Store link as plain text through an app that handles text sends.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        Constants.URL_PLAY_STORE);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;

            case R.id.action_contact_radio:
                DialogFragment dialContactR = new ContactRadioDialog();
                dialContactR.setArguments(new Bundle());
                dialContactR.show(getSupportFragmentManager(), "ContactRadioDialog");
                return true;

            case R.id.action_terms:
                // Opens the terms page in whichever app handles web links.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_TERMS)));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error){
        // Reached on the main thread through the service's handler; the flag stays set until a
        // ready state clears it.
        thereIsError = true;
        showMessageError();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only the ready state changes anything: it clears the error flag even while paused, and
        // with play requested it swaps to the pause button and runs the drop. A return to ready
        // after buffering runs the drop again; buffering, idle and ended states leave the screen
        // alone.
        if(playbackState == Player.STATE_READY){
            thereIsError = false;
            if(playWhenReady) {
                btnPlay.setVisibility(View.GONE);
                btnPause.setVisibility(View.VISIBLE);
                startPauseDownAnimation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Callbacks are cleared before unbinding so events the service posts later find no
        // listener instead of this finished activity.
        if (bound) {
            // Detach our existing connection.
            boundPlayStreamingService.setCallbacks(null);
            unbindService(serviceConnection);
            bound = false;
        }
    }
}
