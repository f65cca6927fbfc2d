// Stand-in for the com.soldevo assertion library, which no registry serves: only the member the app calls.
package com.soldevo.assertion;

public final class Assertions {

    public static void assertNotNull(Object object, String name) {
        if (object == null) {
            throw new AssertionError(name + " must not be null");
        }
    }

    private Assertions() {
    }
}
