package com.ralvivan;

public abstract class AbstractAnnotatedBase extends ProxyBase implements Interface {
    public AbstractAnnotatedBase() {
    }

    @SinceVersion(version = "1.1")
    public AbstractAnnotatedBase(Object proxyInstance) {
        super(proxyInstance);
    }
}
