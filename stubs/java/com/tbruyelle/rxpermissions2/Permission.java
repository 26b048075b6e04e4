// Stand-in for RxPermissions (not served by any registry): the answer for one runtime permission.
package com.tbruyelle.rxpermissions2;

/**
 * Identity equality here, while the library's Permission compares all three fields.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    /** True when denied but the system would still show the request dialog again. */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
