/*
 * Sets the NCD name key and the labels for the remote, far, local and near sides of the base
 * class. Remote and local use one label for both interleaved and fast, and far and near share
 * their management labels.
 */
package com.ralvivan;

public class NcdLabels extends ErrorCounterBase {
  public NcdLabels() {
        this.nameKey = "NameVl_NCD";
        this.remoteInterleavedLabel = "Rmt NCD0";
        this.remoteFastLabel = "Rmt NCD0";
        this.remoteMgmtLabel = "RemoteMgmtNCD0";
        this.farInterleavedLabel = "Far NCD Interleave";
        this.farFastLabel = "Far NCD Fast";
        this.farMgmtLabel = "RemoteMgmtNCD0";
        this.localInterleavedLabel = "Local NCD0";
        this.localFastLabel = "Local NCD0";
        this.localMgmtLabel = "LocalMgmtNCD0";
        this.nearInterleavedLabel = "Near NCD Interleave";
        this.nearFastLabel = "Near NCD Fast";
        this.nearMgmtLabel = "LocalMgmtNCD0";
    }
}
