package com.ixvivel.http.model;

/**
 * The envelope every API answer comes in: {"code":200,"msg":"...","data":...}. data is kept as
 * JSON text so callers can parse it into their own model.
 */
public class BaseResponse {
    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
