/*
 * Runs a paged skin search against the server and publishes the results as LiveData. doSearch
 * resets state and asks for the total; a positive total starts loadPage, and searchSkinsNext
 * fetches further pages of PAGE_SIZE from offsetSearch until the total is reached. Every callback
 * compares a search number captured at request time and drops answers to an older query.
 * searchSkinsNext does nothing while mPageLoading is set, and postFound clears it while posting a
 * copy of all hits. init asks for the suggested queries once, allowing a retry after a failure.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments.search;

import android.util.Log;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.norlavik.hdskinseditorforminecraftpe.network.Api;
import com.norlavik.hdskinseditorforminecraftpe.network.ApiClient;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchViewModel extends ViewModel {
    private static final String DATABASE = "Hdskins";
    private static final String SEARCH_SKINS = "search";
    private static final String SEARCH_COUNT = "searchcount";
    private static final String GET_TOP_QUERIES = "gettopqueries";
    private static final int PAGE_SIZE = 10;

    int offsetSearch; // the number of found skins loaded so far

    private final MutableLiveData<ArrayList<SearchTopQuery>> mTopQueries = new MutableLiveData<>();
    private final MutableLiveData<Pair<Integer, ArrayList<SearchQuery>>> mDataSearch = new MutableLiveData<>();
    private final ArrayList<SearchQuery> mFound = new ArrayList<>();
    private int mCount;
    private int mSearch; // numbers the searches, so answers to an older one are dropped
    private boolean mTopRequested;
    private boolean mPageLoading; // from a search's start until its count and a page are in

    public LiveData<ArrayList<SearchTopQuery>> getTopQueries() {
        return mTopQueries;
    }

    public LiveData<Pair<Integer, ArrayList<SearchQuery>>> getDataSearch() {
        return mDataSearch;
    }

    public void init() {
        if (mTopRequested) return;
        mTopRequested = true;
        api().getTopQueries(GET_TOP_QUERIES).enqueue(new Callback<ArrayList<SearchTopQuery>>() {
            @Override
            public void onResponse(Call<ArrayList<SearchTopQuery>> call, Response<ArrayList<SearchTopQuery>> response) {
                // An empty body clears the flag so that a later init asks again.
                if (response.body() != null) mTopQueries.setValue(response.body());
                else mTopRequested = false;
            }

            @Override
            public void onFailure(Call<ArrayList<SearchTopQuery>> call, Throwable t) {
                mTopRequested = false;
                Log.e("Response topQueries Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /** Asks for the number of skins the query finds, then for their first page. */
    public void doSearch(final String query) {
        // Each new search takes the next number; callbacks holding an older one return early.
        final int search = ++mSearch;
        mFound.clear();
        offsetSearch = 0;
        mCount = 0;
        mPageLoading = true; // no next page before the count is in
        api().searchCountResult(SEARCH_COUNT, query, DATABASE).enqueue(new Callback<SearchCountResult>() {
            @Override
            public void onResponse(Call<SearchCountResult> call, Response<SearchCountResult> response) {
                if (search != mSearch) return;
                // A missing body is read as zero hits.
                mCount = response.body() == null ? 0 : response.body().count;
                if (mCount > 0) loadPage(query, search);
                else postFound();
            }

            @Override
            public void onFailure(Call<SearchCountResult> call, Throwable t) {
                if (search != mSearch) return;
                Log.e("Response search Error", String.valueOf(t.getMessage()));
                postFound();
            }
        });
    }

    public void searchSkinsNext(String query) {
        if (mPageLoading) return;
        // E.g. a total of 25 with 20 loaded asks for a page at offset 20; with 25 loaded, or a
        // total of 0, it only posts again.
        if (offsetSearch < mCount) loadPage(query, mSearch);
        else postFound(); // all loaded: the post hides the loading item
    }

    private void loadPage(String query, final int search) {
        mPageLoading = true;
        api().searchSkinsNew(SEARCH_SKINS, query, DATABASE, PAGE_SIZE, offsetSearch).enqueue(new Callback<ArrayList<SearchQuery>>() {
            @Override
            public void onResponse(Call<ArrayList<SearchQuery>> call, Response<ArrayList<SearchQuery>> response) {
                if (search != mSearch) return;
                ArrayList<SearchQuery> page = response.body();
                if (page != null && page.isEmpty()) {
                    // An empty page before the total is reached lowers the total to what is
                    // loaded, so the next searchSkinsNext posts instead of asking again.
                    mCount = mFound.size(); // the server has no more than these
                } else if (page != null) {
                    mFound.addAll(page);
                    // The offset follows what actually arrived, so a short page skips no skins.
                    offsetSearch = mFound.size();
                }
                postFound();
            }

            @Override
            public void onFailure(Call<ArrayList<SearchQuery>> call, Throwable t) {
                if (search != mSearch) return;
                Log.e("Response search Error", String.valueOf(t.getMessage()));
                // A failed page still posts, which clears mPageLoading so scrolling can retry the
                // same offset.
                postFound();
            }
        });
    }

    /** Posts (count, all found so far); nothing loaded posts (0, empty), which the screen shows as not found. */
    private void postFound() {
        mPageLoading = false;
        // The copy keeps the posted list apart from later addAll calls; setValue needs the main
        // thread, where Retrofit on Android delivers enqueue callbacks.
        mDataSearch.setValue(new Pair<>(mFound.isEmpty() ? 0 : mCount, new ArrayList<>(mFound)));
    }

    private static Api api() {
        // Builds a fresh service proxy from the shared client on each call.
        return ApiClient.getApiClient().create(Api.class);
    }
}
