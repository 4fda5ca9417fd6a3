/*
 * Counts app launches in a private shared-preferences file and reports when the rating prompt
 * should appear. onAppOpened adds one to the stored count and shouldShowRating reads it, so the
 * answer depends on how many launches were recorded before.
 */
package sounds.robin.com.soundsfw3.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class AdvertisementManager {

    private static final String KEY_PREF_NAME = "PREF_GENERAL";
    private static final String KEY_APP_OPENED = "APP_OPENED";

    private static AdvertisementManager mInstance;

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * argument.
     */
    public static AdvertisementManager getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new AdvertisementManager(context);
        }
        return mInstance;
    }

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    public AdvertisementManager(Context context)
    {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
    }

    public void onAppOpened()
    {
        // Reads the current count (0 when unset), adds one and writes it back synchronously with
        // commit.
        mSharedPreferences.edit().putInt(KEY_APP_OPENED, getAppOpens() + 1).commit();
    }

    private int getAppOpens()
    {
        return mSharedPreferences.getInt(KEY_APP_OPENED, 0);
    }

    public boolean shouldShowRating()
    {
        // True only at exactly two launches, so a count of 3 or more returns false again.
        return getAppOpens() == 2;
    }

}
