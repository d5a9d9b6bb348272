// Stand-in for WheelView's IPickerViewData (com.contrarywind:wheelview): an item that names the
// text a wheel shows for it.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
