// Stand-in for an unlock SDK offer feature: a reference and a value.
package com.b.a;

public final class k {
    private final String myReference;
    private final String myValue;

    k(String reference, String value) {
        myReference = reference;
        myValue = value;
    }

    // value
    public String a() {
        return myValue;
    }

    // reference
    public String b() {
        return myReference;
    }
}
