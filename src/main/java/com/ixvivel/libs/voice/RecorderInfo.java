package com.ixvivel.libs.voice;

/**
 * Another name for VoiceInfo, used by the chat history adapter.
 */
public class RecorderInfo extends VoiceInfo {
}
