/*
 * Holds one bookable time slot as its label and an availability string, and builds a list of slots
 * from a JSON array of objects with "time" and "available" keys.
 */
package com.obsaro.clinic.apollo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StyTime implements Serializable {
    public String time;
    /**
     * StyTimeAdapter reads "no" as booked and "yellow" as selected, draws any other value as free,
     * and rewrites this field when a slot is tapped.
     */
    public String isAvailable;
    public StyTime(String time, String isAvailable) {
        this.time = time;
        this.isAvailable = isAvailable;
    }
    /**
     * Keeps the array's order and returns an empty list for an empty array; a missing key throws
     * JSONException and no list is returned.
     */
    public static ArrayList<StyTime> createStyTimeList(JSONArray arrStyTime) throws JSONException {
        ArrayList<StyTime> styTime = new ArrayList<StyTime>();
        for (int i = 0; i < arrStyTime.length(); i++) {
            JSONObject json = arrStyTime.getJSONObject(i);
            styTime.add( new StyTime(
                    json.getString("time"),
                    json.getString("available")));
        }
        return styTime;
    }
    public String getTime() {
        return time;
    }

    public String getIsAvailable() {
        return isAvailable;
    }
}
