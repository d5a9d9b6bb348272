// Stand-in for the Itron (M7) reader SDK class com.itron.protol.android.Customer: written from the
// call in TopayItronService (statEmvSwiper's customer profile).
package com.itron.protol.android;

public enum Customer {
    SHENG_DI_JIA
}
