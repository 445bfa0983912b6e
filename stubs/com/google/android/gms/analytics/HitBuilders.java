// Stand-in for the Google Analytics hit builders (Google Play services analytics): each builds a parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> myParams = new HashMap<String, String>();

        public EventBuilder() {
            myParams.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            myParams.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            myParams.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            myParams.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(myParams);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("&t", "screenview");
            return params;
        }
    }
}
