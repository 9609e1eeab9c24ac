/*
 * Plays one video given through launch: the name, cover and video URI travel as string extras, and
 * initData reads them back. The cover image shows until the VideoView is prepared; then it is
 * hidden and playback starts. A MediaController supplies the play controls.
 */
package com.calvenor.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.calvenor.app.databinding.ActivityVideoBinding;
import com.calvenor.app.model.VideoModel;
import com.calvenor.basemvvm.base.BRBaseActivity;
import com.bumptech.glide.Glide;

/**
 * 播放视频：标题栏显示视频名称，准备好之前显示封面
 */
public class VideoActivity extends BRBaseActivity<ActivityVideoBinding, VideoModel> {

    /**
     * These keys are shared by launch and initData, so each one is written and read only in this
     * class.
     */
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_COVER_URI = "cover_uri";
    private static final String EXTRA_MP4_URI = "mp4_uri";

    public static void launch(Context context, String name, String coverUri, String mp4Uri) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_COVER_URI, coverUri);
        intent.putExtra(EXTRA_MP4_URI, mp4Uri);
        // No NEW_TASK flag is added, so the context should be an activity.
        context.startActivity(intent);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_video;
    }

    @Override
    public int initVariableId() {
        return 7;
    }

    @Override
    public void initData() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> finish());
        TextView txtTitle = findViewById(R.id.txt_title);
        txtTitle.setText(getIntent().getStringExtra(EXTRA_NAME));

        ImageView cover = findViewById(R.id.cover);
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_COVER_URI)).into(cover);

        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // If preparation never succeeds the cover stays visible, since only this listener hides
        // it.
        videoView.setOnPreparedListener(mediaPlayer -> {
            cover.setVisibility(View.GONE);
            videoView.start();
        });
        // The listener is set first so it is in place before preparation begins; Uri.parse throws
        // on a null string, so the mp4 extra must be present.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_MP4_URI)));
    }

    @Override
    public void backOkey() {

    }
}
