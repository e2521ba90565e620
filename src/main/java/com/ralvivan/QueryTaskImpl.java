package com.ralvivan;

/**
 * The super module's query task; see QueryTaskApi.
 */
public class QueryTaskImpl implements QueryTaskApi {
}
