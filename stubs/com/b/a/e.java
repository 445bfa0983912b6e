// Stand-in for the unlock SDK's automatic offer listener.
package com.b.a;

public interface e {
    void onRedeemAutomaticOffer(m offer);
}
