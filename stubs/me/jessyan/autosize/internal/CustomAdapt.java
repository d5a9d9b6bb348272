// Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan:autosize): a screen that names its own
// design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {

    /** True to scale by the design width, false by the design height. */
    boolean isBaseOnWidth();

    /** The design width or height in dp. */
    float getSizeInDp();
}
