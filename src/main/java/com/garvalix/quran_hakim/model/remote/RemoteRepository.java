/*
 * Downloads the sura catalogue over HTTP with Retrofit and Gson, then turns each response item
 * into a Sura entity with its video parts before handing the list to the callback. The request is
 * enqueued, so getSuraData returns at once, and the result arrives later through exactly one of
 * the callback's two methods.
 */
package com.garvalix.quran_hakim.model.remote;

import android.util.Log;

import com.garvalix.quran_hakim.model.DataSource;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.model.local.entity.SuraVideo;
import com.garvalix.quran_hakim.model.remote.response_model.SuraData;
import com.garvalix.quran_hakim.model.remote.response_model.SuraVideoData;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Remote repository, containing method for accessing remote data
 */

public class RemoteRepository implements DataSource.Remote {

    /**
     * Inclusive lower bound and exclusive upper bound of the status range treated as success:
     * codes 200 to 299 pass, and 300 and above fail.
     */
    static final int CODE_RESPONSE_OK = 200;

    static final int CODE_RESPONSE_NOT_VALID = 300;

    @Override
    public void getSuraData(final DataSource.GetDataCallback callback) {

        // A new Retrofit instance and service are built on every call, so nothing is cached
        // between requests.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SuraDataApi.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        SuraDataApi suraDataApi = retrofit.create(SuraDataApi.class);
        Call<List<SuraData>> call = suraDataApi.listOfQuranData();

        call.enqueue(new Callback<List<SuraData>>() {
            @Override
            public void onResponse(Call<List<SuraData>> call, Response<List<SuraData>> response) {

                // For example, 200 passes this check, while 301 or 404 goes to onFailure without
                // reading the body.
                if (response.code() >= CODE_RESPONSE_OK && response.code() < CODE_RESPONSE_NOT_VALID) {

                    // Convert the response model into the database model before handing it to the callback.
                    callback.onSuccess(convertFromResponseModelIntoDatabaseModel(response.body()));
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<List<SuraData>> call, Throwable t) {
                // Transport errors such as a missing connection land here rather than in
                // onResponse. The message is logged, and the caller only sees onFailure.
                Log.d("debug", "Network: " + t.getMessage());

                callback.onFailure();
            }
        });
    }

    /**
     * convert response data into something that can be stored in the database
     *
     * @param response response sura data
     * @return database model sura data
     */
    private List<Sura> convertFromResponseModelIntoDatabaseModel(List<SuraData> response) {

        List<Sura> suraList = new ArrayList<>();

        StringBuilder stringBuilder = new StringBuilder();

        for (SuraData suraData : response) {

            RealmList<SuraVideo> suraVideoList = new RealmList<>();

            // Part numbers restart at 1 for each sura, so a key stays unique as long as the sura
            // numbers in the response are unique.
            int videoCounter = 1;

            for (SuraVideoData suraVideoData : suraData.getVideos()) {

                // Form primary key from sura number and its video part number.
                stringBuilder.append(Integer.toString(suraData.getSuraNum()))
                        .append("@")
                        .append(Integer.toString(videoCounter));

                // For sura 2 with three videos, the keys built above are "2@1", "2@2" and "2@3".
                // The server's own video id is kept separately as the second argument.
                SuraVideo suraVideo = new SuraVideo(stringBuilder.toString(), suraVideoData.getId(),
                        suraVideoData.getName(), suraVideoData.getLinkHd(), suraVideoData.getLinkSd());

                suraVideoList.add(suraVideo);

                videoCounter++;

                // Clearing the shared builder is required. Without it, the second key of sura 2
                // would read "2@12@2".
                stringBuilder.delete(0, stringBuilder.length());
            }

            // Suras keep the response order, and each receives its RealmList of parts, which is
            // empty when the response lists no videos for it.
            suraList.add(new Sura(suraData.getSuraNum(), suraData.getName(), suraData.getAyatCount(),
                    suraData.getAudio(), suraData.getReciter(), suraVideoList));
        }

        return suraList;
    }

}
