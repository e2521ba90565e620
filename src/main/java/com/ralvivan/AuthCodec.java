package com.ralvivan;

/**
 * The encoding of the auth file (senterauth_*). That encoding is not part of this code base, and
 * the auth file is an authorization, so no auth file is decoded or made here: both directions
 * refuse, and SenterAuthManager's readers give null and its writer false.
 */
public final class AuthCodec {
    public static String decode(String text) {
        throw new UnsupportedOperationException("auth file encoding not available");
    }

    public static String encode(String text) {
        throw new UnsupportedOperationException("auth file encoding not available");
    }
}
