// Stand-in for the unlock SDK's redeem error details.
package com.b.a;

public final class g {
}
