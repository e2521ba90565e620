package com.ralvivan.support.openapi;

/**
 * The PON meter of PonPresenter: its wavelengths and the values it reports to the screen.
 */
public class NewPonOpenApi {
    public enum PonWavelength {
        Wave1310, Wave1490, Wave1550, Wave1270, Wave1577
    }

    /**
     * A value for the screen, handed through PonUiCallback.onUiValue.
     */
    public static class PonUiValueBean {
        public PonWavelength wavelength;
        /** in dBm */
        public double power;

        public PonUiValueBean(PonWavelength wavelength, double power) {
            this.wavelength = wavelength;
            this.power = power;
        }
    }

    /**
     * What the host app's screen gets from PonPresenter: each reading, and the outcome of a
     * dark-current pass or a calibration.
     */
    public interface NewPonUiCallBack {
        void reportPonValue(PonUiValueBean value);

        void reportMessage(String message, String detail, boolean success);
    }
}
