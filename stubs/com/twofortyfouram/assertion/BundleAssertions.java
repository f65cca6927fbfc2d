// Stand-in for android-assertion 1.x (see Assertions.java): the check that the plug-in SDK makes
// on the bundle that the edit screen hands back to the host.
package com.twofortyfouram.assertion;

import android.os.Bundle;

import java.io.Serializable;

public final class BundleAssertions {

    public static void assertSerializable(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value != null && !(value instanceof Serializable)) {
                throw new AssertionError(key + " is not Serializable");
            }
        }
    }

    private BundleAssertions() {
    }
}
