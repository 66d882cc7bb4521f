/*
 * Holds the envelope of a server reply as Gson maps it from JSON. The status fields are the code,
 * message, session id, host and version. Three payload slots, data, list and content, are kept as
 * raw JsonElement trees, and callers convert them into concrete types themselves. The message
 * field is filled from either a "msg" or a "message" key, and the session id comes from the
 * "sessionid" key.
 */
package com.cyreria.operation.model.response;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * BaseResponse
 */
public class BaseResponse {

    /**返回的状态码*/
    private String code;

    /**返回的提示*/
    @SerializedName(value="msg", alternate = {"message"})
    private String msg;

    /**返回的SessionId*/
    @SerializedName("sessionid")
    private String sessionId;

    /**服务器的地址*/
    private String localhost;

    /**服务器的version*/
    private String versionNum;

    /**返回的数据*/
    private JsonElement data;

    /**返回的列表数据*/
    private JsonElement list;

    /**返回的具体数据*/
    private JsonElement content;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        // Turns the raw data element back into JSON text. If the reply had no data key, the field
        // is null and this call throws NullPointerException; getDataObj() returns the null
        // instead.
        return data.toString();
    }
    public JsonElement getDataObj() {
        return data;
    }
    /**
     * Returns the same field as getList(), so either accessor can be used.
     */
    public JsonElement getListObj() {
        return list;
    }

    public void setData(JsonElement data) {
        this.data = data;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLocalhost() {
        return localhost;
    }

    public void setLocalhost(String localhost) {
        this.localhost = localhost;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public JsonElement getList() {
        return list;
    }

    public void setList(JsonElement list) {
        this.list = list;
    }

    public JsonElement getContent() {
        return content;
    }

    public void setContent(JsonElement content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // The payload elements print through their own toString, so nested JSON appears inline.
        return "BaseResponse{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                ", sessionId='" + sessionId + '\'' +
                ", localhost='" + localhost + '\'' +
                ", versionNum='" + versionNum + '\'' +
                ", list=" + list +
                ", content=" + content +
                '}';
    }
}
