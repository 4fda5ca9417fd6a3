/*
 * Holds one store list entry: either an app with title, image URL, store URL and star rating, or a
 * bare ad marker.
 */
package sounds.robin.com.soundsfw3.store;

public class StoreItem {

    private String mTitle;
    private String mImageUrl;
    private String mStoreUrl;
    private int rating;
    private boolean isAd = false;

    public StoreItem(String title, String imageUrl, String storeUrl, int rating)
    {
        mTitle = title;
        mImageUrl = imageUrl;
        mStoreUrl = storeUrl;
        this.rating = rating;
        isAd = false;
    }

    /**
     * Only the ad flag is set, so title and URLs stay null and rating 0; a null argument throws on
     * unboxing.
     */
    public StoreItem(Boolean isAd)
    {
        this.isAd = isAd;
    }



    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getStoreUrl() {
        return mStoreUrl;
    }

    public int getRating()
    {
        return this.rating;
    }

    public boolean isAd()
    {
        return this.isAd;
    }

}
