/*
 * Three plain constants; the enum itself adds no fields or behavior.
 */
package com.ralvivan;

public enum OverflowStrategy {
    ERROR,

    DROP_OLDEST,

    DROP_LATEST,
}
