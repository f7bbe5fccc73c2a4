// Stand-in for AndroidAutoSize (not served here): what a screen implements to tell the size it was
// designed for. Nothing reads it here: screens keep the device's own density.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
