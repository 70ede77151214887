/*
 * Plays a live TV stream inside a fragment, either through a VideoView (video or audio-only URL)
 * or an embedded YouTube player, and switches to a Chromecast status panel while casting. On the
 * first mount urlStreaming is null, so mountPlayer starts InitTask; its background step
 * getUrlStreaming reads a JSON endpoint and sets urlStreaming and typeStreaming, and onPostExecute
 * then calls changeStreaming and mountView to show and wire the matching player. typeStreaming,
 * urlStreaming, chromeName and isPlaying are shared by every path, and a non-empty chromeName
 * makes the local players stay hidden. normalScreen and fullScreen swap layout params on
 * orientation changes and rely on videoView, paramsNotFullscreen and fragmentProgramacao, which
 * mountPlayer sets when it runs with chromeName empty. onPause can start a separate MediaPlayer
 * for background audio, and onResume releases it before rebuilding the views.
 */
package bellavia.com.tvcancaonova.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.util.ChromeCast;
import bellavia.com.tvcancaonova.util.ConnectionsManager;
import bellavia.com.tvcancaonova.util.GoogleAnalytics;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Handed out as one shared instance through getInstance, and registered as the YouTube
 * initialization listener so the player fragment reports back to it.
 */
public class TvAoVivoFragment extends FragmentCustom implements YouTubePlayer.OnInitializedListener {

    /**
     * Holds the instance returned by getInstance; changeStreaming passes getInstance() as the
     * YouTube listener, so initialization callbacks reach this stored object.
     */
    private static TvAoVivoFragment instance;

    /**
     * Creates the fragment on the first call and returns the same object on every later call.
     */
    public static TvAoVivoFragment getInstance() {
        if (instance == null)
            instance = new TvAoVivoFragment();
        return instance;
    }

    /**
     * A public no-argument constructor is needed so the framework can re-create the fragment.
     */
    public TvAoVivoFragment() {
    }

    /**
     * Kept across onCreateView calls, so the inflated layout and the listeners attached to it
     * survive when the fragment's view is requested again.
     */
    public View rootView = null;
    public Activity activity;
    public Context context;
    /**
     * onPostExecute shows the failure dialog only while this is null; within this class it is only
     * read.
     */
    AlertDialog alert = null;
    /**
     * The host activity's private preferences, read by verifyAudioStatus to decide on background
     * audio.
     */
    SharedPreferences sharedPref;
    private VideoView videoView;
    private ProgressDialog mProgressDialog;
    private ProgressBar pgb;
    private ImageButton btPlay;
    private ImageButton btPlayYoutube;
    private ImageButton btFullScreen;
    private ImageButton btFullScreenYoutube;
    private Button btLockScreem;
    private Button btLockScreemYoutube;
    private View controlView;
    private View controlYoutube;
    /**
     * Layout params taken from videoView in mountPlayer; normalScreen puts them back and
     * fullScreen edits a copy of them.
     */
    private LinearLayout.LayoutParams paramsNotFullscreen;
    /**
     * Null until the first fetch; for the YouTube type it is the value handed to cueVideo, and
     * startPlayerAudio swaps in the audio URL.
     */
    private String urlStreaming;
    /**
     * Saved by startPlayerAudio so the touch on reactiveVideo can return to the earlier stream.
     */
    private String oldUrlStreaming = "";
    /**
     * Set by getUrlStreaming on the background thread, then read and reset by onPostExecute on the
     * main thread.
     */
    private Boolean internetError = false;
    private View fragmentProgramacao = null;
    String urlJson;
    private ActionBar mActionBar;
    /**
     * Empty means local playback; conneting stores the cast device name and disConnected clears
     * it.
     */
    private String chromeName = "";
    private View chormeView;
    private TextView txtChrome;
    private ProgressBar loadChrome;
    private ChromeCast chormeCast;
    /**
     * While true, both full-screen buttons do nothing and the orientation stays at landscape.
     */
    boolean lockScreem = false;
    private ToggleButton btChrome;
    /**
     * Takes the values "" (not yet known), "youtube" after a successful fetch, "audio" after
     * startPlayerAudio, or whatever OldtypeStreaming restores.
     */
    private String typeStreaming = "";
    /**
     * The type in use before startPlayerAudio, restored when the user taps reactiveVideo.
     */
    private String OldtypeStreaming = "";
    InitTask inittask;
    /**
     * Background audio player created in onPause and released in onResume; null while the fragment
     * is resumed.
     */
    MediaPlayer player = null;
    /**
     * Static, so once the user answers "Não" the slow-connection prompt stays off for the rest of
     * the process, across fragment instances.
     */
    static boolean audioSelection = true;
    /**
     * Buffering start and end times in milliseconds, written by both the VideoView info listener
     * and the YouTube playback listener.
     */
    long startTimeBuffer;
    long endTimeBuffer;
    /**
     * The user's intent to play; onPause uses it to start background audio and onLoaded uses it to
     * start the cued YouTube video.
     */
    boolean isPlaying = true;
    View youtubePlayerLinear;
    View reactiveVideo;
    /**
     * Outcome of the last audio-focus request made in focusOnPlay.
     */
    private static int result;
    private AudioManager am;
    private YouTubePlayer youTubePlayer;
    private YouTubePlayerSupportFragment youTubePlayerFragment;
    /**
     * The five-second timer from closeControlView that hides the controls; the VideoView touch
     * listener cancels it when the user hides them by hand.
     */
    private CountDownTimer countDownControlView;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;

