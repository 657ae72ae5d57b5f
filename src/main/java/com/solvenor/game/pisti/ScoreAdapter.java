package com.solvenor.game.pisti;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one text row per line, each at its own text size.
 */
public class ScoreAdapter extends ArrayAdapter<String> {
    private int[] textSizes;
    private boolean itemsEnabled;

    /**
     * @param itemsEnabled false makes the rows display only, so they cannot be selected
     */
    public ScoreAdapter(Context context, List<String> lines, boolean itemsEnabled) {
        super(context, android.R.layout.simple_list_item_1, lines);
        this.itemsEnabled = itemsEnabled;
        textSizes = new int[lines.size()];
    }

    public void setItemTextSize(int position, int size) {
        textSizes[position] = size;
    }

    @Override
    public boolean isEnabled(int position) {
        return itemsEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // A size of 0 keeps the row layout's own text size.
        if (textSizes[position] > 0) {
            row.setTextSize(textSizes[position]);
        }
        return row;
    }
}
