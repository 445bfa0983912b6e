// Stand-in for the unlock SDK's redeem code listener.
package com.b.a;

public interface f {
    void onURLWithCodeFound(String code);

    void onURLCodeSuccess(String code, m offer);

    void onURLCodeFailed(String code, j reason, g error);
}
