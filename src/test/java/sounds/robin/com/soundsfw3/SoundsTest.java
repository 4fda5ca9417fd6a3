/*
 * Plays sounds from the grid under Robolectric's MediaPlayer shadow and reads the rows' progress
 * bars. Start.setUpHost gives each sound its length, and idle advances time frame by frame. The
 * tests cover the row titles, progress while a sound plays, stopping when the next sound starts,
 * the low-volume hint, looping, and whether a pause stops the sound.
 */
package sounds.robin.com.soundsfw3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import sounds.robin.com.soundsfw3.manager.SoundManager;
import sounds.robin.com.soundsfw3.model.Sound;

/** The sounds grid, playing a sound with its progress, looping and pausing. */
@RunWith(RobolectricTestRunner.class)
public class SoundsTest {

    /**
     * One shadow per MediaPlayer the app creates, in order, so its size counts plays.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GridView grid;

    @Before
    public void start() {
        Start.setUpHost();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.grd_sounds);
        Start.idle(20);
        // The hint shows at volume 4 and not at 5, so each test starts above the threshold.
        setVolume(5);
    }

    private void setVolume(int volume) {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    private void tap(int position) {
        // Item id equals position here, since only the position is checked.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private int progress(int position) {
        return ((ProgressBar) grid.getChildAt(position).findViewById(R.id.prg_sound)).getProgress();
    }

    private ShadowMediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    @Test
    public void gridShowsEverySoundTitle() {
        List<Sound> sounds = SoundManager.getInstance(activity).getSounds();
        assertEquals(sounds.size(), grid.getChildCount());
        for (int i = 0; i < sounds.size(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.txt_title);
            assertEquals(sounds.get(i).getTitle(), title.getText().toString());
        }
    }

    @Test
    public void tapPlaysTheSoundWithItsProgressAndClearsThePreviousRow() {
        tap(0);
        assertEquals(R.raw.short_beep, lastPlayer().getSourceResId());
        assertTrue(lastPlayer().isReallyPlaying());
        Start.idle(250);
        // 250 ms into a 500 ms sound is about 50; the range allows for 10 ms frame steps.
        assertTrue(progress(0) > 35 && progress(0) < 65);
        Start.idle(300);
        // 550 ms have now passed, so the sound has ended and the bar stays full.
        assertEquals(100, progress(0));

        tap(3);
        assertEquals(R.raw.long_tone, lastPlayer().getSourceResId());
        // Starting another sound clears the previous row at once.
        assertEquals(0, progress(0));
        // 1000 ms of the 2000 ms tone is again about half.
        Start.idle(1000);
        assertTrue(progress(3) > 35 && progress(3) < 65);
        assertFalse(Start.shows(activity, activity.getString(R.string.play_sound_low_volume)));
    }

    @Test
    public void lowVolumeShowsTheHint() {
        setVolume(4);
        tap(1);
        Start.idle(20);
        assertTrue(Start.shows(activity, activity.getString(R.string.play_sound_low_volume)));
    }

    @Test
    public void loopPlaysTheSoundAgainUntilItIsTapped() {
        shadowOf(activity).clickMenuItem(R.id.action_loop);
        assertTrue(activity.isLooping());
        tap(0);
        // 600 ms exceeds the 500 ms beep, so it completed once and looping created a second
        // player.
        Start.idle(600);
        assertEquals(2, players.size());
        assertEquals(R.raw.short_beep, lastPlayer().getSourceResId());
        assertTrue(lastPlayer().isReallyPlaying());

        tap(0);
        // Tapping the playing sound stops it, and the next 600 ms create no new player.
        assertFalse(lastPlayer().isReallyPlaying());
        Start.idle(600);
        assertEquals(2, players.size());
        shadowOf(activity).clickMenuItem(R.id.action_loop);
        assertFalse(activity.isLooping());
    }

    @Test
    public void loopGoesOnUnderTheStoreAtLowVolume() {
        shadowOf(activity).clickMenuItem(R.id.action_loop);
        tap(0);
        // The store covers the grid, and the loop still replays its sound even at a volume that
        // would show the hint.
        shadowOf(activity).clickMenuItem(R.id.action_store);
        setVolume(4);
        Start.idle(600);
        assertEquals(2, players.size());
        assertTrue(lastPlayer().isReallyPlaying());
    }

    @Test
    public void pauseStopsASoundUnlessItLoopsOrTheAppSentTheUserAway() {
        tap(1);
        // A plain pause stops the sound.
        controller.pause().resume();
        assertFalse(lastPlayer().isReallyPlaying());

        tap(1);
        // With requestBackground set, the pause leaves the sound playing, and onResume clears the
        // flag.
        activity.setRequestBackground(true);
        controller.pause();
        assertTrue(lastPlayer().isReallyPlaying());
        controller.resume();
        assertFalse(activity.getRequestBackground());

        shadowOf(activity).clickMenuItem(R.id.action_loop);
        // Looping also keeps the sound playing over a pause.
        controller.pause();
        assertTrue(lastPlayer().isReallyPlaying());
    }
}
