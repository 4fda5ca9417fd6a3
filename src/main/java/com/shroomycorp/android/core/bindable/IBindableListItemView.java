package com.shroomycorp.android.core.bindable;

/**
 * A list row view that shows one model; BindableViewAdapter binds it on each getView.
 */
public interface IBindableListItemView<T> {

    /**
     * Called for new and recycled rows alike, so model may differ from the one bound last.
     */
    void bind(T model, int position);

}
