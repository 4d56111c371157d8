/*
 * Builds a multipart file part and uploads it through the generated ApiService against the server
 * in stubs. It then fetches the returned path with a plain HttpURLConnection and compares the
 * bytes.
 */
package com.obsaro.clinic.apollo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

/**
 * Upload: ApiService.uploadImage, made by ApiServiceGenerator, sends a file part that the server
 * stores; the answer names its path, where the same bytes are served back.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void uploadedFileIsStoredAndServedBackAtTheReturnedPath() throws Exception {
        byte[] picture = ("\u0089PNG picture " + System.nanoTime()).getBytes("ISO-8859-1");
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "photo.png",
                RequestBody.create(MediaType.parse("image/png"), picture));

        Response<JsonObject> response = ApiServiceGenerator
                .createService(ApiService.class, "https://api.clinic.example/apollo/")
                .uploadImage(file).execute();

        assertEquals(200, response.code());
        String path = response.body().get("Path").getAsString();
        // The path is appended to the bare host, so it must start with a slash.
        HttpURLConnection get = (HttpURLConnection) new URL("https://api.clinic.example" + path).openConnection();
        assertEquals(200, get.getResponseCode());
        try (InputStream in = get.getInputStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }
}
