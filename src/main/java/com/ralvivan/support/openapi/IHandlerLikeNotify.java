package com.ralvivan.support.openapi;

/**
 * Receives events shaped like a Handler message: what, arg1, arg2 and obj.
 */
public interface IHandlerLikeNotify {
    void onNotify(int what, int arg1, int arg2, Object obj);
}
