package com.norlavik.hdskinseditorforminecraftpe.asyncs;

import android.os.AsyncTask;
import android.util.Log;

import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyCheckMoreSkins;
import com.norlavik.hdskinseditorforminecraftpe.network.Api;
import com.norlavik.hdskinseditorforminecraftpe.network.ApiClient;
import com.norlavik.hdskinseditorforminecraftpe.network.ParseName;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Learns how many skins the server holds now: it asks for the list of all of them (act getall, no limit)
 * and counts it, then posts the count as a sticky NotifyCheckMoreSkins. Posts nothing when the server
 * cannot be reached, so the count kept before stays.
 */
public class GetCurrentHDSkins extends AsyncTask<Void, Void, Integer> {
    private static final String DATABASE = "Hdskins";
    private static final String GET_ALL = "getall";

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            Response<ArrayList<ParseName>> response = ApiClient.getApiClient().create(Api.class)
                    .getAll(GET_ALL, DATABASE, null).execute();
            if (response.body() != null) return response.body().size();
        } catch (IOException e) {
            Log.e("Response getAll Error", String.valueOf(e.getMessage()));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer count) {
        if (count != null) EventBus.getDefault().postSticky(new NotifyCheckMoreSkins(count));
    }
}
