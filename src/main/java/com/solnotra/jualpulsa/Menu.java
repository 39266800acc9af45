/*
 * Data holder for one menu row: id, label, image name and image position mode.
 */
package com.solnotra.jualpulsa;

public class Menu
{
    int id;
    String strText;
    String strImage;
    int imagePosition;
}
