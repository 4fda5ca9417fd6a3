package sounds.robin.com.soundsfw3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

import sounds.robin.com.soundsfw3.manager.AdvertisementManager;
import sounds.robin.com.soundsfw3.manager.SoundManager;
import sounds.robin.com.soundsfw3.model.Sound;

/**
 * Starts the app as a device would, under Robolectric: `mvn -B test -Dtest=Start`. It does the host's
 * part (media info of the sounds, Picasso's provider), starts MainActivity, prints the titles the grid
 * shows and saves the window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Does what a device does for the app: knows the length of each sound file, runs animation frames
     * as time passes rather than at once, and starts Picasso's provider. Each test starts as a fresh
     * install, though the app's managers outlive a test in this process.
     */
    public static void setUpHost() {
        // The advertisement singleton would keep its state from an earlier test; clearing it makes
        // each test a fresh install.
        ReflectionHelpers.setStaticField(AdvertisementManager.class, "mInstance", null);
        for (Sound sound : SoundManager.getInstance(RuntimeEnvironment.getApplication()).getSounds()) {
            // Robolectric's player needs media info for each source before it can prepare; keyed
            // by the resource URI of the raw id, with the length from SoundManager, so playback
            // ends when the sound says.
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://sounds.robin.com.soundsfw3/" + sound.getResourceId()),
                    new ShadowMediaPlayer.MediaInfo(sound.getDurationMS(), 0));
        }
        // While paused, frames run only as the looper clock advances, so progress moves only
        // through idle.
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static void savePng(View view, String name) throws Exception {
        // The view must be laid out first, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lets ms pass in steps of a frame, as on a device. */
    public static void idle(int ms) {
        // Rounds up to whole 10 ms steps: idle(5) runs one step, idle(25) runs three.
        for (int passed = 0; passed < ms; passed += 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Whether a TextView in the activity's window shows text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Whole-text match, searched depth first through the window.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void start() throws Exception {
        setUpHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the first frames and posted work run before the grid is read.
        idle(20);
        GridView grid = activity.findViewById(R.id.grd_sounds);
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println(((TextView) grid.getChildAt(i).findViewById(R.id.txt_title)).getText());
        }
        savePng(activity.getWindow().getDecorView(), "start.png");
    }
}
