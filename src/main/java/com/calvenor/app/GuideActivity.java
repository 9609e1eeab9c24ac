/*
 * Shows a non-looping slideshow of four intro images with a page indicator. An enter button is
 * shown only on the last page. Tapping it opens LoginActivity and closes this screen, so Back does
 * not return to the slideshow.
 */
package com.calvenor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvenor.app.login.view.LoginActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.adapter.OnPageChangeListenerAdapter;
import com.zhpan.bannerview.holder.ViewHolder;

import java.util.Arrays;
import java.util.List;

public class GuideActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();

        TextView enter = findViewById(R.id.enter);
        enter.setOnClickListener(view -> {
            enter();
        });

        BannerViewPager bannerViewPager = findViewById(R.id.banner_view);
        // The list holds drawable resource ids, which ImageHolder binds directly.
        List<Integer> urls = Arrays.asList(R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3, R.drawable.intro_4);
        bannerViewPager.setIndicatorVisibility(View.VISIBLE)
                .setCanLoop(false)
                .setOnPageChangeListener(new OnPageChangeListenerAdapter() {
                    @Override
                    public void onPageSelected(int position) {
                        // Positions run from 0 to 3 for the four images, so only position 3 shows
                        // the button. The literal 3 must change if images are added or removed.
                        if (position < 3) {
                            enter.setVisibility(View.GONE);
                        } else {
                            enter.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .setHolderCreator(() -> new ImageHolder())
                .create(urls);
    }

    private void enter() {
        startActivity(new Intent(this, LoginActivity.class));
        // finish() removes the guide from the back stack once login is opened.
        finish();
    }

    private class ImageHolder implements ViewHolder<Integer> {
        @Override
        public void onBind(View view, Integer data, int position, int size) {
            // The cast requires guide_holder's root view to be an ImageView.
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(data);
        }

        @Override
        public int getLayoutId() {
            return R.layout.guide_holder;
        }
    }
}
