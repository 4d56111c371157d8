/*
 * Declares a Retrofit call that POSTs one file part as multipart to upload.php and reads the reply
 * as a Gson JSON object.
 */
package com.obsaro.clinic.apollo;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {

    @Multipart
    @POST("upload.php")
    Call<JsonObject> uploadImage(@Part MultipartBody.Part requestBodyFile);
}
