/*
 * Base for a Kotlin callable reference that stores an optional bound receiver. The KCallable
 * queries it implements, other than getName, are forwarded to a reflected counterpart produced by
 * the subclass's computeReflected. compute caches that counterpart in a transient field, and
 * getReflected refuses a counterpart that is the reference itself. NO_RECEIVER, the single
 * NoReceiver instance, stands for an unbound reference.
 */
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

public abstract class CallableReference implements KCallable, Serializable {
    @SinceVersion(version = "1.1")
    public static final Object NO_RECEIVER = NoReceiver.getInstance();

    @SinceVersion(version = "1.2")
    public static class NoReceiver implements Serializable {
        public static final NoReceiver INSTANCE = new NoReceiver();

        public static NoReceiver getInstance() {
            return INSTANCE;
        }

        private Object b() throws ObjectStreamException {
            return INSTANCE;
        }
    }

    @SinceVersion(version = "1.1")
    public final Object receiver;

    public CallableReference() {
        // A reference created without a receiver is unbound and holds NO_RECEIVER.
        this(NO_RECEIVER);
    }

    @SinceVersion(version = "1.1")
    public CallableReference(Object receiver) {
        this.receiver = receiver;
    }

    /**
     * Transient, so the cache is empty after deserialization and is rebuilt by compute.
     */
    public transient KCallable reflected;

    /**
     * Must not return this, or every forwarding call throws. The result is cached by compute.
     */
    public abstract KCallable computeReflected();

    /**
     * Returns the reflected counterpart, computing it once on first use.
     */
    @SinceVersion(version = "1.1")
    public KCallable compute() {
        // Unsynchronized lazy cache. Concurrent first calls may each run computeReflected, and the
        // last write wins.
        KCallable _reflected = reflected;
        if (_reflected == null) {
            _reflected = computeReflected();
            reflected = _reflected;
        }
        return _reflected;
    }

    @SinceVersion(version = "1.1")
    public Object getBoundReceiver() {
        // Returns the stored receiver as it is, NO_RECEIVER for an unbound reference.
        return receiver;
    }

    @SinceVersion(version = "1.1")
    public KCallable getReflected() {
        KCallable reflected = compute();
        // Every delegating method below goes through getReflected. Returning this would make each
        // of them call itself, so KotlinReflectionNotSupportedError is thrown instead.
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
        return getReflected().isFinal();
    }

    @SinceVersion(version = "1.1")
    @Override
    public boolean isOpen() {
        return getReflected().isOpen();
    }

    @SinceVersion(version = "1.1")
    @Override
    public boolean isAbstract() {
        return getReflected().isAbstract();
    }

    @SinceVersion(version = "1.3")
    @Override
    public boolean isSuspend() {
        return getReflected().isSuspend();
    }

    @Override
    public List<KParameter> getParameters() {
        return getReflected().getParameters();
    }

    @Override
    public Object callBy(Map map) {
        // The raw argument map is handed on unchanged.
        return getReflected().callBy(map);
    }

    @Override
    public Object call(Object... args) {
        // The varargs array itself is passed on, not copied into a new one.
        return getReflected().call(args);
    }

    @Override
    public List<Annotation> getAnnotations() {
        return getReflected().getAnnotations();
    }

    @SinceVersion(version = "1.1")
    @Override
    public List<KTypeParameter> getTypeParameters() {
        return getReflected().getTypeParameters();
    }

    @Override
    public KType getReturnType() {
        return getReflected().getReturnType();
    }

    @SinceVersion(version = "1.1")
    @Override
    public KVisibility getVisibility() {
        return getReflected().getVisibility();
    }
}
