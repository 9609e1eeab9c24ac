/*
 * Launches VideoActivity through its static launch helper from a plain activity, builds the screen
 * from the captured intent, and checks the title, the video URI and that the cover hides once the
 * video is prepared.
 */
package com.calvenor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /** VideoActivity.launch plays the mp4 under its title; the cover goes once the video is ready. */
    @Test
    public void playsTheVideoWithItsTitle() {
        Application app = RuntimeEnvironment.getApplication();
        VideoActivity.launch(Robolectric.setupActivity(Activity.class), "小熊过河", "http://cdn.example/cover.png", "http://cdn.example/bear.mp4");
        // launch only records the start on the application shadow, so the intent is taken from
        // there and used to build the real VideoActivity.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        assertEquals("小熊过河", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        VideoView video = activity.findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals("http://cdn.example/bear.mp4", shadow.getVideoURIString());

        // ShadowVideoView never prepares by itself, so the prepared listener is called by hand
        // with a null player; playback state and cover are checked after it.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(View.GONE, activity.findViewById(R.id.cover).getVisibility());
    }
}
