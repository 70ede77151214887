/*
 * Robolectric tests of the live TV fragment, which start with the main activity launched and the
 * YouTube stream already playing. They cover the player controls and full screen, the
 * lost-connection broadcast, the offer to switch to the audio-only stream after long buffering,
 * background audio set from Sobre's switch, and casting. Helpers move through the drawer and wait
 * until the expected fragment is resumed. Buttons are checked by the resource their background
 * came from, and logged reads the log output written when casting.
 */
package bellavia.com.tvcancaonova.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import bellavia.com.tvcancaonova.App;
import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.activities.InternetNotFoundActivity;
import bellavia.com.tvcancaonova.activities.MainActivity;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Live TV: the YouTube stream, the audio-only stream and background audio, casting.
 */
@RunWith(RobolectricTestRunner.class)
public class TvAoVivoFragmentTest {

    /**
     * Launched anew for each test.
     */
    private MainActivity main;
    /**
     * The shared live TV instance, also compared against the container's fragment in drawer.
     */
    private TvAoVivoFragment tv;

    @Before
    public void openAoVivo() throws Exception {
        App.prepare();
        main = App.launch();
        // The instance is taken from getInstance, and setup waits until its player exists and
        // plays, so each test begins with the live stream on.
        tv = TvAoVivoFragment.getInstance();
        App.waitFor("the live stream playing", () -> player() != null && player().isPlaying());
    }

    /**
     * Looked up by youtube_player in the fragment's child manager, so it is null while the audio
     * stream has replaced the video.
     */
    private YouTubePlayerSupportFragment player() {
        return (YouTubePlayerSupportFragment) tv.getChildFragmentManager().findFragmentById(R.id.youtube_player);
    }

    /**
     * Resource id the view's background drawable was created from, used to tell the play icon from
     * the pause icon.
     */
    private int background(int id) {
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Waits until the container holds a resumed fragment that is the live TV one exactly when
     * position is 0. For example, drawer(4) waits for some other resumed fragment.
     */
    private void drawer(int position) {
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, position, position);
        App.waitFor("screen " + position, () -> main.getSupportFragmentManager().findFragmentById(R.id.container) != null
                && main.getSupportFragmentManager().findFragmentById(R.id.container).isResumed()
                && (position == 0) == (main.getSupportFragmentManager().findFragmentById(R.id.container) == tv));
    }

