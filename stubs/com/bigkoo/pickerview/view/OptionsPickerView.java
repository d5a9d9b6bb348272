// Stand-in for Android-PickerView's OptionsPickerView (com.contrarywind:Android-PickerView): up to
// three linked wheels of options; the positions chosen go to the OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.view.WheelView;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private WheelView first;
    private WheelView second;
    private WheelView third;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String submitText) {
        super(context, "", submitText, Color.WHITE);
        this.listener = listener;
    }

    /** The first list, and for each of its items the second list, and so on (null for none). */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        first = new WheelView(context);
        first.setAdapter(new ArrayWheelAdapter<>(options1));
        addWheel(first, null);
        if (options2 != null) {
            second = new WheelView(context);
            addWheel(second, null);
            // Moving the first wheel refills only the second wheel here; the third keeps its old
            // list until the second wheel moves, unlike the library, which also refreshes the
            // third wheel.
            first.setOnItemSelectedListener(i -> fill(second, options2, i));
            fill(second, options2, 0);
        }
        if (options3 != null && second != null) {
            third = new WheelView(context);
            addWheel(third, null);
            second.setOnItemSelectedListener(j -> fill(third, options3.get(first.getCurrentItem()), j));
            fill(third, options3.get(0), 0);
        }
    }

    private static <E> void fill(WheelView wheel, List<List<E>> lists, int index) {
        wheel.setAdapter(new ArrayWheelAdapter<>(index < lists.size() ? lists.get(index) : null));
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) {
            listener.onOptionsSelect(first == null ? 0 : first.getCurrentItem(),
                    second == null ? 0 : second.getCurrentItem(), third == null ? 0 : third.getCurrentItem(), v);
        }
    }
}
