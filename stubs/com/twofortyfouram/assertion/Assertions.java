// Stand-in for android-assertion 1.x, which the plug-in SDK 4.0.3 and spackle 2.0.3 are built
// against: Maven Central serves only 2.0.0, whose assertNotNull returns its argument, so their calls
// to it would not link. Only the members that the app and those libraries call.
package com.twofortyfouram.assertion;

public final class Assertions {

    public static void assertNotNull(Object object, String name) {
        if (object == null) {
            throw new AssertionError(name + " must not be null");
        }
    }

    private Assertions() {
    }
}
