package com.ralvivan;

/**
 * A query task on the super module (ProcessState.ModuleApi.createQueryTask). The code names no
 * query on it.
 */
public interface QueryTaskApi {
}
