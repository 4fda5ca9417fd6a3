/*
 * Renders one StoreItem in a list as either an app card or an ad card. Inflation ends in
 * onFinishInflate, which injects the view fields, so bind works only after that. bind loads a
 * native ad for ad items, and otherwise fills the image, title and visible star count from the
 * model.
 */
package sounds.robin.com.soundsfw3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.shroomycorp.android.core.bindable.IBindableListItemView;
import com.squareup.picasso.Picasso;

import java.util.List;

import sounds.robin.com.soundsfw3.store.StoreItem;

public class StoreItemView extends FrameLayout implements IBindableListItemView<StoreItem> {

    /**
     * Package-private so the generated injector in this package can assign them.
     */
    ImageView mImgApp;
    TextView mTxtName;
    NativeExpressAdView nativeAd;
    CardView cardAd;
    CardView cardStoreitem;

    List<View> stars;

    public StoreItemView(Context context) {
        super(context);
    }

    public StoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    @Override
    public void bind(StoreItem model, int position)
    {
        // Each branch sets the visibility of both cards, so a view bound first as an ad and then
        // as an app shows the right card.
        if (model.isAd())
        {
            loadAd();
        }
        else
        {
            hideAd();
            // fit scales the downloaded image to the bounds of mImgApp.
            Picasso.get().load(model.getImageUrl()).fit().into(mImgApp);
            mTxtName.setText(model.getTitle());
            // show one star per rating point
            for (int i = 0; i < stars.size(); i++)
            {
                // A rating of 0 hides every star. A rating above the list size shows all of them.
                boolean visible = i < model.getRating();
                stars.get(i).setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }


    private void loadAd()
    {
        cardStoreitem.setVisibility(GONE);
        cardAd.setVisibility(VISIBLE);
        // A new request is built and loaded on each bind of an ad item, with two devices
        // registered as test devices.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("C8AC205A4F62D7AC03347501BF1EE772")
                .addTestDevice("6D82ED018BE2678DA99F974ECAC2D8BE")
                .build();
        nativeAd.loadAd(adRequest);
    }

    private void hideAd()
    {
        cardStoreitem.setVisibility(VISIBLE);
        cardAd.setVisibility(GONE);
    }

}