    /**
     * Stores the activity for later receiver registration and dialogs, and lets the sensor choose
     * among all four orientations.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // getActivity already returns the attached activity here, because super.onAttach has run.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated once and kept in rootView. Lookups run only on the first call; later
        // calls reuse the view and only re-apply the streaming mode. onResume registers the receiver.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_tv_ao_vivo, container, false);
            context = getContext();
            try {
                // Removes a receiver that may still be registered before onResume registers it
                // again; the exception thrown when it is not registered is ignored.
                activity.unregisterReceiver(broadcastReceiver);
            } catch (Exception ignored) {
            }
            // Preferences are scoped to the host activity, so the audio_status key is read from
            // that activity's file.
            sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
            urlJson = getString(R.string.url_streaming);
            youtubePlayerLinear = rootView.findViewById(R.id.youtube_player_linear);
            controlYoutube = rootView.findViewById(R.id.controlYoutube);
            reactiveVideo = rootView.findViewById(R.id.icon_video_active);
            configChromeView();
        } else {
            // On a repeat call the view already exists, so only the player for the current
            // typeStreaming is shown again.
            changeStreaming();
        }
        // Reports the screen to analytics and sets the title on every view creation, including
        // repeat calls.
        GoogleAnalytics.sendAnalystic(activity, "Ao Vivo");
        changeTitle("Ao Vivo");
        return rootView;
    }

    /**
     * Stops work tied to the visible screen: cancels the URL fetch, pauses video, drops the
     * receiver, may start background audio and removes the YouTube fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (inittask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so no player swap happens while
            // the fragment is paused.
            inittask.cancel(true);
        }
        videoView.pause();
        try {
            activity.unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {
        }
        // Keep the live audio running in the background when enabled in preferences
        if (verifyAudioStatus() && isPlaying && !typeStreaming.equals("audio")) {
            // Background audio starts only when the preference is on, the user was playing, and
            // the stream is not already audio-only.
            pgb.setVisibility(View.INVISIBLE);
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                player.setDataSource(getString(R.string.url_streaming_audio));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Preparation runs asynchronously; the prepared listener starts playback, and its null
            // check skips start once onResume has cleared the field.
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Buffering events only keep the progress bar out of sight and record the
                    // start time; no slow-connection prompt is raised for background audio.
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                pgb.setVisibility(View.INVISIBLE);
                                startTimeBuffer = System.currentTimeMillis();
                            }
                            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                pgb.setVisibility(View.INVISIBLE);
                            }
                            return false;
                        }
                    });
                    pgb.setVisibility(View.GONE);
                    if (player != null) {
                        player.start();
                    }
                }
            });
        }
        // The fragment is removed and the field cleared, so changeStreaming creates a new YouTube
        // player on resume.
        if (youTubePlayerFragment != null) {
            getChildFragmentManager().beginTransaction().remove(youTubePlayerFragment).commit();
            youTubePlayerFragment = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // An "INTERNET_LOST" broadcast makes connetionTest check the network and rebuild or
        // pause playback. onPause unregisters it.
        activity.registerReceiver(broadcastReceiver, new IntentFilter("INTERNET_LOST"));
        // Stops the background audio from onPause so it does not play over the video. A player
        // that is still preparing is released without stop().
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }

        // While casting, every local player view stays hidden and no player is mounted.
        if (!chromeName.equals("")) {
            videoView.setVisibility(View.GONE);
            youtubePlayerLinear.setVisibility(View.GONE);
            controlYoutube.setVisibility(View.GONE);
            reactiveVideo.setVisibility(View.GONE);
        } else {
            // mountView first looks up the views and starts a fetch when needed; changeStreaming
            // then makes the view for the current type visible.
            mountView();
            changeStreaming();
            videoView.requestFocus();
        }

        // Resets the layout to the non-full-screen form on every resume, whatever the orientation.
        normalScreen();
    }

    /**
     * Looks up the Chromecast panel views once, from onCreateView, for use by conneting,
     * connected, playing and disConnected.
     */
    private void configChromeView() {
        chormeView = rootView.findViewById(R.id.chromeView);
        txtChrome = (TextView) rootView.findViewById(R.id.txtChrome);
        btChrome = (ToggleButton) rootView.findViewById(R.id.btChrome);
        loadChrome = (ProgressBar) rootView.findViewById(R.id.loadChrome);
    }

