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
    }
}
