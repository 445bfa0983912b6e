// Stand-in for the SDK's protobuf message base under readable names, over the runtime in com.google.android.gms.c.
package com.google.android.gms.proto;

import com.google.android.gms.c.ic;
import com.google.android.gms.c.id;
import com.google.android.gms.c.ig;
import com.google.android.gms.c.ik;

public abstract class BaseMessage<M extends BaseMessage<M>> extends ik {
    protected UnknownFields unknownFields;
    protected volatile int cachedSize = -1;

    public static class UnknownFields extends ig {
        public boolean isEmpty() {
            return b();
        }
    }

    protected int computeSerializedSize() {
        return unknownFields == null ? 0 : unknownFields.a();
    }

    public void writeTo(CodedOutput output) throws CodedOutput.WriteException {
        if (unknownFields != null) {
            unknownFields.a(output);
        }
    }

    public abstract M mergeFrom(CodedInput input);

    protected boolean parseUnknownField(CodedInput input, int tag) {
        if (unknownFields == null) {
            unknownFields = new UnknownFields();
        }
        return unknownFields.a(input, tag);
    }

    @Override
    protected final int a() {
        return computeSerializedSize();
    }

    @Override
    public final void a(id output) {
        writeTo((CodedOutput) output);
    }

    @Override
    public final ik b(ic input) {
        return mergeFrom((CodedInput) input);
    }
}
