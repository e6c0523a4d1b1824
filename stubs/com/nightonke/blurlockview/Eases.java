// Stand-in for the BlurLockView library's com.nightonke.blurlockview.Eases: the animation ease types.
package com.nightonke.blurlockview;

public class Eases {

    public enum EaseType {
        EaseInOutExpo
    }
}
