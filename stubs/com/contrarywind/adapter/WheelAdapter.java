// Stand-in for WheelView's WheelAdapter (com.contrarywind:wheelview).
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T item);
}
