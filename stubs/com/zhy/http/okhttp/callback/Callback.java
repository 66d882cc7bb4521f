/*
 * Small stand-in for okhttputils' (com.zhy:okhttputils) Callback, written for this project with
 * only the members model/ResultCallback overrides; not the library's code.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Accepts a response for parsing; by default only successful ones. */
    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    /** Turns the response into the result type. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);
}
