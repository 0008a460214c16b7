package com.ixvivel.libs.media;

/**
 * Another name for MessageTag, used by the chat history screen.
 */
public class MediaTag extends MessageTag {
}