    /**
     * Any type except "youtube", including "" and "audio", goes through mountPlayer, so the first
     * call, before the type is known, is the one that starts the fetch.
     */
    private void mountView() {
        // Looked up on each call because InitTask, the listeners and onLoaded all use pgb after
        // mounting.
        pgb = (ProgressBar) rootView.findViewById(R.id.loadPrograms);
        pgb.setVisibility(View.INVISIBLE);
        if (!typeStreaming.equals("youtube")) {
            mountPlayer();
        } else {
            if (!typeStreaming.equals("")) {
                if (typeStreaming.equals("youtube")) {
                    mountPlayerYoutube();
                }
            }
        }
    }

    /**
     * Wires the custom YouTube controls; the player runs chromeless, so these buttons are its only
     * on-screen controls.
     */
    private void mountPlayerYoutube() {
        btPlayYoutube = (ImageButton) rootView.findViewById(R.id.btPlayYoutube);
        btPlayYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an initialized player the tap rebuilds the views instead of toggling
                // playback.
                if (youTubePlayer == null) {
                    mountView();
                } else {
                    // A call on a released YouTube player throws, and the catch rebuilds through
                    // mountView.
                    try {
                        if (!youTubePlayer.isPlaying()) {
                            youTubePlayer.play();
                            isPlaying = true;
                        } else {
                            youTubePlayer.pause();
                            isPlaying = false;
                        }
                        stateButtoPlay();
                    } catch (Exception er) {
                        mountView();
                    }
                }

            }
        });

        // Enlarge the touch area of the play button
        final View parent = (View) btPlayYoutube.getParent();
        // Posted so it runs after layout, when getHitRect returns real bounds; for example a hit
        // rect of (100,200)-(148,248) becomes (60,160)-(188,288) in pixels.
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = new Rect();

                btPlayYoutube.getHitRect(rect);
                rect.top -= 40;
                rect.bottom += 40;

                rect.right += 40;
                rect.left -= 40;

                // A parent holds a single TouchDelegate, so this replaces any earlier one on the
                // same parent.
                parent.setTouchDelegate(new TouchDelegate(rect, btPlayYoutube));
            }
        });

        btFullScreenYoutube = (ImageButton) rootView.findViewById(R.id.btFullScreenYoutube);
        // Requests the opposite layout (schedule visible means the normal layout, so landscape),
        // then after one second hands orientation back to the sensor so the user can rotate again.
        btFullScreenYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lockScreem) {
                    if (fragmentProgramacao.getVisibility() == View.VISIBLE) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    new CountDownTimer(1000, 1000) {
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                        }
                    }.start();

                }

            }
        });
        // The selected state is the lock flag: selecting forces landscape and blocks the
        // full-screen button, deselecting frees the orientation after one second.
        btLockScreemYoutube = (Button) rootView.findViewById(R.id.btScreenYoutube);
        btLockScreemYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());

                if (v.isSelected()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    lockScreem = true;
                } else {
                    new CountDownTimer(1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                        }
                    }.start();
                    lockScreem = false;
                }
            }
        });
    }

    /**
     * Looks up and wires the VideoView controls only when not casting; otherwise it shows the cast
     * panel. Listeners are set again on every call.
     */
    private void mountPlayer() {
        if (chromeName.equals("")) {
            videoView = (VideoView) rootView.findViewById(R.id.streaming);
            controlView = rootView.findViewById(R.id.controlView);
            fragmentProgramacao = rootView.findViewById(R.id.fragmentProgramacao);
            paramsNotFullscreen = (LinearLayout.LayoutParams) videoView.getLayoutParams();
            btPlay = (ImageButton) rootView.findViewById(R.id.btPlay);
            btPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!videoView.isPlaying()) {
                        videoView.resume();
                        isPlaying = true;
                    } else {
                        videoView.pause();
                        isPlaying = false;
                    }
                    stateButtoPlay();
                }
            });
            btFullScreen = (ImageButton) rootView.findViewById(R.id.btFullScreen);
            btFullScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!lockScreem) {
                        if (fragmentProgramacao.getVisibility() == View.VISIBLE) {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        new CountDownTimer(1000, 1000) {
                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            }
                        }.start();
                    }

                }
            });
            // Same lock behaviour as the YouTube lock button, applied to the VideoView layout.
            btLockScreem = (Button) rootView.findViewById(R.id.btScreen);
            btLockScreem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());

                    if (v.isSelected()) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        lockScreem = true;
                    } else {
                        new CountDownTimer(1000, 1000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            }
                        }.start();
                        lockScreem = false;
                    }
                }
            });

            // Touch, error and prepared listeners are attached only once the type is known and is
            // not "youtube".
            if (!typeStreaming.equals("")) {
                if (!typeStreaming.equals("youtube")) {
                    // A touch toggles the control overlay: hiding it cancels the auto-hide timer,
                    // showing it starts a new five-second one.
                    videoView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            stateButtoPlay();
                            if (controlView.getVisibility() == View.VISIBLE) {
                                // In landscape the status and navigation bars are hidden again,
                                // since showing controls may have brought them back.
                                if (!portrait) {
                                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                                }
                                controlView.setVisibility(View.GONE);
                                countDownControlView.cancel();
                            } else {
                                controlView.setVisibility(View.VISIBLE);
                                closeControlView();
                            }
                            // Returning false lets the touch reach the view's other handlers as
                            // well.
                            return false;
                        }
                    });

                    videoView.setZOrderOnTop(false);
                    // Returning true marks the error as handled, so VideoView shows no default
                    // error dialog; connetionTest then checks the network and remounts or pauses.
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            pgb.setVisibility(View.INVISIBLE);
                            connetionTest(context);
                            return true;
                        }
                    });
                    // Playback starts as soon as the stream is prepared; the info listener then
                    // watches buffering pauses.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            pgb.setVisibility(View.GONE);
                            videoView.start();
                            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                        pgb.setVisibility(View.INVISIBLE);
                                        startTimeBuffer = System.currentTimeMillis();
                                    }
                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                        endTimeBuffer = System.currentTimeMillis();
                                        pgb.setVisibility(View.GONE);
                                        // Offer the audio-only stream after a long buffering pause
                                        if ((endTimeBuffer - startTimeBuffer) > 15000) {
                                            // For example, buffering from 10000 to 26000 ms lasts
                                            // 16000 ms and prompts, while exactly 15000 ms does
                                            // not.
                                            if (audioSelection) {
                                                if (!typeStreaming.equals("audio")) {
                                                    createAlert();
                                                }
                                            }
                                        }
                                    }
                                    return false;
                                }
                            });
                        }
                    });
                }
            }

            // With a known URL the stream is set directly; with a null URL a new fetch starts and
            // its onPostExecute mounts again.
            if (mProgressDialog == null) {
                if (urlStreaming != null) {
                    if (!typeStreaming.equals("")) {
                        if (!typeStreaming.equals("youtube")) {
                            videoView.setVideoURI(Uri.parse(urlStreaming));
                        }

                    }
                } else {
                    // The argument 0 selects the URL fetch in doInBackground.
                    inittask = new InitTask();
                    inittask.execute(0);
                }
            }

        } else {
            // While casting, the local player is paused and the cast panel is shown instead.
            conneting(chromeName);
        }
    }

    /**
     * Kept in step with the orientation by onConfigurationChanged and read by the VideoView touch
     * listener.
     */
    boolean portrait = true;

    /**
     * Shows the view for the current type: creates the YouTube fragment when none exists, reuses
     * it when it does, or shows the VideoView and mounts it. An empty type changes nothing.
     */
    private void changeStreaming() {

        if (typeStreaming.equals("youtube") && youTubePlayerFragment == null) {
            videoView.setVisibility(View.GONE);
            youtubePlayerLinear.setVisibility(View.VISIBLE);
            // Initialization reports back through onInitializationSuccess or
            // onInitializationFailure on the instance from getInstance.
            youTubePlayerFragment = new YouTubePlayerSupportFragment();
            youTubePlayerFragment
                    .initialize(getString(R.string.YOUTUBE_API_KEY),
                            getInstance());
            // A commit after the state is saved throws; clearing the field lets the next call try
            // again.
            try {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.youtube_player, youTubePlayerFragment)
                        .commit();
            } catch (Exception er) {

                youTubePlayerFragment = null;
                er.printStackTrace();
            }
            controlYoutube.setVisibility(View.VISIBLE);
        } else if (typeStreaming.equals("youtube") && youTubePlayerFragment != null) {
            videoView.setVisibility(View.GONE);
            youtubePlayerLinear.setVisibility(View.VISIBLE);
            controlYoutube.setVisibility(View.VISIBLE);
        } else if (!typeStreaming.equals("")) {
            controlYoutube.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            youtubePlayerLinear.setVisibility(View.GONE);
            mountPlayer();
        }
    }

    /**
     * Fetches the stream URL off the main thread and then swaps players on the main thread.
     */
    private class InitTask extends AsyncTask<Object, Integer, String> {

        Integer type;

        @Override
        protected String doInBackground(Object... params) {
            // Only the value 0 triggers the fetch; any other value does nothing in the background
            // step.
            type = (Integer) params[0];
            // While an earlier failure is still flagged, no request is made and onPostExecute
            // handles the failure.
            if (!internetError) {
                if (type == 0) {
                    getUrlStreaming();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch; pgb must already be looked up by
            // mountView.
            pgb.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            pgb.setVisibility(View.GONE);
            // The failure dialog is shown only while alert is null. internetError is reset once the
            // failure has been shown, so the next task fetches again.
            if (internetError) {
                if (alert == null) {
                    conectionFail(context, activity);
                    cancel(true);
                }
                internetError = false;
            } else {
                // Waits one second on the main thread before swapping players.
                if (type == 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Skipped when onPause has cancelled the task.
                    if (!isCancelled()) {
                        // changeStreaming shows or creates the player for the new type first;
                        // mountView then wires the controls for that type.
                        changeStreaming();
                        mountView();
                    }
                }
            }
        }

    }

    /**
     * Without a network it shows the failure dialog and pauses; with a network and a stopped video
     * it dismisses any progress dialog and remounts.
     */
    private void connetionTest(Context context) {
        ConnectionsManager connectionsManager = new ConnectionsManager();
        if (!connectionsManager.haveNetworkConnection(context)) {
            conectionFail(context, activity);
            videoView.pause();
        } else {
            if (!videoView.isPlaying()) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mountView();
            }
        }
    }


    /**
     * Runs on InitTask's background thread, so it touches only fields, not views.
     */
    private void getUrlStreaming() {

        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(urlJson);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = reader.readLine();
            // Only the first line of the response is parsed as JSON. A parse failure keeps the
            // earlier typeStreaming and urlStreaming values and counts as a failed connection.
            try {
                // Only a successful parse changes the URL and the type.
                JSONObject json = new JSONObject(line);

                urlStreaming = json.getString("streaming_android");
                // Any successfully parsed response makes the stream type "youtube".
                typeStreaming = "youtube";
            } catch (Throwable tx) {
                tx.printStackTrace();
                internetError = true;
            }
        } catch (IOException er) {
            er.printStackTrace();
            internetError = true;
        } finally {
            // Releases the connection whether the read and parse succeeded or not.
            urlConnection.disconnect();

        }

        // On API 19 the streaming URL is taken from the third line containing "https"
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // Requests the same endpoint a second time, after the JSON step and whatever its
            // outcome.
            URL url = null;
            try {
                url = new URL(urlJson);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                InputStream streaming = (InputStream) url.getContent();
                BufferedReader br = new BufferedReader(new InputStreamReader(streaming, "UTF-8"));

                String s;
                int i = 0;
                while ((s = br.readLine()) != null) {
                    Pattern p = Pattern.compile("https");
                    Matcher m = p.matcher(s);
                    if (m.find()) {
                        i++;
                        if (i == 3) {

                            urlStreaming = s;
                            break;
                        }

                    }

                }

                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Portrait restores the normal layout; any other orientation hides the system bars and
     * switches to full screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portrait = true;
            normalScreen();
        } else {
            portrait = false;
            if (!portrait) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            fullScreen();
        }
    }

    /**
     * Called from outside to begin a cast: pauses both local players, hides their views and shows
     * the panel with its spinner; the stored name also stops later mounts.
     */
    public void conneting(String chromeName) {
        videoView.pause();
        videoView.setVisibility(View.GONE);
        if (youTubePlayer != null) {
            youTubePlayer.pause();
        }
        youtubePlayerLinear.setVisibility(View.GONE);
        controlYoutube.setVisibility(View.GONE);
        reactiveVideo.setVisibility(View.GONE);
        chormeView.setVisibility(View.VISIBLE);
        loadChrome.setVisibility(View.VISIBLE);
        btChrome.setVisibility(View.GONE);
        this.chromeName = chromeName;
        txtChrome.setText("Conectando ao " + chromeName);
    }

    /**
     * Stores the cast session; every toggle change calls controlVideo whatever the new checked
     * state, and tapping the text sends "showInfo".
     */
    public void connected(ChromeCast mChromeCast) {
        this.chormeCast = mChromeCast;
        videoView.setVisibility(View.GONE);
        youtubePlayerLinear.setVisibility(View.GONE);
        chormeView.setVisibility(View.VISIBLE);

        btChrome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chormeCast.controlVideo();
            }
        });
        txtChrome.setText("Conectado ao " + chromeName);
        txtChrome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chormeCast.sendMessage("showInfo");
            }
        });
    }

    /**
     * Marks the stream as playing on the cast device; if the toggle was unchecked,
     * setChecked(true) also fires the listener set in connected.
     */
    public void playing() {
        loadChrome.setVisibility(View.GONE);
        btChrome.setVisibility(View.VISIBLE);
        btChrome.setChecked(true);
        txtChrome.setText("Transmitindo para " + chromeName);
    }

    /**
     * Clearing chromeName lets mountPlayer and the layout methods act on local playback again; the
     * YouTube or VideoView layout is shown, with the reactivate icon only for audio.
     */
    public void disConnected() {
        chromeName = "";
        chormeView.setVisibility(View.GONE);
        if (typeStreaming.equals("youtube")) {
            youtubePlayerLinear.setVisibility(View.VISIBLE);
            controlYoutube.setVisibility(View.VISIBLE);
            if (youTubePlayer != null) {
                try {
                    youTubePlayer.play();
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }
        } else {
            videoView.setVisibility(View.VISIBLE);
            if (typeStreaming.equals("audio")) {
                reactiveVideo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Restores the action bar and the saved layout params unless casting; the schedule panel is
     * shown in every case.
     */
    private void normalScreen() {
        if (chromeName.equals("")) {
            showActionBar();
            if (!typeStreaming.equals("youtube")) {
                videoView.setLayoutParams(paramsNotFullscreen);
            } else {
                if (!typeStreaming.equals("")) {
                    if (typeStreaming.equals("youtube")) {
                        youtubePlayerLinear.setLayoutParams(paramsNotFullscreen);
                    }
                }
            }
        }
        fragmentProgramacao.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the action bar and schedule and gives the player a copy of the saved params with no
     * margins that fills the parent.
     */
    private void fullScreen() {
        if (chromeName.equals("")) {
            hideActionBar();
            fragmentProgramacao.setVisibility(View.GONE);
            LinearLayout.LayoutParams params;
            // A copy is edited, so paramsNotFullscreen keeps its margins and size. Up to API 19 the
            // copy is made through the MarginLayoutParams constructor.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                params = new LinearLayout.LayoutParams(paramsNotFullscreen);
            } else {
                params = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) paramsNotFullscreen);
            }

            params.setMargins(0, 0, 0, 0);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (!typeStreaming.equals("youtube")) {
                // Saves the VideoView's current params before replacing them, so normalScreen can
                // put them back.
                paramsNotFullscreen = (LinearLayout.LayoutParams) videoView.getLayoutParams();
                videoView.setLayoutParams(params);
            } else {
                if (!typeStreaming.equals("")) {
                    if (typeStreaming.equals("youtube")) {
                        paramsNotFullscreen = (LinearLayout.LayoutParams) youtubePlayerLinear.getLayoutParams();
                        if (youTubePlayer != null) {
                            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                            // Integer math: with heightPixels 1920, 1920*18/100 is 345, so the
                            // player is 1575 pixels high.
                            params.height = metrics.heightPixels - ((metrics.heightPixels * 18) / 100);
                            youtubePlayerLinear.setLayoutParams(params);
                        }

                    }
                }
            }
        }

    }

    /**
     * Sets the play button icon and isPlaying from the player's actual state rather than from the
     * last tap.
     */
    private void stateButtoPlay() {
        if (!typeStreaming.equals("youtube")) {
            if (videoView.isPlaying()) {

                btPlay.setBackgroundResource(R.drawable.ic_pause_white);
                isPlaying = true;
            } else {
                btPlay.setBackgroundResource(R.drawable.ic_play_arrow_white);
                isPlaying = false;
            }
        } else {
            if (!typeStreaming.equals("")) {
                if (typeStreaming.equals("youtube")) {
                    if (youTubePlayer != null) {
                        if (youTubePlayer.isPlaying()) {
                            btPlayYoutube.setBackgroundResource(R.drawable.ic_play_arrow_white);
                            isPlaying = false;
                        } else {
                            btPlayYoutube.setBackgroundResource(R.drawable.ic_pause_white);
                            isPlaying = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call starts a new timer and keeps only the latest in countDownControlView; after five
     * seconds the controls hide.
     */
    private void closeControlView() {
        countDownControlView = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                controlView.setVisibility(View.GONE);
            }
        }.start();
    }


    /**
     * Gives other code the cast session stored by connected; null before the first connection.
     */
    public ChromeCast getChromeCast() {
        return chormeCast;
    }

    /**
     * Only buffering events act: buffering start records the time and buffering end checks the
     * length, so a 16-second pause offers the audio stream.
     */
    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {

        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onBuffering(boolean b) {
            if (b) {
                startTimeBuffer = System.currentTimeMillis();
            } else {
                endTimeBuffer = System.currentTimeMillis();
                if ((endTimeBuffer - startTimeBuffer) > 15000) {
                    if (audioSelection) {
                        if (!typeStreaming.equals("audio")) {
                            createAlert();
                        }
                    }
                }
            }
        }

        @Override
        public void onSeekTo(int i) {

        }
    };

    /**
     * cueVideo loads the video without starting it, so onLoaded starts playback when the user
     * intends to play and nothing is being cast.
     */
    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String s) {
            if (isPlaying) {
                if (chromeName.equals("")) {
                    pgb.setVisibility(View.GONE);
                    if (youTubePlayer != null) {
                        try {
                            youTubePlayer.play();
                        } catch (Exception er) {
                            er.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoEnded() {

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

        }
    };

    /**
     * Installs the listeners, hides the built-in controls, and cues the stream only for a fresh
     * player, since a restored player keeps its video.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        youTubePlayer.setPlayerStateChangeListener(playerStateChangeListener);
        youTubePlayer.setPlaybackEventListener(playbackEventListener);
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        if (!wasRestored) {
            youTubePlayer.cueVideo(urlStreaming);
        }
        try {
            this.youTubePlayer = youTubePlayer;
        } catch (Exception er) {
            this.youTubePlayer = null;
        }
    }

    /**
     * Fetches the URL again and remounts through InitTask; this task is not stored in inittask, so
     * onPause does not cancel it.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        urlJson = getString(R.string.url_streaming);
        new InitTask().execute(0);
    }

    /**
     * Offers the audio-only stream at the bottom of the screen without dimming the video. "Sim"
     * switches to audio; "Não" turns off later prompts through audioSelection.
     */
    private void createAlert() {
        // The context is the host activity, so the dialog is skipped once that activity is
        // finishing.
        if (!((Activity) context).isFinishing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(R.string.conexao_lenta);
            dialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    audioSelection = true;
                    startPlayerAudio();
                }
            });
            dialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    audioSelection = false;
                    dialog.dismiss();
                }
            });
            AlertDialog alerta = dialog.create();
            alerta.getWindow().setGravity(Gravity.BOTTOM);
            alerta.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (!activity.isFinishing() || getActivity().isFinishing()) {
                alerta.show();
            }
        }
    }

    /**
     * Stops both players, removes the YouTube fragment and plays the audio URL through the
     * VideoView, after saving the current URL and type for the way back.
     */
    private void startPlayerAudio() {
        videoView.stopPlayback();
        if (youTubePlayer != null) {
            youTubePlayer.release();
        }

        if (youTubePlayerFragment != null) {
            getChildFragmentManager().beginTransaction().remove(youTubePlayerFragment).commit();
            youTubePlayerFragment = null;
        }
        reactiveVideo.setVisibility(View.VISIBLE);
        // Touching the icon restores the previous video stream
        reactiveVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Restores the saved type and URL, then changeStreaming and mountView rebuild the
                // earlier player.
                videoView.stopPlayback();
                typeStreaming = OldtypeStreaming;
                urlStreaming = oldUrlStreaming;
                reactiveVideo.setVisibility(View.GONE);
                changeStreaming();
                mountView();
                return false;
            }
        });
        // The old values must be saved before they are overwritten with the audio URL and type
        // just below.
        oldUrlStreaming = urlStreaming;
        urlStreaming = getString(R.string.url_streaming_audio);

        OldtypeStreaming = typeStreaming;
        typeStreaming = "audio";
        // With type "audio", changeStreaming shows the VideoView and mountPlayer sets the audio
        // URL.
        changeStreaming();
        mountView();
    }


    /**
     * Requests music-stream focus with the stored change listener and keeps the outcome in result.
     */
    private void focusOnPlay() {
        result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }


    /**
     * Registered in onResume and removed in onPause; any broadcast it receives runs the network
     * check.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            connetionTest(context);
        }
    };


    /**
     * Returns the boolean stored under the audio_status key, and false when the key is absent.
     */
    private boolean verifyAudioStatus() {
        Boolean audio_status = sharedPref.getBoolean(getString(R.string.audio_status), false);
        if (audio_status) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Releases the YouTube player if one exists; the exception from a missing or already released
     * player is caught so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        try {
            youTubePlayer.release();
            youTubePlayer = null;
        } catch (Exception er) {
            er.printStackTrace();
        }
        super.onDestroy();
    }
}
