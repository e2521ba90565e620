package com.ralvivan;

/**
 * label, hint and session are fixed at construction.
 */
public class CommandWrapper extends DelegatingObject {
    public final ConfigStore session;
    public final String label;
    public final String hint;

    public CommandWrapper(ConfigStore session, String label, String hint) {
        this.session = session;
        this.label = label;
        this.hint = hint;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public Object get() {
        // Read from the delegate on every call, not stored.
        return delegate().value();
    }

    @Override
    public ConfigStore getSession() {
        return this.session;
    }

    @Override
    public String getHint() {
        return this.hint;
    }
}
