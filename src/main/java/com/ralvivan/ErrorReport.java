/*
 * Holds a reason and a detail text and packs both into an Android Bundle, where a receiver reads
 * them back by KEY_REASON and KEY_DETAIL.
 */
package com.ralvivan;

import android.os.Bundle;

/**
 * The error a modem server reports with DslReportKind.InitError or RunningError.
 */
public class ErrorReport {
    public static final String KEY_REASON = "ErrorReason";
    public static final String KEY_DETAIL = "ErrorDetail";

    public final String reason;
    public final String detail;

    public ErrorReport(String reason, String detail) {
        this.reason = reason;
        this.detail = detail;
    }

    public ErrorReport(String reason, Exception e) {
        // String.valueOf turns a null exception into the text "null" instead of throwing.
        this(reason, String.valueOf(e));
    }

    public Bundle build() {
        Bundle b = new Bundle();
        b.putString(KEY_REASON, reason);
        b.putString(KEY_DETAIL, detail);
        return b;
    }
}
