package com.ralvivan;

public final class SubscriberForwarder extends ts0 {

    public final zs0 downstream;

    public SubscriberForwarder(zs0 downstream) {
        this.downstream = downstream;
    }

    /**
     * Passes each observer directly to downstream.f and keeps no other state.
     */
    @Override
    public void I0(ws0 observer) {
        downstream.f(observer);
    }
}
