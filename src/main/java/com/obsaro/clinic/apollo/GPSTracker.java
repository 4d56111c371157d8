package com.obsaro.clinic.apollo;

//the location helper MainActivity keeps a field of; nothing calls it
public class GPSTracker {

}
