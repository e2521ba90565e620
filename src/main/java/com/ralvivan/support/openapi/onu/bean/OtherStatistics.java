/*
 * Holds bias, voltage and temperature readings as plain strings with no units or parsing applied.
 * All three are null until set.
 */
package com.ralvivan.support.openapi.onu.bean;

public final class OtherStatistics {

    public String Bias;
    public String Voltage;
    public String Temperature;

    public String getBias() {
        return Bias;
    }

    public String getTemperature() {
        return Temperature;
    }

    public String getVoltage() {
        return Voltage;
    }

    public void setBias(String bias) {
        Bias = bias;
    }

    public void setTemperature(String temperature) {
        Temperature = temperature;
    }

    public void setVoltage(String voltage) {
        Voltage = voltage;
    }
}
