package valvadex.ai_mediosg7.RadioRecuerdo.io;

import com.google.android.exoplayer2.ExoPlaybackException;

/**
 * Interface para notificar los cambios de estado y los errores del reproductor
 */
public interface PlayerServiceCallbacks {
    /**
     * playbackState takes ExoPlayer's Player.STATE_* values; playWhenReady alone does not mean
     * audio is playing.
     */
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    /**
     * Called with ExoPlayer's playback error.
     */
    void onPlayerError(ExoPlaybackException error);
}
