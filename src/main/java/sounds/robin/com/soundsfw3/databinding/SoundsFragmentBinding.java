package sounds.robin.com.soundsfw3.databinding;

import android.view.View;
import android.widget.GridView;

import sounds.robin.com.soundsfw3.R;

/**
 * What view binding generates for layout/sounds_fragment.xml, written by hand as there is no
 * Android Gradle plugin in this build.
 */
public final class SoundsFragmentBinding {

    private final View rootView;

    public final GridView grdSounds;

    private SoundsFragmentBinding(View rootView, GridView grdSounds) {
        this.rootView = rootView;
        this.grdSounds = grdSounds;
    }

    public View getRoot() {
        return rootView;
    }

    public static SoundsFragmentBinding bind(View rootView) {
        // The cast throws if grd_sounds is not a GridView; if the id is absent, grdSounds is null.
        return new SoundsFragmentBinding(rootView, (GridView) rootView.findViewById(R.id.grd_sounds));
    }
}
