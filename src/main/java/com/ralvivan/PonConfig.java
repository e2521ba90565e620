/*
 * Turns numeric codes for a PON range and wavelength into enum values and stores a delay alongside
 * them. The mapping happens only in the constructor; the fields are public and can be changed
 * afterwards.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.NewPonOpenApi;

public class PonConfig {
    public PonTypes.PonRange range;
    public NewPonOpenApi.PonWavelength wavelength;
    public long delay;

    public PonConfig(int range, int wavelength, long delay) {
        // Codes 1 to 4 map to Range0 to Range3. Default sits before case 1 and falls into it, so
        // any other code, such as 0 or 5, also gives Range0.
        switch (range) {
            default:
            case 1:
                this.range = PonTypes.PonRange.Range0;
                break;
            case 2:
                this.range = PonTypes.PonRange.Range1;
                break;
            case 3:
                this.range = PonTypes.PonRange.Range2;
                break;
            case 4:
                this.range = PonTypes.PonRange.Range3;
                break;
        }

        // Codes 0 to 4 each pick a wavelength. There is no default, so any other code leaves
        // wavelength null.
        switch (wavelength) {
            case 0:
                this.wavelength = NewPonOpenApi.PonWavelength.Wave1310;
                break;
            case 1:
                this.wavelength = NewPonOpenApi.PonWavelength.Wave1490;
                break;
            case 2:
                this.wavelength = NewPonOpenApi.PonWavelength.Wave1550;
                break;
            case 3:
                this.wavelength = NewPonOpenApi.PonWavelength.Wave1270;
                break;
            case 4:
                this.wavelength = NewPonOpenApi.PonWavelength.Wave1577;
                break;
        }

        this.delay = delay;
    }
}
