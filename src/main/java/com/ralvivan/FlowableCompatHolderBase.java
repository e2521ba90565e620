package com.ralvivan;

/**
 * An empty base; its one subclass adds nothing either.
 */
public abstract class FlowableCompatHolderBase {
}
