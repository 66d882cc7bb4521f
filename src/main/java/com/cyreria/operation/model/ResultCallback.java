/*
 * Turns each HTTP response into a BaseResponse for the okhttp callback chain. parseNetworkResponse
 * throws a ResponseException in three cases: a null response, a response that is not successful,
 * or a body made only of digits. Each exception's message is the numeric ExceptionCode as text.
 * Otherwise it parses the body as JSON, and if the code is "555" it redirects to
 * SelectConnectActivity and hands null onward. validateReponse always accepts, so every status
 * check happens inside parsing, and onError raises a toast only for message-less exceptions.
 */
package com.cyreria.operation.model;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.cache.PreferencesCache;
import com.cyreria.operation.model.exception.ExceptionCode;
import com.cyreria.operation.model.exception.ResponseException;
import com.cyreria.operation.model.response.BaseResponse;
import com.cyreria.operation.ui.SelectConnectActivity;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.ToastUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 处理网络请求结果
 */
public abstract class ResultCallback extends Callback<BaseResponse> {

    @Override
    public BaseResponse parseNetworkResponse(Response response, int id) throws IOException {
        BaseResponse baseResponse;
        if (response == null) {
            throw new ResponseException(String.valueOf(ExceptionCode.RESPONSE_NULL.code()));
        }
        if (!response.isSuccessful()) {
            throw new ResponseException(String.valueOf(ExceptionCode.RESPONSE_FAIL.code()));
        }
        // The body is read fully into one string, and OkHttp bodies can be consumed only once, so
        // later steps must reuse responseStr rather than the response.
        String responseStr = response.body().string();
        // TextUtils.isDigitsOnly also returns true for an empty body, so a blank reply is reported
        // as RESPONSE_NULL rather than as a parse error.
        if (TextUtils.isDigitsOnly(responseStr)) {
            throw new ResponseException(String.valueOf(ExceptionCode.RESPONSE_NULL.code()));
        }
        try {
            Log.i("RESULT", responseStr);
            baseResponse = JsonUtil.fromJsonType(responseStr, new TypeToken<BaseResponse>() {
            });
            // When the code is "555", the parsed object is dropped after the redirect, so
            // subclasses receive null and must handle it.
            if (baseResponse != null && "555".equals(baseResponse.getCode())) {
                sessionTimeoutLogin();
                baseResponse = null;
            }
            return baseResponse;
        } catch (Exception e) {
            // Any failure inside the try becomes RESPONSE_PARSE, including one thrown while
            // redirecting to the login screen.
            throw new ResponseException(String.valueOf(ExceptionCode.RESPONSE_PARSE.code()));
        }
    }

    @Override
    public boolean validateReponse(Response response, int id) {
        return true;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // ResponseException messages built above are never empty, so those errors are only
        // printed; the toast appears only for exceptions that carry no message.
        if (TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showShort("请求失败!");
        } else {
            e.printStackTrace();
        }
    }

    /**
     * 跳转到登录界面
     */
    private void sessionTimeoutLogin() {
        ToastUtils.showShort("登录信息过期，请重新登录!");
        PreferencesCache.restoreUserInformation();
        Intent intent = new Intent(SPLApplication.ctx(), SelectConnectActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SPLApplication.ctx().startActivity(intent);
    }
}
