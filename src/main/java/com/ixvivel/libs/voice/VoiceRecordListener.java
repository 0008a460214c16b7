package com.ixvivel.libs.voice;

/**
 * Receives a finished recording that is to be sent: its file path and its length in
 * milliseconds.
 */
public interface VoiceRecordListener {
    void onSendToNet(String path, long duration);
}
