/*
 * Drives MainActivity under Robolectric by opening the store from the action bar menu and checking
 * its five rows: app names, star counts and an ad row at position 2. It then clicks rows, checking
 * that the ad row starts nothing while an app row starts a VIEW intent for a market details link.
 * Last, it presses back and checks that the sound grid returns.
 */
package sounds.robin.com.soundsfw3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store list of the maker's apps with its ad row, opened from the action bar. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Counts the visible views among the five star views of a row, so the result runs from 0 to 5.
     */
    private static int starsShown(View row) {
        int stars = 0;
        for (int id : new int[] {R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5})
            if (row.findViewById(id).getVisibility() == View.VISIBLE)
                stars++;
        return stars;
    }

    @Test
    public void storeListsTheAppsWithAnAdRowAndOpensAnAppsPage() {
        Start.setUpHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_store);
        Start.idle(20);
        ListView list = (ListView) activity.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals(5, list.getCount());

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Drum Pads", ((TextView) first.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(5, starsShown(first));
        assertEquals(View.GONE, first.findViewById(R.id.card_ad).getVisibility());
        assertEquals(3, starsShown(list.getAdapter().getView(3, null, list)));

        // Passes the first row back in as the convertView, so this checks that a reused app row
        // switches to its ad card.
        View ad = list.getAdapter().getView(2, first, list);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.card_ad).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.card_storeitem).getVisibility());
        // NativeExpressAdView.loadAd sets this text, so seeing it shows that the row loaded its
        // ad.
        assertEquals("Ad", ((TextView) ad.findViewById(R.id.native_ad)).getText().toString());

        // A click on the ad position must start no activity.
        list.performItemClick(ad, 2, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.performItemClick(first, 1, 1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("market://details?id=com.example.rainnoise", page.getDataString());

        // Going back must leave the store and bring back the sound grid.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Start.idle(20);
        assertNotNull(activity.findViewById(R.id.grd_sounds));
    }
}
