/*
 * Runs two asynchronous API calls and turns each outcome into a sticky EventBus event, so a screen
 * that subscribes later still receives the last result. Both calls send the same database type
 * name. A parsed body is posted on success. An empty body, a missing id or a failure posts the
 * same event type holding null, so subscribers get one event per call and must handle null.
 */
package com.norlavik.hdskinseditorforminecraftpe.network;

import android.util.Log;

import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyWhenGetResponse;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ControllerApi {
    private static final String DATABASE = "Hdskins";
    private static final String GET_TOPS_SKINS = "gettoplikes";
    private static final String GET_ALL_DATA_FROM_SKIN = "get";

    public static void getTopLikes() {
        // The limit comes from the saved preference count_skins_max, or 800 when none was stored,
        // and is sent as text.
        Call<ArrayList<GetTopSkins>> call = ApiClient.getApiClient().create(Api.class).getTopLikes(GET_TOPS_SKINS, DATABASE, String.valueOf(MyApp.getSharedPreferences().getInt("count_skins_max", 800)));
        call.enqueue(new Callback<ArrayList<GetTopSkins>>() {
            @Override
            public void onResponse(Call<ArrayList<GetTopSkins>> call, Response<ArrayList<GetTopSkins>> response) {
                if (response.body() != null){
                    EventBus.getDefault().postSticky(new NotifyWhenGetTopSkins(response.body()));
                } else {
                    EventBus.getDefault().postSticky(new NotifyWhenGetTopSkins(null));
                }

            }

            @Override
            public void onFailure(Call<ArrayList<GetTopSkins>> call, Throwable t) {
                Log.e("Response getAll Error", String.valueOf(t.getMessage()));
                EventBus.getDefault().postSticky(new NotifyWhenGetTopSkins(null));
            }
        });
    }

    public static void getData(int id) {
        Call<SkinsInfoData> call = ApiClient.getApiClient().create(Api.class).getData(GET_ALL_DATA_FROM_SKIN, String.valueOf(id), DATABASE);
        call.enqueue(new Callback<SkinsInfoData>() {
            @Override
            public void onResponse(Call<SkinsInfoData> call, Response<SkinsInfoData> response) {
                // A reply without an id counts as no result and posts null.
                if (response.body()!= null && response.body().id != null){
                    EventBus.getDefault().postSticky(new NotifyWhenGetResponse(response.body()));
                } else {
                    EventBus.getDefault().postSticky(new NotifyWhenGetResponse(null));
                }
            }

            @Override
            public void onFailure(Call<SkinsInfoData> call, Throwable t) {
                EventBus.getDefault().postSticky(new NotifyWhenGetResponse(null));
                Log.e("Response getData Error", String.valueOf(t.getMessage()));
            }
        });
    }
}
