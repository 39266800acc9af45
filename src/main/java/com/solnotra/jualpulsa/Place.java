/*
 * Data holder for a place, with its location, contact, rating, expiry and distance fields.
 * toString returns the title, so lists and adapters that display objects through toString show the
 * place title.
 */
package com.solnotra.jualpulsa;

public class Place
{
    int id_place;
    String title;
    double lat;
    double lng;
    String address;
    String phone;
    String url;
    String summary;
    int reviewer;
    float user_score;
    float popularity;
    String added_email;
    String added_nickname;
    String contact_email;
    int used_expired;
    String date_insert;
    String date_expired;
    double distance;
    int totUserRating;

    @Override
    public String toString()
    {
        return title;
    }
}
