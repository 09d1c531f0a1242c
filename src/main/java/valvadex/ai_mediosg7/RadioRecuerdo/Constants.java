/*
 * Shared string constants: the stream address the service plays, web links such as the shared
 * store link and the terms page, and the notification texts the service shows when playback starts
 * or pauses.
 */
package valvadex.ai_mediosg7.RadioRecuerdo;

public class Constants {
    public static final String URL_STREAMING = "https://stream.emisora.example/live";
    public static final String URL_FACEBOOK = "https://www.facebook.com/emisora.ejemplo/";
    public static final String EMAIL = "https://www.facebook.com/emisora.ejemplo/";
    public static final String URL_PLAY_STORE = "https://play.google.com/store/apps/details?id=valvadex.ai_mediosg7.RadioRecuerdo";
    public static final String URL_TERMS = "https://www.emisora.example/terms.php";
    public static final String RADIO_TITLE = "Emisora Demo";

    /**
     * Used as the notification text when the service binds and when play is pressed; the next
     * constant is used on pause.
     */
    public static final String PLAYING_STATE1_MESSAGE = "Radio en reproduccion";
    public static final String PLAYING_STATE2_MESSAGE = "Radio en pausa";

}
