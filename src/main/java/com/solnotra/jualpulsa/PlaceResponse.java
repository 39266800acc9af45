/*
 * Holder for a status code and a message.
 */
package com.solnotra.jualpulsa;

public class PlaceResponse
{
    int status;
    String message;
}
