/*
 * Plays a media file whose path and Media record come from the launching Intent, using a VideoView
 * with a stock MediaController for mp4, webm and 3gp formats and a MediaPlayer with custom buttons
 * for every other format. onCreate forces the English locale before any layout is inflated, then
 * picks one of the two paths. On the audio path the play button starts playback and posts
 * updateSeekBarTime, which reposts itself every 100 ms to move the seek bar and show the remaining
 * time. Rewind, forward and that runnable all share timeElapsed, and onDestroy stops the runnable
 * and releases the player.
 */
package decom.catalog.description;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import decom.catalog.R;
import decom.catalog.model.Media;
import decom.catalog.widget.DecomTextView;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ActivityMediaPlayer extends AppCompatActivity {
    private MediaPlayer mediaPlayer;
    /**
     * Track length in milliseconds from getDuration; it is both the seek bar maximum and the upper
     * bound for the forward button.
     */
    private int finalTime;
    private Handler durationHandler;
    /**
     * Last known playback position in milliseconds, written by the play button, the forward and
     * rewind buttons and the refresh runnable.
     */
    private double timeElapsed = 0;
    private DecomTextView durationTextView;
    private SeekBar seekbar;
private MediaController mediaControls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //important
        Configuration config = new Configuration();
        // The English locale is pushed into the default locale and the application resources
        // before setContentView, so the layouts and strings that follow resolve against it.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, null);
        //end important
        Intent intent = getIntent();
        // The Media extra is required: its MediaFormat picks the path and, for audio, its Title
        // labels the track.
        Media media = (Media) intent.getSerializableExtra("Media");
        String filePath = intent.getStringExtra("FilePath");

        // For example, a format of "mp4" goes to playVideo, while "mp3" or a null format goes to
        // playAudio.
        if (TextUtils.equals(media.MediaFormat, "mp4") ||
                TextUtils.equals(media.MediaFormat, "webm") ||
                TextUtils.equals(media.MediaFormat, "3gp")
                )
            playVideo(filePath);
        else
            playAudio(filePath, media);
    }

    private void playVideo(String filePath) {
        setContentView(R.layout.activity_show_media);
       final VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // The controller is created once and reused if playVideo runs again.
        if (mediaControls == null) {
            mediaControls = new MediaController(this);
        }
        try {
            videoView.setMediaController(mediaControls);
            videoView.setVideoPath(filePath);

        } catch (Exception e) {

        }

        videoView.requestFocus();
        // Playback waits for preparation, and seekTo(0) makes it start from the beginning.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Play the video from the start
            public void onPrepared(MediaPlayer mp) {
                videoView.seekTo(0);
                videoView.start();
            }
        });
    }

    public void playAudio(String filePath, final Media media) {
        setContentView(R.layout.activity_media_palyer);
        DecomTextView songName = (DecomTextView) findViewById(R.id.songName);
        durationTextView = (DecomTextView) findViewById(R.id.songDuration);
        seekbar = (SeekBar) findViewById(R.id.seekBar);
        // Not clickable, so the seek bar only displays progress set by the code.
        seekbar.setClickable(false);
        songName.setText(media.Title + "." + media.MediaFormat);

        durationHandler = new Handler();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare() runs synchronously; if it throws IOException, none of the button listeners
            // below are attached and playback never starts.
            mediaPlayer.prepare();
            finalTime = mediaPlayer.getDuration();
            seekbar.setMax(finalTime);
            findViewById(R.id.media_rew).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rewind moves back 8 seconds and clamps at zero: from 20000 ms it seeks to
                    // 12000, from 5000 ms it seeks to 0.
                    if ((timeElapsed - 8000) > 0)
                        timeElapsed = timeElapsed - 8000;
                    else
                        timeElapsed = 0;
                    mediaPlayer.seekTo((int) timeElapsed);
                }
            });
            findViewById(R.id.media_pause).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPlayer.pause();
                }
            });
            findViewById(R.id.media_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPlayer.start();
                    timeElapsed = mediaPlayer.getCurrentPosition();
                    seekbar.setProgress((int) timeElapsed);
                    // Starts the 100 ms refresh loop that keeps timeElapsed, the seek bar and the
                    // remaining time current.
                    durationHandler.postDelayed(updateSeekBarTime, 100);
                }
            });

            findViewById(R.id.media_forward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forward moves only if a whole 8 seconds still fits: with finalTime 60000 and
                    // timeElapsed 55000, 63000 exceeds the length, so nothing happens.
                    if ((timeElapsed + 8000) <= finalTime) {
                        timeElapsed = timeElapsed + 8000;
                        mediaPlayer.seekTo((int) timeElapsed);
                    }
                }
            });
            // Simulates a tap on play so audio starts as soon as the screen is ready.
            findViewById(R.id.media_play).performClick();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The player is null on the video path, hence the check before pausing.
            if (null != mediaPlayer)
                mediaPlayer.pause();
        } catch (Exception e) {
        }
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        // Stops the seek bar updates and frees the audio player; both are null on the video path.
        if (null != durationHandler)
            durationHandler.removeCallbacks(updateSeekBarTime);
        if (null != mediaPlayer)
            mediaPlayer.release();
        super.onDestroy();
    }

    @Override
 public void onConfigurationChanged(Configuration newConfig) {

        //important
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        // The English locale overwrites whatever locale the new configuration carries before super
        // sees it.
        newConfig.locale = locale;
        getApplicationContext().getResources().updateConfiguration(newConfig, null);
        //end important

        super.onConfigurationChanged(newConfig);

    }

    private Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            timeElapsed = mediaPlayer.getCurrentPosition();

            seekbar.setProgress((int) timeElapsed);
            // Example: with 125500 ms left, minutes are 2 and seconds are 125 minus 120, which is
            // 5, so the text is "2 <minute> , 5 <second>".
            double timeRemaining = finalTime - timeElapsed;
            durationTextView.setText(String.format("%d %s , %d %s",
                    TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),
                    getString(R.string.minute),
                    TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining)), getString((R.string.second))
            ));
            // Reposts itself, so the seek bar and remaining time refresh every 100 ms until
            // onDestroy removes it.
            durationHandler.postDelayed(this, 100);
        }
    };
}
