package com.shroomycorp.android.core.bindable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Inflates the layout, whose root is an IBindableListItemView, once a row and binds each item to it.
 */
public class BindableViewAdapter<T> extends ArrayAdapter<T> {

    private final int mLayout;

    public BindableViewAdapter(Context context, int layout, List<T> items) {
        super(context, layout, items);
        mLayout = layout;
    }

    /**
     * The item at position, typed without ArrayAdapter's nullable mark.
     */
    @Override
    @NonNull
    public T getItem(int position) {
        return super.getItem(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new one is inflated against parent for its layout
        // params but not attached, since the list adds it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        ((IBindableListItemView<T>) view).bind(getItem(position), position);
        return view;
    }

}
