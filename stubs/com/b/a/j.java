// Stand-in for the unlock SDK's redeem failure reason.
package com.b.a;

public enum j {
    NETWORK_ERROR,
    INVALID_CODE
}
