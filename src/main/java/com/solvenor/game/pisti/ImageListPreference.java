/*
 * A list preference whose dialog shows an image beside each entry, with image paths from a string
 * array named by a custom attribute.
 */
package com.solvenor.game.pisti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class ImageListPreference extends ListPreference {
    private int[] imageIds = null;

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Get the imageIds array from the custom attributes.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        // Reads the array id from the last indexed attribute; a fallback of -1 would make
        // getStringArray throw.
        int resourceId = styledAttrs.getResourceId(styledAttrs.getIndexCount() - 1, -1);
        String[] imageNames = context.getResources().getStringArray(resourceId);
        imageIds = new int[imageNames.length];
        for (int i = 0; i < imageNames.length; ++i) {
            // Keeps the text between the first '/' and the last '.', so "res/drawable/back1.png"
            // gives "drawable/back1", which getIdentifier resolves with a null type.
            String resourceName = imageNames[i].substring(imageNames[i].indexOf('/') + 1, imageNames[i].lastIndexOf('.'));
            imageIds[i] = context.getResources().getIdentifier(resourceName, null, context.getPackageName());
        }
        styledAttrs.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // An unset value reads as "1"; with no matching entry value the index is -1 and no row is
        // checked.
        String selected = getSharedPreferences().getString(getKey(), "1");
        int selectedIndex = findIndexOfValue(selected);
        ListAdapter adapter = new ImageListAdapter(getContext(), R.layout.listitem, getEntries(), imageIds, selectedIndex);
        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }
}
