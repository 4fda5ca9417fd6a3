/*
 * Drives the long-press dialog of the first sound. Its positive button sets the ringtone, its
 * neutral button the notification sound, and its negative button saves the sound. Each test checks
 * what the content resolver received, the app's default sound settings, the message shown and
 * whether the interstitial appeared. Other tests remove the settings permission or break
 * MediaStore inserts to reach the failure paths.
 */
package sounds.robin.com.soundsfw3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/** Ringtone, notification sound and save from the long-press dialog, and the ad after. */
@RunWith(RobolectricTestRunner.class)
public class SetSoundTest {

    private MainActivity activity;
    private GridView grid;
    /**
     * Collects the bytes the app writes into the row registered in start.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /**
     * The first insert is expected at id 1; the notification test expects a second at id 2.
     */
    private Uri row;

    @Before
    public void start() {
        Start.setUpHost();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = activity.findViewById(R.id.grd_sounds);
        // Lets the grid lay out its rows, so getChildAt(0) exists.
        Start.idle(20);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        row = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
        // Routes writes to that row into written instead of a file.
        resolver.registerOutputStream(row, written);
    }

    /** Long-presses the first sound and clicks a button of the dialog that opens. */
    private void choose(int button) {
        // Calls the listener directly with row 0, since Robolectric has no touch input for a long
        // press.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Gives the write, the settings change and the message time to finish.
        Start.idle(500);
    }

    private boolean shows(int text) {
        return Start.shows(activity, activity.getString(text));
    }

    /**
     * Counts shown dialogs of the platform android.app.AlertDialog class; the app's own dialogs
     * are androidx AlertDialogs and are not counted.
     */
    private int adsShown() {
        int ads = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof android.app.AlertDialog)
                ads++;
        return ads;
    }

    @Test
    public void ringtoneBecomesTheDefaultAndTheAdShows() {
        choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        // The save test expects the same count, so both paths write the same bytes.
        assertEquals(3448, written.size());
        assertTrue(shows(R.string.set_sound_ringtone_success));
        // Setting the ringtone successfully is enough to show the interstitial.
        assertTrue(activity.isAdShown());
        assertEquals(1, adsShown());
    }

    @Test
    public void notificationBecomesTheDefaultAndTheAdShowsOnce() {
        choose(DialogInterface.BUTTON_POSITIVE);
        // A second successful choice adds no ad, since the activity has already shown one.
        choose(DialogInterface.BUTTON_NEUTRAL);
        Uri second = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "2");
        assertEquals(second, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().get(1)
                .getContentValues().getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertTrue(shows(R.string.set_sound_notification_success));
        assertEquals(1, adsShown());
    }

    @Test
    public void saveWritesTheSoundAndItsActionOpensTheChooser() {
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3448, written.size());
        assertTrue(shows(R.string.set_sound_dialog_saved));
        // The saved message's snackbar action should offer apps that can view the saved row.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(row, view.getData());
    }

    @Test
    public void withoutSettingsPermissionTheUserIsSentToGrantIt() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for the write-settings op makes Settings.System.canWrite return false.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose(DialogInterface.BUTTON_POSITIVE);
        // Without the permission, nothing is written to the settings; the latest dialog is the
        // offer to open the grant screen.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle(20);
        // Set before leaving, so the sound keeps playing while the user is away.
        assertTrue(activity.getRequestBackground());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // No sound was set, so no ad shows.
        assertFalse(activity.isAdShown());
    }

    @Test
    public void failedInsertsShowTheFailures() {
        // A FileProvider now answers for MediaStore, so the inserts fail, as the failure messages
        // show.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FileProvider());
        choose(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shows(R.string.set_sound_ringtone_failed));
        choose(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shows(R.string.set_sound_notification_failed));
        // Failed choices never show the ad.
        assertFalse(activity.isAdShown());
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shows(R.string.set_sound_dialog_save_failed));
    }

    @Test
    public void failedSaveBefore29ShowsTheFailure() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FileProvider());
        // Granting the permission and reporting API 28 makes askForWritePermission call back at
        // once, so the save runs the code path for devices before 29.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shows(R.string.set_sound_dialog_save_failed));
    }
}
