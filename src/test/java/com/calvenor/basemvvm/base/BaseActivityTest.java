/*
 * Exercises the shared behaviour of BRBaseActivity through VideoActivity, a real screen of the
 * app: model and binding creation, the progress dialog with its delayed close, disposal of added
 * subscriptions, the one-at-a-time warning dialog, and the route to ContainerActivity. setUp
 * launches VideoActivity from a plain Activity and builds the recorded intent into the controller
 * and activity fields that every test then uses.
 */
package com.calvenor.basemvvm.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvenor.app.R;
import com.calvenor.app.ShopFragment;
import com.calvenor.app.VideoActivity;
import com.calvenor.app.databinding.ActivityVideoBinding;
import com.calvenor.app.model.VideoModel;
import com.calvenor.basemvvm.viewmodel.BaseViewModel;
import com.calvenor.basemvvm.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The base paths, on a BRBaseActivity screen of the app (VideoActivity). */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;

    @Before
    public void setUp() {
        VideoActivity.launch(Robolectric.setupActivity(Activity.class), "v", null, "http://cdn.example/v.mp4");
        // Building from the intent that launch recorded gives the screen the same extras the app
        // would pass.
        controller = Robolectric.buildActivity(VideoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    /** The screen gets the model named by its second type argument and the binding of its layout. */
    @Test
    public void screenGetsItsModelAndItsBindingsViews() {
        assertTrue(activity.viewModel instanceof VideoModel);
        ActivityVideoBinding binding = (ActivityVideoBinding) activity.binding;
        // assertSame shows that the binding holds the activity's own content views rather than
        // views from a separate inflation.
        assertSame(activity.findViewById(R.id.video_view), binding.videoView);
        assertSame(activity.findViewById(R.id.txt_title), binding.txtTitle);
    }

    /** dismissProgressDialog(true) closes the progress dialog a second later. */
    @Test
    public void progressDialogClosesASecondAfterSuccess() throws InterruptedException {
        activity.showProgressDialog("请稍候");
        LoadingDialog dialog = activity.getLoadingDialog();
        assertTrue(dialog.isShowing());
        // The delay runs on the wall clock. The loop sleeps 20 ms and idles the main looper on
        // each turn until the dialog closes, gives up after 10 s, and then requires that at least
        // 1000 ms have passed.
        long start = System.currentTimeMillis();
        activity.dismissProgressDialog(true);
        while (dialog.isShowing()) {
            assertTrue("timed out", System.currentTimeMillis() - start < 10000);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }

    /** Subscriptions added through addDispose are disposed when the screen is destroyed. */
    @Test
    public void destroyDisposesTheAddedSubscriptions() {
        Disposable subscription = Disposables.empty();
        activity.addDispose(subscription);
        // The full pause, stop, destroy sequence is run, as Android would run it, before the
        // subscription is checked.
        controller.pause().stop().destroy();
        assertTrue(subscription.isDisposed());
    }

    /** One warning dialog at a time; its right button runs the action and closes it. */
    @Test
    public void warningDialogRightButtonRunsTheAction() {
        AtomicInteger runs = new AtomicInteger();
        activity.showCommonWarningDialog("first", "好", true, runs::incrementAndGet);
        Dialog first = ShadowDialog.getLatestDialog();
        // The second call has to dismiss the first dialog rather than stack on top of it.
        activity.showCommonWarningDialog("是否使用流量下载？", "使用", true, runs::incrementAndGet);
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertEquals("是否使用流量下载？", ((TextView) second.findViewById(R.id.txt_title)).getText().toString());

        second.findViewById(R.id.btn_right).performClick();
        // The count is 1, not 2: the first dialog was dismissed without a click, so its action
        // never ran.
        assertEquals(1, runs.get());
        assertFalse(second.isShowing());
    }

    /** A model's start-container event opens ContainerActivity showing the named fragment with its bundle. */
    @Test
    public void containerActivityShowsTheNamedFragmentWithItsBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("from", "video");
        Map<String, Object> params = new HashMap<>();
        params.put(BaseViewModel.ParameterField.CANONICAL_NAME, ShopFragment.class.getCanonicalName());
        params.put(BaseViewModel.ParameterField.BUNDLE, bundle);
        // Setting this LiveData value is how a model asks for a container; the activity responds
        // by starting ContainerActivity, whose intent the next line reads from the activity's
        // shadow.
        activity.viewModel.getUcl().getStartContainerActivityEvent().setValue(params);

        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Fragment shown = container.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(shown instanceof ShopFragment);
        // isResumed shows that the fragment was committed and moved to resumed along with the
        // container.
        assertTrue(shown.isResumed());
        assertEquals("video", shown.getArguments().getString("from"));
    }
}
