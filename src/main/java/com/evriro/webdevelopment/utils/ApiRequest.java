/*
 * Builds and sends asynchronous HTTP requests through OkHttp for one URL and its list of key/value
 * parameters. A caller constructs it with the URL and parameters, then calls one of the send
 * methods. executeGet puts every parameter in the query string, executePost sends them as
 * multipart form fields, and uploadFile sends them with a file attached. Each method enqueues the
 * request on the shared client and reports through the caller's Callback on an OkHttp worker
 * thread, not the caller's thread.
 */
package com.evriro.webdevelopment.utils;

import android.util.Log;

import com.evriro.webdevelopment.models.RequestParam;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.util.ArrayList;

public class ApiRequest {
    // One client for every request, so connections and threads are reused
    public static final OkHttpClient client = new OkHttpClient();

    String url = "";
    ArrayList<RequestParam> params = new ArrayList<>();
    /**
     * Most recent call started by this object; each send method overwrites it.
     */
    Call call;

    public ApiRequest(String url, ArrayList<RequestParam> paramList) {
        this.url = url;
        this.params = paramList;
    }

    public RequestBody buildMultipartBody(File file, ArrayList<RequestParam> params) {
        MediaType mediaType = MediaType.parse("image/*");
        String uri = file.getAbsolutePath();
        // Takes the text after the last slash of the absolute path as the part's file name, e.g.
        // /sdcard/pics/a.jpg gives a.jpg.
        String fileName = uri.substring(uri.lastIndexOf("/") + 1);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        for (RequestParam param : params) {
            if (param.isFile()) {
                multipartBuilder.addFormDataPart(param.getKey(), fileName, RequestBody.create(mediaType, file));
            } else {
                multipartBuilder.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        return multipartBuilder.build();
    }

    public void executeGet(Callback callback) {
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        for (RequestParam param : params) {
            httpBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        String requestUrl = httpBuilder.build().toString();
        Log.v("Url", requestUrl);
        Request request = new Request.Builder()
                .url(requestUrl)
                .build();

        call = client.newCall(request);
        call.enqueue(callback);
    }

    public void uploadFile(File file, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(buildMultipartBody(file, params))
                .build();
        call = client.newCall(request);
        call.enqueue(callback);
    }

    public void executePost(Callback callback) {
        MultipartBody.Builder formBody = new MultipartBody.Builder();
        formBody.setType(MultipartBody.FORM);
        for (RequestParam param : params) {
            formBody.addFormDataPart(param.getKey(), param.getValue());
        }
        MultipartBody postFormParams = formBody.build();
        Request request = new Request.Builder()
                .url(url)
                .method("POST", RequestBody.create(null, new byte[0]))
                .post(postFormParams)
                .build();
        call = client.newCall(request);
        call.enqueue(callback);
    }


}
