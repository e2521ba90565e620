package com.ralvivan.support.openapi;

/**
 * The module's check (清查): its power and test states and its result reach the caller here.
 */
public class QingCheckApi {
    public interface QingCheckResultCallback {
        void onRevState(int state, String message);

        void onRevQingChececkState(int result);
    }
}
