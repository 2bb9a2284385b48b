/*
 * Keeps a full list of palette items and a filtered copy of those whose flags are 0; setItems and
 * updateFlags both rebuild the copy, and every position-based method reads the copy.
 */
package com.prinedex.ncam;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The effects the palette lists: those not in the grid, in their given order.
 */
class PaletteAdapter extends BaseAdapter {
    final EffectPaletteLayer layer;
    /**
     * Held by reference, so updateFlags changes the flags on the caller's PaletteItem objects too.
     */
    private ArrayList<PaletteItem> items = new ArrayList<PaletteItem>();
    private final ArrayList<PaletteItem> shown = new ArrayList<PaletteItem>();

    PaletteAdapter(EffectPaletteLayer layer) {
        this.layer = layer;
    }

    void setItems(ArrayList<PaletteItem> items) {
        this.items = items;
        refilter();
    }

    /**
     * The effect id went into the grid and the effect replacedId (-1 for none) came out of it.
     */
    void updateFlags(int id, int replacedId) {
        // For updateFlags(5, 3), item 5 gets flags 1 and leaves the palette while item 3 gets 0
        // and returns; if id equals replacedId, the first branch wins.
        for (PaletteItem item : items) {
            if (item.id == id) {
                item.flags = 1;
            } else if (item.id == replacedId) {
                item.flags = 0;
            }
        }
        refilter();
    }

    /**
     * The adapter keeps no selection; the checked marks are the item views' own.
     */
    void clearSelection() {
    }

    private void refilter() {
        shown.clear();
        for (PaletteItem item : items) {
            if (item.flags == 0) {
                shown.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return shown.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on each call and convertView is ignored, so the returned view
        // carries no state from an earlier item.
        PaletteItem item = shown.get(position);
        View view = LayoutInflater.from(layer.getContext()).inflate(R.layout.palette_item, parent, false);
        EffectItemView thumbnail = (EffectItemView) view.findViewById(R.id.thumbnail);
        thumbnail.setThumbDrawable(item.icon);
        thumbnail.setContentDescription(item.name);
        return view;
    }
}
