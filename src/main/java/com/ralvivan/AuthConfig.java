package com.ralvivan;

/**
 * The content of an auth file (senterauth_*), as SenterAuthManager reads and writes it. The
 * project names none of its fields.
 */
public class AuthConfig {
}
