package com.ralvivan.support.openapi;

/**
 * Optical power test settings.
 */
public class PonTestOpenApi {
    /**
     * The wavelength group of the optical module, as the super module reports it in byte 4 of its
     * FunctionAsk reply.
     */
    public static int waveLengthGroupType;
}
