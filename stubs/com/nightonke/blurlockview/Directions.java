// Stand-in for the BlurLockView library's com.nightonke.blurlockview.Directions: the hide and show animation types.
package com.nightonke.blurlockview;

public class Directions {

    public enum HideType {
        FADE_OUT
    }

    public enum ShowType {
        FADE_IN
    }
}
