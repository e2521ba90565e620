package com.ralvivan;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

public abstract class lz1 implements r32, Serializable {
    @SinceVersion(version = "1.1")
    public static final Object j = lz1.a.a();

    @SinceVersion(version = "1.2")
    public static class a implements Serializable {
        public static final lz1.a h = new lz1.a();

        public static lz1.a a() {
            return h;
        }

        private Object b() throws ObjectStreamException {
            return h;
        }
    }

    @SinceVersion(version = "1.1")
    public final Object i;

    public lz1() {
        this(j);
    }

    @SinceVersion(version = "1.1")
    public lz1(Object i) {
        this.i = i;
    }

    /**
     * Transient, so the cache is empty after deserialization and is rebuilt by u0.
     */
    public transient r32 h;

    public abstract r32 v0();

    /**
     * Returns the reflected counterpart, computing it once on first use.
     */
    @SinceVersion(version = "1.1")
    public r32 u0() {
        // Unsynchronized lazy cache. Concurrent first calls may each run v0, and the last write
        // wins.
        r32 _reflected = h;
        if (_reflected == null) {
            _reflected = v0();
            h = _reflected;
        }
        return _reflected;
    }

    @SinceVersion(version = "1.1")
    public Object w0() {
        return i;
    }

    @SinceVersion(version = "1.1")
    public r32 y0() {
        r32 reflected = u0();
        // Every delegating method below goes through y0. Returning this would make each of them
        // call itself, so rx1 is thrown instead.
        if (reflected == this) {
            throw new rx1();
        }
        return reflected;
    }

    @Override
    public String b() {
        // Always throws here. A subclass has to override b.
        throw new AbstractMethodError();
    }

    @SinceVersion(version = "1.1")
    @Override
    public boolean e() {
        return y0().e();
    }

    @SinceVersion(version = "1.1")
    @Override
    public boolean g() {
        return y0().g();
    }

    @SinceVersion(version = "1.1")
    @Override
    public boolean h() {
        return y0().h();
    }

    @SinceVersion(version = "1.3")
    @Override
    public boolean i() {
        return y0().i();
    }

    @Override
    public List<a42> i0() {
        return y0().i0();
    }

    @Override
    public Object l(Map map) {
        return y0().l(map);
    }

    @Override
    public Object s0(Object... args) {
        return y0().s0(args);
    }

    @Override
    public List<Annotation> R() {
        return y0().R();
    }

    @SinceVersion(version = "1.1")
    @Override
    public List<g42> k() {
        return y0().k();
    }

    @Override
    public f42 k0() {
        return y0().k0();
    }

    @SinceVersion(version = "1.1")
    @Override
    public j42 d() {
        return y0().d();
    }
}
