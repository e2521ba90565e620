package com.ralvivan;

public abstract class MutableDelegatingObject extends s02 implements x32 {

    public MutableDelegatingObject() {
    }

    @SinceVersion(version = "1.1")
    public MutableDelegatingObject(Object receiver) {
        super(receiver);
    }

    @Override
    @SinceVersion(version = "1.1")
    public Object getDelegate() {
        // getDelegate, a and c cast the result of getReflected, so getReflected's rx1 applies to them
        // too.
        return ((x32) getReflected()).getDelegate();
    }

    @Override
    public Object invoke() {
        return get();
    }

    @Override
    public r32 computeReflected() {
        return d12.h(this);
    }

    @Override
    public c42.a a() {
        return ((x32) getReflected()).a();
    }

    @Override
    public x32.a c() {
        return ((x32) getReflected()).c();
    }
}
