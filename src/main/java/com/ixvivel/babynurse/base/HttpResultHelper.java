/*
 * Turns HTTP outcomes into user feedback. error picks a long toast from the HTTP status when a
 * response exists, otherwise from the exception type, otherwise a generic network hint. success
 * parses the body into a BaseResponse with fastjson and dispatches on its code to a BaseView. Code
 * 200 shows content and passes the data on; other codes go to the 400 handler, a state hint or a
 * toast, all suppressed when isSilent is set.
 */
package com.ixvivel.babynurse.base;

import android.content.Context;

import okhttp3.Response;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.libs.utils.ToastUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

/**
 * <br> Function: http响应结果回调处理
 */
public class HttpResultHelper {

    /**
     * A non-null response takes precedence: it is judged only by its status code even if an
     * exception is also passed. Any unlisted code, for example 500, falls to the default branch,
     * which shows the generic server message with that number in brackets.
     */
    public static void error(Context context, Response response, Exception exception) {
        if (response != null) {
            int code = response.code();
            switch (code) {
                case 404:
                    ToastUtils.showToastLong(context, "找不到服务器地址");
                    break;
                case 408:
                    ToastUtils.showToastLong(context, "请求链接超时");
                    break;
                case 502:
                    ToastUtils.showToastLong(context, "错误网关");
                    break;
                case 503:
                    ToastUtils.showToastLong(context, "服务器维护,请稍后重试");
                    break;
                case 504:
                    ToastUtils.showToastLong(context, "网关超时");
                    break;
                default:
                    ToastUtils.showToastLong(context, String.format(Locale.getDefault(), "服务器异常(%d),请稍后重试", code));
                    break;
            }
        } else if (exception != null) {
            if (exception instanceof UnknownHostException) {
                ToastUtils.showToastLong(context, "网络连接失败");
            } else if (exception instanceof TimeoutException || exception instanceof SocketTimeoutException) {
                ToastUtils.showToastLong(context, "请求链接超时");
            } else {
                // Every other exception type gets the generic slow-network message.
                ToastUtils.showToastLong(context, "网络加载较慢");
            }
        } else {
            // Reached only when both response and exception are null.
            ToastUtils.showToastLong(context, "加载失败，请设置网络");
        }
    }

    /**
     * Returns null when parsing throws or yields null; otherwise it returns the response whatever
     * its code, so callers can still inspect it. isSilent suppresses only error feedback: on 200
     * the content view is still shown and handleJson still runs, with isSilent passed through.
     */
    public static BaseResponse success(String result, int requestMode, BaseView baseView, boolean isSilent) {
        BaseResponse response = null;
        try {
            response = JSONObject.parseObject(result, BaseResponse.class);
        } catch (JSONException ex) {
            if (!isSilent && baseView != null) {
                baseView.handleBaseJsonException(requestMode);
            }
            // response is still null here, so callers receive null.
            return response;
        }
        // A null parse result is handled the same way as a parse exception.
        if (response == null) {
            if (!isSilent && baseView != null) {
                baseView.handleBaseJsonException(requestMode);
            }
        } else {
            // With no view, nothing is shown, but the parsed response is still returned.
            if (baseView != null) {
                switch (response.getCode()) {
                    case 200:
                        // The content state is switched on before handleJson receives the data
                        // field.
                        baseView.showStateContentView();
                        baseView.handleJson(response.getData(), requestMode, isSilent);
                        break;
                    case 400:
                        if (!isSilent) {
                            baseView.handleResult400(response.getMsg(), requestMode);
                        }
                        break;
                    // Codes 5000 and 5001 both show the server message as a state hint rather than
                    // a toast.
                    case 5000:
                        if (!isSilent) {
                            baseView.showStateHint(response.getMsg());
                        }
                        break;
                    case 5001:
                        if (!isSilent) {
                            baseView.showStateHint(response.getMsg());
                        }
                        break;
                    default:
                        if (!isSilent) {
                            baseView.showToast(response.getMsg());
                        }
                        break;
                }
            }
        }

        return response;
    }

}
