/*
 * Robolectric tests for the banner code: showInStub replacing a ViewStub or hiding it when
 * offline, and showAnimated sliding a banner out after a delay unless animations are off. A
 * further test checks the static fallback index of AdFallbackManager. Each test shares one set-up
 * activity and a FrameLayout root, and delays run by advancing the main looper's clock.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AnimatedBannerViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout root = new FrameLayout(activity);

    /**
     * Puts a stub with the banner_stub id into root and shows root, so the activity holds a stub
     * for showInStub to find.
     */
    private ViewStub stub() {
        ViewStub stub = new ViewStub(activity);
        stub.setId(R.id.banner_stub);
        root.addView(stub);
        activity.setContentView(root);
        return stub;
    }

    /**
     * Runs main-looper work posted within the next ms milliseconds of simulated time, with no real
     * waiting.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void showInStubInflatesTheBannerAtLeast50DipHigh() {
        stub();
        assertTrue(new AdmobNetwork().showInStub(activity));
        View banner = root.getChildAt(0);
        // The inflated banner took the stub's place at index 0.
        assertFalse(banner instanceof ViewStub);
        // 50 dip at density 2
        assertEquals(100, banner.getMinimumHeight());
    }

    @Test
    public void showInStubHidesTheStubWithoutNetwork() {
        ViewStub stub = stub();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(new AdmobNetwork().showInStub(activity));
        assertSame(stub, root.getChildAt(0));
        assertEquals(View.GONE, stub.getVisibility());
    }

    // shows the banner, lets its slide run 20 s later and checks where the slide takes it
    private void slideOut(SlideDirection direction, float expectedDy) {
        assertTrue(new LeadBoltNetwork().showAnimated(activity, root, direction));
        View banner = root.getChildAt(0);
        // Just under 20 s the banner is still shown and no animation has begun; 700 ms later the
        // slide has run and hidden it.
        idle(19900);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(shadowOf(banner).getAnimations().isEmpty());
        idle(700);
        assertEquals(View.GONE, banner.getVisibility());
        Animation slide = shadowOf(banner).getAnimations().get(0);
        // Replays the recorded slide by hand for a 320x50 banner in a 320x480 parent, started at
        // 1000 and sampled 600 ms later; the y translation then has to equal the banner's full 50
        // px height in the given direction.
        slide.reset();
        slide.initialize(320, 50, 320, 480);
        slide.setStartTime(1000);
        Transformation t = new Transformation();
        slide.getTransformation(1000, t);
        slide.getTransformation(1600, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        assertEquals(expectedDy, values[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void showAnimatedSlidesTheBannerOutAndHidesIt() {
        activity.setContentView(root);
        slideOut(SlideDirection.DOWN, 50f);
        // Clearing root keeps the second banner at index 0.
        root.removeAllViews();
        slideOut(SlideDirection.UP, -50f);
    }

    @Test
    public void showAnimatedLeavesTheBannerWhenAnimationsAreOff() {
        activity.setContentView(root);
        // A transition animation scale of zero counts as animations being off.
        Settings.Global.putFloat(activity.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 0f);
        assertTrue(new LeadBoltNetwork().showAnimated(activity, root, SlideDirection.DOWN));
        idle(30000);
        assertTrue(shadowOf(root.getChildAt(0)).getAnimations().isEmpty());
        assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
    }

    @Test
    public void loadNextNetworkMovesTheFallbackIndexOn() throws Exception {
        // The index is a static field read by reflection, hence getInt(null); resetting it first
        // keeps state from earlier tests out.
        Field index = AdFallbackManager.class.getDeclaredField("currentNetworkIndex");
        index.setAccessible(true);
        View slot = new View(activity);
        root.addView(slot);
        AdFallbackManager manager = new AdFallbackManager();
        manager.resetFallbackIndex();
        manager.loadNextNetwork(slot);
        manager.loadNextNetwork(slot);
        assertEquals(2, index.getInt(null));
        // A null slot leaves the index where it was.
        manager.loadNextNetwork(null);
        assertEquals(2, index.getInt(null));
        // every network is unconfigured, so none takes the slot
        assertSame(slot, root.getChildAt(0));
        manager.resetFallbackIndex();
        assertEquals(0, index.getInt(null));
    }
}
