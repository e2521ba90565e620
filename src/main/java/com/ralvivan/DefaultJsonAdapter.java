/*
 * Final concrete subclass of BaseJsonValue that declares no members of its own.
 */
package com.ralvivan;

public final class DefaultJsonAdapter extends BaseJsonValue {
}
