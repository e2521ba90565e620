package com.ralvivan;

public class ConfigLookup extends AbstractNamedValue {

    public final ConfigStore store;
    public final String key;
    public final String description;

    public ConfigLookup(ConfigStore store, String key, String description) {
        this.store = store;
        this.key = key;
        this.description = description;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * optDefault goes straight to the entry returned by getEntry(). This object holds no value of
     * its own; key and description are fixed at construction.
     */
    @Override
    public Object get(Object optDefault) {
        return getEntry().call(optDefault);
    }

    @Override
    public ConfigStore getStore() {
        return this.store;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

}
