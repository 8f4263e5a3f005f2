/*
 * Shadow AudioTrack that reports a playback head moving with Robolectric's uptime clock, so the
 * tests can see a song play through and end.
 */
package com.torberix.musicdownloader;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/** Robolectric's AudioTrack plays all it gets at once; this one plays at the pace of Robolectric's clock. */
@Implements(AudioTrack.class)
public final class RealTimeAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long played;
    private long since = -1;

    private long frames() {
        // Frames already counted plus elapsed time times the sample rate. For example, 250 ms at
        // 8000 Hz adds 2000 frames; since is -1 while paused.
        return played + (since < 0 ? 0 : (SystemClock.uptimeMillis() - since) * track.getSampleRate() / 1000);
    }

    @Implementation
    @Override
    protected void play() {
        super.play();
        since = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void native_pause() {
        // Freezes the count at the moment of the pause.
        played = frames();
        since = -1;
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        played = 0;
        // Flushing restarts the clock only if the track is playing.
        since = since < 0 ? -1 : SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        // Capped by what the base shadow reports, so the head never passes the data that was
        // written.
        return (int) Math.min(super.getPlaybackHeadPosition(), frames());
    }
}
