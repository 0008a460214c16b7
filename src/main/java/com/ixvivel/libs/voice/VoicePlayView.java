package com.ixvivel.libs.voice;

/**
 * The playback side of a chat screen's voice recorder: it owns the one VoicePlayer the screen
 * uses and knows the list handle whose rows show play states, so recording can silence playback.
 */
public class VoicePlayView {
    private final VoicePlayer voicePlayer = new VoicePlayer();
    private AdapterPlayViewHandle playViewHandle;

    public void setAdapterPlayViewHandle(AdapterPlayViewHandle playViewHandle) {
        this.playViewHandle = playViewHandle;
    }

    public VoicePlayer getVoicePlayer() {
        return voicePlayer;
    }

    /** Stops any voice being played and resets its row. */
    public void stopPlaying() {
        if (playViewHandle != null) {
            playViewHandle.stopPlaying();
        } else {
            voicePlayer.stop();
        }
    }
}
