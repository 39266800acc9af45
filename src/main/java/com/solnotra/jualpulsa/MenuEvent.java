/*
 * Payload MainActivity receives from the event bus and acts on according to flagMenu.
 */
package com.solnotra.jualpulsa;

public class MenuEvent
{
    int id;
    int flagMenu;
    String menuName;
    String param;
}
