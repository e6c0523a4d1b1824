// Stand-in for the BlurLockView library's com.nightonke.blurlockview.Password: the password type.
package com.nightonke.blurlockview;

public enum Password {
    NUMBER
}
