/*
 * Checks how AudioFocusHelper turns Android focus changes into listener calls: both kinds of loss
 * without ducking report canDuck false, the can-duck loss reports true, and a gain calls
 * onFocusGain.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;

import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusHelperTest {
    @Test
    public void focusChangesBecomeGainAndLossWithDucking() {
        final List<String> events = new ArrayList<>();
        // The listener records each call as text, so order and arguments are compared in one
        // assertion.
        AudioFocusHelper helper = new AudioFocusHelper(RuntimeEnvironment.getApplication(), new AudioFocusListener() {
            @Override
            public void onFocusLoss(boolean canDuck) {
                events.add("loss " + canDuck);
            }

            @Override
            public void onFocusGain() {
                events.add("gain");
            }
        });
        // Under Robolectric, both the request and the later abandon succeed.
        assertTrue(helper.requestFocus(AudioManager.AUDIOFOCUS_GAIN));
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(List.of("loss false", "loss false", "loss true", "gain"), events);
        assertTrue(helper.abandonFocus());
    }
}
