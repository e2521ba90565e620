package com.ralvivan;

public class LineAttenProfileInfo extends DualValueInfo {
    public LineAttenProfileInfo() {
        this.name = "NameVl_LineAttn";
        this.title = "Remote Line Atten(dB)";
        this.subTitle = "Local Line Atten(dB)";
        this.unit = "dB";
    }
}
