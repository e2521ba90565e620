/*
 * Interface extending Api that runs a check, waits for its result, or starts it asynchronously
 * with a callback; each may be interrupted.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.QingCheckApi;

public interface QingCheckController extends Api {
    boolean performCheck() throws InterruptedException;

    boolean awaitCheckResult() throws InterruptedException;

    boolean checkAsync(final QingCheckApi.QingCheckResultCallback callback) throws InterruptedException;
}
