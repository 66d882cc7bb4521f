/*
 * Holds the outcome of saving a file: a success flag, a numeric error code, an error message and
 * the path where the result was stored, each filled in separately through its own setter.
 */
package com.cyreria.operation.ui.debug.protocol3761.model;

public class ResultSave {
    private boolean suc;            /*是否成功保存了文件*/
    private int errorCode;          /*失败代号*/
    private String errMsg;          /*错误信息*/
    private String path;            /*保存数据结果的路径*/

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Sets the flag and the message together but leaves errorCode unchanged, so a caller that
     * needs a code must also call setErrorCode.
     */
    public void setSucAndError(boolean suc, String errMsg){
        this.suc = suc;
        this.errMsg = errMsg;
    }

    public  String path(){
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }

    public String errMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        // errMsg is not part of this text; it can only be read through errMsg().
        return "ResultSave{" +
                "suc=" + suc +
                ", errorCode=" + errorCode +
                ", path='" + path + '\'' +
                '}';
    }
}
