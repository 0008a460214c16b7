package com.ixvivel.libs.voice;

/**
 * Another name for OnVoicePlayingChangedListener, used by the chat history adapter.
 */
public interface PlayViewAdapter extends OnVoicePlayingChangedListener {
}
