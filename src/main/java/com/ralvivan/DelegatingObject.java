/*
 * Abstract property reference that forwards accessor and delegate lookups to a reflected object
 * built by ReflectionFactory.createProperty. Invoking it returns get().
 */
package com.ralvivan;

public abstract class DelegatingObject extends ProxyBase implements PropertyAccess {

    public DelegatingObject() {
    }

    @SinceVersion(version = "1.1")
    public DelegatingObject(Object receiver) {
        super(receiver);
    }

    @Override
    public PropertyAccess.Accessor getAccessor() {
        return ((PropertyAccess) getReflected()).getAccessor();
    }

    @Override
    @SinceVersion(version = "1.1")
    public Object getDelegate() {
        return ((PropertyAccess) getReflected()).getDelegate();
    }

    @Override
    public Object invoke() {
        return this.get();
    }

    @Override
    public ReflectedCallable computeReflected() {
        return ReflectionFactory.createProperty(this);
    }
}
