package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast's settings (res/xml/podcast_preferences.xml): whether Play streams an episode or
 * downloads it first.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
    // key of the play mode setting; its values are PlayMode names
    static final String PREF_PLAY_MODE = "play_mode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    /**
     * STREAM unless the setting names another PlayMode.
     */
    static PlayMode getPlayMode(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PLAY_MODE, PlayMode.STREAM.name());
        PlayMode mode = PlayMode.STREAM;
        for (PlayMode m : PlayMode.values()) {
            if (m.name().equals(name)) {
                mode = m;
            }
        }
        return mode;
    }
}