    /**
     * Prefix match: true if any message logged under tag starts with message, so variable endings
     * such as JSON bodies still match.
     */
    private boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.startsWith(message))
                return true;
        return false;
    }

    @Test
    public void theStreamIsCuedPlaysAndPauses() {
        // The player's view is a TextView whose text names the cued video and the play mark.
        assertEquals("YouTube: tvcn-aovivo ▶", ((TextView) player().getView()).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.controlYoutube).getVisibility());

        // Each click toggles play. The icon shows what the next click does: the play arrow while
        // paused, pause while playing.
        main.findViewById(R.id.btPlayYoutube).performClick();
        App.waitFor("paused", () -> !player().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white, background(R.id.btPlayYoutube));
        main.findViewById(R.id.btPlayYoutube).performClick();
        App.waitFor("playing again", () -> player().isPlaying());
        assertEquals(R.drawable.ic_pause_white, background(R.id.btPlayYoutube));

        // Full screen asks for landscape. The test delivers the landscape configuration itself
        // through onConfigurationChanged, after which the action bar and the programme panel are
        // hidden.
        main.findViewById(R.id.btFullScreenYoutube).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main.onConfigurationChanged(landscape);
        assertFalse(main.getSupportActionBar().isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.fragmentProgramacao).getVisibility());

        // Locked, the full-screen button no longer turns the screen.
        main.findViewById(R.id.btScreenYoutube).performClick();
        // Orientation is set to FULL_SENSOR first, so finding it unchanged after the click shows
        // the locked button did nothing.
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        main.findViewById(R.id.btFullScreenYoutube).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, main.getRequestedOrientation());
    }

    @Test
    public void aLostConnectionIsNoticedAfterTheAppCameBack() {
        // Pausing and resuming simulates leaving and returning. The network then drops and
        // INTERNET_LOST is broadcast, which must lead to InternetNotFoundActivity.
        App.controller(main).pause().resume();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent("INTERNET_LOST"));
        App.follow(main, InternetNotFoundActivity.class);
    }

    @Test
    public void aLongBufferingOffersTheAudioAndItsIconReturnsToVideo() {
        // The listener is read by reflection from the private playbackEventListener field.
        YouTubePlayer.PlaybackEventListener playback = ReflectionHelpers.getField(tv, "playbackEventListener");
        playback.onBuffering(true);
        // Moving startTimeBuffer back 16000 ms makes the buffering that ends next look 16 seconds
        // long, which brings up the slow-connection offer.
        tv.startTimeBuffer -= 16000;
        playback.onBuffering(false);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.conexao_lenta), shadowOf(offer).getMessage().toString());

        // Accepting loads the audio URL into the streaming VideoView, shows it with the video icon
        // and removes the YouTube fragment.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor("the audio stream", () -> main.getString(R.string.url_streaming_audio)
                .equals(shadowOf((VideoView) main.findViewById(R.id.streaming)).getVideoURIString()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.streaming).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.icon_video_active).getVisibility());
        assertNull(player());

        // A touch down at (10,10) on the video icon brings the player back playing and hides the
        // icon.
        long now = SystemClock.uptimeMillis();
        main.findViewById(R.id.icon_video_active).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        App.waitFor("the video back", () -> player() != null && player().isPlaying());
        assertEquals(View.GONE, main.findViewById(R.id.icon_video_active).getVisibility());
    }

    @Test
    public void leavingWithSobresAudioSwitchOnPlaysTheAudioUntilComingBack() {
        // Away from live TV, no background player exists. Row 5 of Sobre turns the audio flag on.
        drawer(4);
        assertNull(tv.player);
        ListView sobre = main.findViewById(R.id.list_itens_sobre);
        sobre.getAdapter().getView(5, null, sobre).findViewById(R.id.toogleNotification).performClick();

        drawer(0);
        // Back before the background audio has been prepared: it is released, not played.
        App.controller(main).pause();
        // The player the pause created is kept, so after resume and 300 ms its state can be
        // checked as END and the field as cleared.
        MediaPlayer preparing = tv.player;
        App.controller(main).resume();
        App.idleFor(300);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preparing).getState());
        assertNull(tv.player);

        // Leaving for row 1 with the flag on starts background audio on the audio URL, and
        // returning to live TV clears it.
        drawer(1);
        App.waitFor("the background audio", () -> tv.player != null
                && shadowOf(tv.player).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(main.getString(R.string.url_streaming_audio)), shadowOf(tv.player).getDataSource());
        drawer(0);
        assertNull(tv.player);
    }

    @Test
    public void castingTakesOverAndGivesBackThePlayer() {
        // The cast menu item first shows the connecting text, then the streaming text once play is
        // logged, while the local player stops and its container hides.
        shadowOf(main).clickMenuItem(R.id.action_cast);
        TextView txtChrome = main.findViewById(R.id.txtChrome);
        assertEquals("Conectando ao Chromecast", txtChrome.getText().toString());
        App.waitFor("the cast playing", () -> txtChrome.getText().toString().equals("Transmitindo para Chromecast"));
        assertTrue(logged("CastDevice", "play"));
        assertEquals(View.GONE, main.findViewById(R.id.youtube_player_linear).getVisibility());
        assertFalse(player().isPlaying());

        // The cast button logs pause. Tapping the status text sends showInfo and then media info
        // for the programme on air.
        main.findViewById(R.id.btChrome).performClick();
        assertTrue(logged("CastDevice", "pause"));
        txtChrome.performClick();
        assertTrue(logged("CastDevice", "message showInfo"));
        App.waitFor("the program on air as media info", () -> logged("CastDevice", "media info {\"urlImage\""));

        // A second click on the cast item ends casting and restores the local player.
        shadowOf(main).clickMenuItem(R.id.action_cast);
        App.waitFor("the local player back", () -> player().isPlaying());
        assertEquals(View.GONE, main.findViewById(R.id.chromeView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.youtube_player_linear).getVisibility());
    }
}
