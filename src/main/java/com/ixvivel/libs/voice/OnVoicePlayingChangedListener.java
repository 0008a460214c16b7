package com.ixvivel.libs.voice;

/**
 * Told which voice message is playing: its id when playback starts, null when it stops. A list
 * adapter keeps the id so a rebound row shows the right play state.
 */
public interface OnVoicePlayingChangedListener {
    void onVoicePlayingChanged(String msgId);
}
