/*
 * Carries a single message text; YMInterface sends it as the body of ymSendMsg.
 */
package com.solnotra.jualpulsa;

public class YMMsg {

	String message;
}
