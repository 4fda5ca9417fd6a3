/*
 * Binds the views of an inflated StoreItemView to its fields and clears them again. inject looks
 * up each id in the source through the finder, casts the view to the field's type, and gathers the
 * five star views into one ordered list. reset nulls every field that inject assigned.
 */
package sounds.robin.com.soundsfw3.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.NativeExpressAdView;

import sounds.robin.com.soundsfw3.R;

public class StoreItemView$$ViewInjector<T extends StoreItemView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the quoted field name is
    // used in that error.
    view = (View) finder.findRequiredView(source, R.id.img_app, "field 'mImgApp'");
    target.mImgApp = (ImageView) finder.castView(view, R.id.img_app, "field 'mImgApp'");
    view = (View) finder.findRequiredView(source, R.id.txt_name, "field 'mTxtName'");
    target.mTxtName = (TextView) finder.castView(view, R.id.txt_name, "field 'mTxtName'");
    view = (View) finder.findRequiredView(source, R.id.native_ad, "field 'nativeAd'");
    target.nativeAd = (NativeExpressAdView) finder.castView(view, R.id.native_ad, "field 'nativeAd'");
    view = (View) finder.findRequiredView(source, R.id.card_ad, "field 'cardAd'");
    target.cardAd = (CardView) finder.castView(view, R.id.card_ad, "field 'cardAd'");
    view = (View) finder.findRequiredView(source, R.id.card_storeitem, "field 'cardStoreitem'");
    target.cardStoreitem = (CardView) finder.castView(view, R.id.card_storeitem, "field 'cardStoreitem'");
    // The list order star_1 to star_5 matters: StoreItemView shows star i when i is below the
    // rating, so a rating of 3 shows star_1 through star_3.
    target.stars = ButterKnife.Finder.listOf(
        (View) finder.findRequiredView(source, R.id.star_1, "field 'stars'"),
        (View) finder.findRequiredView(source, R.id.star_2, "field 'stars'"),
        (View) finder.findRequiredView(source, R.id.star_3, "field 'stars'"),
        (View) finder.findRequiredView(source, R.id.star_4, "field 'stars'"),
        (View) finder.findRequiredView(source, R.id.star_5, "field 'stars'")
    );
  }

  /**
   * Nulls each injected field so the target no longer holds references to its views.
   */
  @Override public void reset(T target) {
    target.mImgApp = null;
    target.mTxtName = null;
    target.nativeAd = null;
    target.cardAd = null;
    target.cardStoreitem = null;
    target.stars = null;
  }
}
