/*
 * Declares the single Retrofit endpoint, which returns the whole sura catalogue as a JSON array
 * mapped to SuraData items.
 */
package com.garvalix.quran_hakim.model.remote;

import com.garvalix.quran_hakim.model.remote.response_model.SuraData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Sura response data Api
 */

public interface SuraDataApi {

    String BASE_URLNotUsed = "https://virtserver.swaggerhub.com/sample-user/sample-api/v1/";
    String BASE_URL = "http://media.example/files/videos/2017/01/01/quranfa/";

    /**
     * The relative path is resolved against BASE_URL, which ends in a slash, so the file name is
     * appended after its last directory.
     */
    @GET("quranvideo.json")
    Call<List<SuraData>> listOfQuranData();
}
