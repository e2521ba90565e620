package com.ralvivan;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

/**
 * Base of the ONU config rows kept in the local database: a generated id and the IS_FACTORY flag
 * that tells factory rows from user rows.
 */
public abstract class ConfigBean {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(columnName = "IS_FACTORY", dataType = DataType.BOOLEAN)
    public boolean factoryConfig;

    public boolean isFactoryConfig() {
        return factoryConfig;
    }

    public void setFactoryConfig(boolean factoryConfig) {
        this.factoryConfig = factoryConfig;
    }
}
