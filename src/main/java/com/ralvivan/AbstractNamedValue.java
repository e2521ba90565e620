/*
 * Base for named values that wrap a delegate. lookup reads through get, and toReference wraps this
 * object. getEntry and getValue cast the delegate to NamedValue, so for those two calls the
 * delegate has to be a NamedValue.
 */
package com.ralvivan;

public abstract class AbstractNamedValue extends ProxyBase implements NamedValue {

    public AbstractNamedValue() {
    }

    @SinceVersion(version="1.1")
    public AbstractNamedValue(Object delegate) {
        super(delegate);
    }

    @Override
    public Object lookup(Object name) {
        return get(name);
    }

    @Override
    public Reference toReference() {
        return References.wrap(this);
    }

    @Override
    public Entry getEntry() {
        return ((NamedValue)getDelegate()).getEntry();
    }

    @Override
    @SinceVersion(version="1.1")
    public Object getValue(Object name) {
        return ((NamedValue)getDelegate()).getValue(name);
    }
}
