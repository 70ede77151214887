package bellavia.com.tvcancaonova.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bellavia.com.tvcancaonova.R;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * Plays the YouTube video whose id comes as "video_id".
 */
public class VideoActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        YouTubePlayerSupportFragment player = new YouTubePlayerSupportFragment();
        player.initialize(getString(R.string.YOUTUBE_API_KEY), this);
        getSupportFragmentManager().beginTransaction().replace(R.id.youtube_player, player).commit();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        if (!wasRestored) {
            player.cueVideo(getIntent().getStringExtra("video_id"));
            player.play();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        finish();
    }
}
