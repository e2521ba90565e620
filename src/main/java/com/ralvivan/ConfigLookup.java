package com.ralvivan;

import kotlin.jvm.internal.PropertyReference1;
import kotlin.reflect.KDeclarationContainer;

public class ConfigLookup extends PropertyReference1 {

    public final KDeclarationContainer store;
    public final String key;
    public final String description;

    public ConfigLookup(KDeclarationContainer store, String key, String description) {
        this.store = store;
        this.key = key;
        this.description = description;
    }

    @Override
    public String getName() {
        return key;
    }

    /**
     * optDefault goes straight to the getter returned by getGetter(). This object holds no value of
     * its own; key and description are fixed at construction.
     */
    @Override
    public Object get(Object optDefault) {
        return getGetter().call(optDefault);
    }

    @Override
    public KDeclarationContainer getOwner() {
        return this.store;
    }

    @Override
    public String getSignature() {
        return this.description;
    }

}
