// Stand-in for the unlock SDK's listener of a typed redeem code: the SDK's answer to the code.
package com.b.a;

public interface c {
    void onRedeemCodeFailed(String code, j reason);
}
