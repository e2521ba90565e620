package com.ralvivan;

public abstract class m02 extends s02 implements x32 {

    public m02() {
    }

    @SinceVersion(version = "1.1")
    public m02(Object receiver) {
        super(receiver);
    }

    @Override
    @SinceVersion(version = "1.1")
    public Object d0() {
        // d0, a and c cast the result of y0, so y0's rx1 applies to them too.
        return ((x32) y0()).d0();
    }

    @Override
    public Object n() {
        return get();
    }

    @Override
    public r32 v0() {
        return d12.h(this);
    }

    @Override
    public c42.a a() {
        return ((x32) y0()).a();
    }

    @Override
    public x32.a c() {
        return ((x32) y0()).c();
    }
}
