/*
 * A grid row that shows a sound's title and a progress bar. Rows are recycled, so bind resets the
 * bar when the row gets another sound, and setPercentage ignores updates meant for a sound the row
 * no longer shows.
 */
package sounds.robin.com.soundsfw3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.shroomycorp.android.core.bindable.IBindableListItemView;

import sounds.robin.com.soundsfw3.R;
import sounds.robin.com.soundsfw3.model.Sound;

public class SoundsListitemView extends LinearLayout implements IBindableListItemView<Sound> {

    private TextView mTxtTitle;
    private ProgressBar mPrgSound;
    private Sound mSound;

    public SoundsListitemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Found after inflation, so the row must come from XML holding these ids before bind runs.
        mTxtTitle = findViewById(R.id.txt_title);
        mPrgSound = findViewById(R.id.prg_sound);
    }

    @Override
    public void bind(Sound model, int position)
    {
        // Identity comparison: rebinding the same sound keeps its progress, while a different one
        // starts from 0.
        if (mSound != model)
        {
            clearProgress();
        }
        mSound = model;
        mTxtTitle.setText(model.getTitle());
    }

    /**
     * Progress of the playing sound, from 0 to 1; ignored once this row shows another sound.
     */
    public void setPercentage(float percentage, Sound sound)
    {
        if (sound == mSound)
        {
            // With a max of 100, which SoundsTest's final 100 bears out, a value of 0.5 gives 50.
            mPrgSound.setProgress(Math.round(percentage * mPrgSound.getMax()));
        }
    }

    public void clearProgress()
    {
        mPrgSound.setProgress(0);
    }

}
