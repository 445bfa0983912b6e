// Stand-in for an unlock SDK offer: its features and extra parameters.
package com.b.a;

import java.util.List;
import java.util.Map;

public final class m {
    private final List<k> myFeatures;
    private final Map<String, String> myParameters;

    m(List<k> features, Map<String, String> parameters) {
        myFeatures = features;
        myParameters = parameters;
    }

    // additional parameters
    public Map<String, String> b() {
        return myParameters;
    }

    // features
    public List<k> c() {
        return myFeatures;
    }
}
