// Stand-in for the fullscreen YouTube player: YouTube is an outside service this build does not
// reach, so the screen only names the video and reports playback the way the player reports it.
package com.fennenor.app.components.ytPlayer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennenor.app.R;

/**
 * Returns RESULT_OK with the "status", "time" and "duration" extras LearnWebActivity reads. The
 * time is the start time plus the seconds the screen was open; the duration is not known here.
 */
public class YtPlayerActivity extends AppCompatActivity {

    private static final String ARG_VIDEO_ID = "ARG_VIDEO_ID";
    private static final String ARG_TIME = "ARG_TIME";

    /**
     * YouTube player state "paused".
     */
    private static final int STATE_PAUSED = 2;

    private long mOpenedAt;

    public static Intent getIntent(Context context, String videoId, int time) {
        Intent intent = new Intent(context, YtPlayerActivity.class);
        intent.putExtra(ARG_VIDEO_ID, videoId);
        intent.putExtra(ARG_TIME, time);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_yt_player);

        mOpenedAt = SystemClock.elapsedRealtime();
        ((TextView) findViewById(R.id.yt_video_id)).setText(getIntent().getStringExtra(ARG_VIDEO_ID));
        findViewById(R.id.yt_done).setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        int elapsed = (int) ((SystemClock.elapsedRealtime() - mOpenedAt) / 1000);

        Intent data = new Intent();
        data.putExtra("status", STATE_PAUSED);
        data.putExtra("time", getIntent().getIntExtra(ARG_TIME, 0) + elapsed);
        data.putExtra("duration", 0);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
