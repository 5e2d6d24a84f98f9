/*
 * Keeps one shared holder of the voice-call audio focus. requestFocus asks for the focus and
 * switches to communication mode; release gives the focus back and restores normal mode. focused
 * records whether the last request was granted, so release undoes only what a granted request did.
 */
package com.galvonex.audio;

import android.content.Context;
import android.media.AudioManager;

import com.galvonex.base.AppContext;

/**
 * Holds the audio focus for voice communication while a meeting runs.
 */
public class AudioFocusManager {

    private static final AudioFocusManager INSTANCE = new AudioFocusManager();

    /**
     * Must stay the same object, because abandonAudioFocus matches the earlier request by this
     * listener.
     */
    private final AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    private boolean focused;

    public static AudioFocusManager getInstance() {
        return INSTANCE;
    }

    private AudioManager audioManager() {
        return (AudioManager) AppContext.get().getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestFocus() {
        AudioManager manager = audioManager();
        focused = manager != null && manager.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        // The mode changes only when focus was granted, so a refused request leaves the audio mode
        // alone.
        if (focused) manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        return focused;
    }

    public void release() {
        AudioManager manager = audioManager();
        if (focused && manager != null) {
            manager.abandonAudioFocus(listener);
            manager.setMode(AudioManager.MODE_NORMAL);
        }
        focused = false;
    }
}
