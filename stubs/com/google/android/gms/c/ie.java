// Stand-in for the SDK's protobuf message base keeping unknown fields (javanano ExtendableMessageNano).
package com.google.android.gms.c;

public abstract class ie<M extends ie<M>> extends ik {
    protected ig ag;

    @Override
    protected int a() {
        return ag == null ? 0 : ag.a();
    }

    @Override
    public void a(id output) throws id.a_2 {
        if (ag != null) {
            ag.a(output);
        }
    }

    // storeUnknownField: false for an end-group tag
    protected boolean a(ic input, int tag) {
        if (ag == null) {
            ag = new ig();
        }
        return ag.a(input, tag);
    }

    // clone, reaching Object.clone past any override of clone() or e()
    @SuppressWarnings("unchecked")
    public M d() throws CloneNotSupportedException {
        M copy = (M) super.e();
        if (ag != null) {
            copy.ag = ag.c();
        }
        return copy;
    }
}
