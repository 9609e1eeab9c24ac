/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): the result of a permission request,
 * with the one field the app reads.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {

    /**
     * For a combined request: true only when every requested permission is granted.
     */
    public final boolean granted;

    Permission(boolean granted) {
        this.granted = granted;
    }
}
