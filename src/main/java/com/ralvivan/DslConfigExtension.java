/*
 * Final subclass of qn1 declaring no members of its own.
 */
package com.ralvivan;

public final class DslConfigExtension extends qn1 {

}
