package com.shroomycorp.android.core.media;

import android.content.Context;

/**
 * Plays one raw resource at a time over android.media.MediaPlayer and tells when it has finished.
 */
public class MediaPlayer {

    public interface CompletedListener {
        void onCompleted();
    }

    public static class Builder {

        private final Context mContext;

        private Builder(Context context) {
            mContext = context;
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }

        public MediaPlayer build() {
            return new MediaPlayer(mContext);
        }
    }

    private final Context mContext;
    private android.media.MediaPlayer mPlayer;
    private CompletedListener mCompletedListener;

    private MediaPlayer(Context context) {
        mContext = context;
    }

    public void setCompletedListener(CompletedListener listener) {
        mCompletedListener = listener;
    }

    /**
     * Stops what plays now and starts the resource; when it ends the player is released, then
     * listener and the completed listener are told.
     */
    public void playRawResource(int resourceId, final CompletedListener listener) {
        // Releases any earlier player first, so only one sound plays at a time.
        stopPlaying();
        mPlayer = android.media.MediaPlayer.create(mContext, resourceId);
        mPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                // The player is released before the listeners run, so a listener may start the
                // next sound at once without it being stopped afterwards.
                stopPlaying();
                // The listener passed to this call runs before the one set with
                // setCompletedListener.
                if (listener != null)
                    listener.onCompleted();
                if (mCompletedListener != null)
                    mCompletedListener.onCompleted();
            }
        });
        mPlayer.start();
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            // Cleared so isPlaying reports false and a second stopPlaying does nothing.
            mPlayer = null;
        }
    }

}
