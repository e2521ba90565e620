/*
 * Concrete final subclass of FlowableCompatHolderBase that adds no members of its own.
 */
package com.ralvivan;

public final class FlowableCompatHolder extends FlowableCompatHolderBase {
}
