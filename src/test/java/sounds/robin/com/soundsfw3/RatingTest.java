/*
 * Starts the activity four times as fresh installs would and counts the dialogs shown. It then
 * presses the prompt's rate button and checks the store page it opens.
 */
package sounds.robin.com.soundsfw3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rating prompt shows on the third open only, and its button opens the app's page. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    @Test
    public void ratingPromptShowsOnTheThirdOpenOnly() {
        Start.setUpHost();
        MainActivity third = null;
        // Each build has no saved state, so each counts as an app open.
        for (int open = 1; open <= 4; open++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The count covers every test open, so 0, 0, 1, 1 means that only the third open added
            // a dialog.
            assertEquals(open < 3 ? 0 : 1, ShadowDialog.getShownDialogs().size());
            if (open == 3)
                third = activity;
        }
        ((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the started activity is read.
        Start.idle(20);
        assertEquals(Uri.parse("market://details?id=sounds.robin.com.soundsfw3"),
                shadowOf(third).getNextStartedActivity().getData());
    }
}
