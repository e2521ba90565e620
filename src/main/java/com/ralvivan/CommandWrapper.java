/*
 * Kotlin property reference over fixed values: the name comes from label, the owner from session
 * and the signature from hint, while get reads the value through the getter on each call.
 */
package com.ralvivan;

import kotlin.jvm.internal.PropertyReference0;
import kotlin.reflect.KDeclarationContainer;

public class CommandWrapper extends PropertyReference0 {
    public final KDeclarationContainer session;
    public final String label;
    public final String hint;

    public CommandWrapper(KDeclarationContainer session, String label, String hint) {
        this.session = session;
        this.label = label;
        this.hint = hint;
    }

    @Override
    public String getName() {
        return this.label;
    }

    @Override
    public Object get() {
        // Read through the getter on every call, not stored.
        return getGetter().call();
    }

    @Override
    public KDeclarationContainer getOwner() {
        return this.session;
    }

    @Override
    public String getSignature() {
        return this.hint;
    }
}
