/*
 * Saves and loads the logged-in user's game archive on the server. Both calls first need a user
 * token from ServerManager and fail with R_CODE_EXCEPTION without one, and uid and playerId are
 * taken from that token. Saving wraps the archive and its version in a JSON string that
 * executeArchive posts, while loading sends uid and playerId through execute and returns the
 * reply's data object.
 */
package com.lt.sdk.base.api.impl;

import com.lt.sdk.base.api.ApiRequest;
import com.lt.sdk.base.api.IApiListener;
import com.lt.sdk.base.api.IResponseCallback;
import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.server.ServerManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveApi {

    public static void setArchive(String archive,long version,IApiListener<JSONObject> listener){
        // No request is made before login; the listener is told and the method returns.
        if(ServerManager.getInstance().getUToken() == null) {
            Log.e("登录未完成，需要登录成功后才可调用存档接口");
            listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "sdk is not login");
            return;
        }
        long uid = ServerManager.getInstance().getUToken().getUserID();
        String playerId = ServerManager.getInstance().getUToken().getSdkUserID();

        // The body is JSON text such as {"archive":"...","version":3}, which executeArchive posts
        // as is.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("archive",archive);
            jsonObject.put("version",version);
        }catch (JSONException e){
            Log.e("archive or version is error, archive:"+archive+";version:"+version);
            Log.e("e:"+e.getMessage());
            listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "set archive response parse failed");
            throw new RuntimeException(e);
        }

        // uid and playerId go into the path's query string because executeArchive appends its own
        // values with & and does not add these two.
        new ApiRequest.BuilderString("/inner/user/archive/upload" + "?uid=" + uid+"&playerId="+playerId)
                .addParamString(jsonObject.toString())
                .build()
                .executeArchive(""+uid, playerId, new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if(response.optInt("code") == ApiRequest.S_CODE_SUCCESS){
                            listener.onSuccess(null);
                        }else {
                            listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "set archive response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        listener.onFailed(code, msg);
                    }
                });

    }

    public static void getArchive(IApiListener<JSONObject> listener){
        if(ServerManager.getInstance().getUToken() == null) {
            Log.e("登录未完成，需要登录成功后才可调用读档接口");
            listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "sdk is not login");
            return;
        }
        ApiRequest.Builder builder = new ApiRequest.Builder("/inner/user/archive/fetch");

        long uid = ServerManager.getInstance().getUToken().getUserID();

        builder.addParam("uid", "" + uid);

        String playerId = ServerManager.getInstance().getUToken().getSdkUserID();
        builder.addParam("playerId", playerId);

        // The load succeeds only when the reply carries a data object; otherwise the listener gets
        // R_CODE_EXCEPTION.
        builder.build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject dataJson = response.optJSONObject("data");
                if(dataJson != null){
                    listener.onSuccess(dataJson);
                }else{
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "get archive response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

}
