/*
 * Holds a sound's title, raw resource id and length in milliseconds; there are no setters, so a
 * Sound never changes.
 */
package sounds.robin.com.soundsfw3.model;

public class Sound {

    private String mTitle;
    private int mResourceId;
    private int mDurationMS;

    public Sound(String title, int resourceId, int durationMS)
    {
        mTitle = title;
        mResourceId = resourceId;
        mDurationMS = durationMS;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public int getDurationMS() {
        return mDurationMS;
    }

}
