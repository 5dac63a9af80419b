/*
 * Stand-in for com.github.getActivity:XXPermissions (served by JitPack only): the result callback of
 * XXPermissions.request.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** permissions: those granted; all: every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions: those denied; never: some of them are denied for good (no rationale to show). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
