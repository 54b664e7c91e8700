/*
 * Retrofit interface in which every call is a GET to the same API script, and the act query
 * parameter picks the server action. The other parameters become query-string pairs, and the reply
 * is converted into the declared model type. Instances are built through ApiClient and run with
 * enqueue, as the controller does.
 */
package com.norlavik.hdskinseditorforminecraftpe.network;

import com.norlavik.hdskinseditorforminecraftpe.fragments.search.SearchCountResult;
import com.norlavik.hdskinseditorforminecraftpe.fragments.search.SearchQuery;
import com.norlavik.hdskinseditorforminecraftpe.fragments.search.SearchTopQuery;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Api {
    /**
     * limit is sent as a string, so callers format the number themselves.
     */
    @GET("/project/api.php")
    Call<ArrayList<ParseName>> getAll(@Query("act") String getAll,
                                      @Query("type") String type,
                                      @Query("limit") String limit);

    @GET("/project/api.php")
    Call<SkinsInfoData> getData(@Query("act") String getData,
                                @Query("id") String id,
                                @Query("type") String type);

    @GET("/project/api.php")
    Call<ArrayList<GetTopSkins>> getTopLikes(@Query("act") String getTopLikes,
                                             @Query("type") String type,
                                             @Query("limit") String limit);

    @GET("/project/api.php")
    Call<ArrayList<SearchQuery>> searchSkins(@Query("act") String searchSkins,
                                             @Query("query") String query,
                                             @Query("type") String type);

    @GET("/project/api.php")
    Call<ArrayList<SearchQuery>> searchSkinsNew(@Query("act") String searchSkins,
                                                @Query("query") String query,
                                                @Query("type") String type,
                                                @Query("limit") Integer limit,
                                                @Query("offset") Integer offset);
    /**
     * Takes the same query and type pair as the search calls.
     */
    @GET("/project/api.php")
    Call<SearchCountResult> searchCountResult(@Query("act") String searchCountResult,
                                              @Query("query") String query,
                                              @Query("type") String type);

    @GET("/project/api.php")
    Call<ArrayList<SearchTopQuery>> getTopQueries(@Query("act") String getTopQueries);
}
