/*
 * Turns labels and matching image resource ids into list rows that show an image beside a
 * checkable label, with only the row at the selected index checked.
 */
package com.solvenor.game.pisti;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

public class ImageListAdapter extends ArrayAdapter<CharSequence> {
    private int selectedIndex = 0;
    private int imageIds[] = null;

    public ImageListAdapter(Context context, int textViewResourceId, CharSequence[] objects, int[] ids, int selected) {
        super(context, textViewResourceId, objects);
        selectedIndex = selected;
        imageIds = ids;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, or this cast throws.
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(R.layout.listitem, parent, false);
        ImageView image = row.findViewById(R.id.image);
        // Needs one id per label; a shorter imageIds array throws for the later rows.
        image.setImageResource(imageIds[position]);
        CheckedTextView check = row.findViewById(R.id.check);
        check.setText(getItem(position));
        // A selected index of -1 leaves every row unchecked.
        if (position == selectedIndex) {
            check.setChecked(true);
        }
        return row;
    }
}
