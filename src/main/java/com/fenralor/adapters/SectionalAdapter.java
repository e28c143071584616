package com.fenralor.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list made of captioned sections, each drawn by its own adapter. Every section starts with a
 * header row drawn by getHeaderView; headers can't be clicked. Counts are read from the section
 * adapters on every call, so after a section's data changes, notifyDataSetChanged is enough.
 */
public abstract class SectionalAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;

    private final ArrayList<String> captions = new ArrayList<>();
    private final ArrayList<Adapter> sections = new ArrayList<>();

    /**
     * Draws the header row of the section with this caption; index is the section's position.
     */
    protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

    /**
     * Appends a section. A list already showing this adapter must set it again to see a section
     * whose view types are new.
     */
    public void addSection(String caption, Adapter adapter) {
        captions.add(caption);
        sections.add(adapter);
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : sections) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    /**
     * The header row's item is its caption; any other row's item is its section adapter's item.
     */
    @Override
    public Object getItem(int position) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter adapter = sections.get(i);
            if (position == 0) {
                return captions.get(i);
            }
            if (position <= adapter.getCount()) {
                return adapter.getItem(position - 1);
            }
            position -= adapter.getCount() + 1;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 0 is the header; each section's own types follow those of the sections before it.
     */
    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Adapter adapter : sections) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = TYPE_HEADER + 1;
        for (int i = 0; i < sections.size(); i++) {
            Adapter adapter = sections.get(i);
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position <= adapter.getCount()) {
                int type = adapter.getItemViewType(position - 1);
                return type < 0 ? type : typeOffset + type;
            }
            position -= adapter.getCount() + 1;
            typeOffset += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter adapter = sections.get(i);
            if (position == 0) {
                return getHeaderView(captions.get(i), i, convertView, parent);
            }
            if (position <= adapter.getCount()) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= adapter.getCount() + 1;
        }
        return null;
    }
}
