// Stand-in for the ads SDK's signal messages.
package com.google.android.gms.c;

public interface cc {
    // the device signals the iw tasks fill in
    final class a_2 {
        public Long A;
        public Long L;
        public Integer O;
        public Long Q;
        public Long R;
        public Integer V;
    }
}
