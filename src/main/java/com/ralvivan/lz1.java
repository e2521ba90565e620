package com.ralvivan;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.reflect.KCallable;
import kotlin.reflect.KParameter;
import kotlin.reflect.KType;
import kotlin.reflect.KTypeParameter;
import kotlin.reflect.KVisibility;

public abstract class lz1 implements KCallable, Serializable {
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
    public transient KCallable h;

    public abstract KCallable v0();

    /**
     * Returns the reflected counterpart, computing it once on first use.
     */
    @SinceVersion(version = "1.1")
    public KCallable u0() {
        // Unsynchronized lazy cache. Concurrent first calls may each run v0, and the last write
        // wins.
        KCallable _reflected = h;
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
    public KCallable y0() {
        KCallable reflected = u0();
        // Every delegating method below goes through y0. Returning this would make each of them
        // call itself, so KotlinReflectionNotSupportedError is thrown instead.
        if (reflected == this) {
            throw new KotlinReflectionNotSupportedError();
        }
        return reflected;
    }

    @Override
    public String getName() {
        // Always throws here. A subclass has to override getName.
        throw new AbstractMethodError();
    }

    @SinceVersion(version = "1.1")
    @Override
    public boolean isFinal() {
        return y0().isFinal();
    }

    @SinceVersion(version = "1.1")
    @Override
    public boolean isOpen() {
        return y0().isOpen();
    }

    @SinceVersion(version = "1.1")
    @Override
    public boolean isAbstract() {
        return y0().isAbstract();
    }

    @SinceVersion(version = "1.3")
    @Override
    public boolean isSuspend() {
        return y0().isSuspend();
    }

    @Override
    public List<KParameter> getParameters() {
        return y0().getParameters();
    }

    @Override
    public Object callBy(Map map) {
        return y0().callBy(map);
    }

    @Override
    public Object call(Object... args) {
        return y0().call(args);
    }

    @Override
    public List<Annotation> getAnnotations() {
        return y0().getAnnotations();
    }

    @SinceVersion(version = "1.1")
    @Override
    public List<KTypeParameter> getTypeParameters() {
        return y0().getTypeParameters();
    }

    @Override
    public KType getReturnType() {
        return y0().getReturnType();
    }

    @SinceVersion(version = "1.1")
    @Override
    public KVisibility getVisibility() {
        return y0().getVisibility();
    }
}
