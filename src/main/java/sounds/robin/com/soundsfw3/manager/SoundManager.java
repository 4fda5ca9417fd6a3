/*
 * Keeps the fixed list of bundled sounds and hands out a shared instance of itself.
 */
package sounds.robin.com.soundsfw3.manager;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import sounds.robin.com.soundsfw3.R;
import sounds.robin.com.soundsfw3.model.Sound;

public class SoundManager {

    private static SoundManager mInstance;

    public static SoundManager getInstance(Context context)
    {
        // The context matters only on the first call, and even then the constructor ignores it.
        if (mInstance == null)
        {
            mInstance = new SoundManager(context);
        }
        return mInstance;
    }

    private List<Sound> mSounds;

    public SoundManager(Context context)
    {
        // The lengths are those of the files in res/raw.
        mSounds = Arrays.asList(
                new Sound("Short Beep", R.raw.short_beep, 500),
                new Sound("Low Hum", R.raw.low_hum, 1000),
                new Sound("Chirp", R.raw.chirp, 1500),
                new Sound("Long Tone", R.raw.long_tone, 2000));
    }

    public List<Sound> getSounds()
    {
        return mSounds;
    }

}
