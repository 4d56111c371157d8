/*
 * Holds one booked appointment as strings plus a cancelable flag, and turns a JSON array from the
 * server into a list of them. The static factory fills the client fields from the signed-in user
 * in Globals, not from the JSON. Only cancelable has a setter, so the other fields stay as
 * constructed.
 */
package com.obsaro.clinic.apollo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Appointment implements Serializable{

    private String id;
    private String clientId;
    private String clientName;
    private String stylistName;
    private String date;
    private String time;
    private String clinic;
    private Boolean cancelable;

    public Appointment(String id, String clientId, String clientName, String stylistName, String date, String time, String clinic, Boolean cancelable) {
        this.id = id;
        this.clientName = clientName;
        this.clientId = clientId;
        this.stylistName = stylistName;
        this.date = date;
        this.time = time;
        this.clinic = clinic;
        this.cancelable = cancelable;
    }

    /**
     * Walks the array from its last element to its first, so the list comes out reversed: server
     * entries A, B, C become C, B, A. The stylist slot gets the numeric StylistID as text, and the
     * clinic is the Name inside the nested Clinic object. Any missing key throws, and no list is
     * returned.
     */
    public static ArrayList<Appointment> createAppointmentsList(JSONArray jsonArray) throws JSONException {
        ArrayList<Appointment> appointments = new ArrayList<>();
        for (int i = jsonArray.length()-1; i >=0; i--) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            appointments.add(new Appointment(jsonObject.getString("ID"), Globals.User.id,Globals.User.fullName, Integer.toString(jsonObject.getInt("StylistID")), jsonObject.getString("AppointmentDate"), jsonObject.getString("StartTime"), jsonObject.getJSONObject("Clinic").getString("Name"),jsonObject.getBoolean("Cancelable")));
        }
        return appointments;
    }

    public String getId() {
        return this.id;
    }

    public String getClientId() {
        return this.clientId;
    }
    public String getClientName() {
        return this.clientName;
    }

    public String getStylistName() {
        return this.stylistName;
    }

    public String getDate() {
        return this.date;
    }

    public String getTime() {
        return this.time;
    }

    public String getClinic() {
        return this.clinic;
    }

    public Boolean getCancelable() {
        return this.cancelable;
    }

    public void setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
    }
}
