package com.ixvivel.libs.voice;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvivel.libs.media.MediaTag;

/**
 * What a voice row puts in its views' tags: the message id (uuid) and remote url from MessageTag,
 * plus the local file it plays from, the row's play icon and playing indicator, and the callback
 * told when a download of the file ends.
 */
public class VoiceInfo extends MediaTag {
    public String filePath;
    public ImageView playIcon;
    public ProgressBar playingProgress;
    public VoicePlayer.PlayCallback playCallback;
}
