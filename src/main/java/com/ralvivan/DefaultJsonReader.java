/*
 * Final concrete subclass of BaseDslConfigItem that adds nothing to its inherited behavior.
 */
package com.ralvivan;

public final class DefaultJsonReader extends BaseDslConfigItem {
}
