package com.ixvivel.libs.media;

/**
 * Identifies the media of one message: the message id and the remote url of the file.
 * VoiceInfo extends it, so a voice row's tag can be read back as a MessageTag.
 */
public class MessageTag {
    public String uuid;
    public String url;
}
