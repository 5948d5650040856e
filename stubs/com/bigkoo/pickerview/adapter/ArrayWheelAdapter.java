// Stand-in for com.bigkoo.pickerview.adapter.ArrayWheelAdapter (Android-PickerView 4.x): a small working replacement written from this app's calls.
package com.bigkoo.pickerview.adapter;

import java.util.List;

/**
 * Items of a WheelView, each shown by its toString().
 */
public class ArrayWheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public Object getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : "";
    }
}
