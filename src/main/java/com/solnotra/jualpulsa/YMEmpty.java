/*
 * Empty type used as the sign-on request body and sign-off reply.
 */
package com.solnotra.jualpulsa;

public class YMEmpty {
}
