/*
 * Plain holder for four string fields, each starting empty.
 */
package com.solnotra.jualpulsa;

public class SendYmEvent {
    String ymUser="";
    String ymPwd="";
    String sms="";
    String ymCenter="";
}
