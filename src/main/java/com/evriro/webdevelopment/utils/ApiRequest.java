package com.evriro.webdevelopment.utils;

import android.util.Log;

import com.evriro.webdevelopment.models.RequestParam;

import d.aa;
import d.z;

import java.io.File;
import java.util.ArrayList;

public class ApiRequest {
    String url = "";
    ArrayList<RequestParam> params = new ArrayList<>();
    d.e_2 call;

    public ApiRequest(String url, ArrayList<RequestParam> paramList) {
        this.url = url;
        // Keeps the caller's list itself, so later changes to that list show up in later requests.
        this.params = paramList;
    }

    /**
     * Every param marked isFile is sent with the same file and filename, taken after the last '/'.
     * Example: "/sdcard/a/pic.jpg" gives "pic.jpg".
     */
    public aa buildMultipartBody(File file, ArrayList<RequestParam> params) {
        d.u mediaType = d.u.a("image/*");
        String uri = file.getAbsolutePath();
        String filaname = uri.substring(uri.lastIndexOf("/") + 1);
        d.v.a_2 multipartBuilder = new d.v.a_2();
        multipartBuilder.a(d.v.e_3);
        for (RequestParam param : params) {
            if (param.isFile()) {
                multipartBuilder.a(param.getKey(), filaname, aa.a(mediaType, file));
            } else {
                multipartBuilder.a(param.getKey(), param.getValue());
            }
        }
        return multipartBuilder.a();
    }

    /**
     * params are added to url as query parameters, and the full URL, values included, is logged.
     */
    public void executeGet(d.f _callback) {
        d.s.a_2 httpBuilder = d.s.e(url).n();
        for (RequestParam param : params) {
            httpBuilder.a(param.getKey(), param.getValue());
        }
        String _url = httpBuilder.c().toString();
        Log.v("Url", _url);
        z request = new z.a_2()
                .a(_url)
                .a();

        // call holds only the most recent request from this instance; each execute or upload
        // method replaces it.
        call = new d.w().a(request);
        call.a(_callback);
    }

    public void uploadFile(File file, d.f _callback) {
        z request = new z.a_2()
                .a(url)
                .a(buildMultipartBody(file, params))
                .a();
        call = new d.w().a(request);
        call.a(_callback);
    }

    public void executePost(d.f _callback) {
        d.v.a_2 formBody = new d.v.a_2();
        formBody.a(d.v.e_3);
        for (RequestParam param : params) {
            formBody.a(param.getKey(), param.getValue());
        }
        d.v postFormParams = formBody.a();
        z request = new z.a_2()
                .a(url)
                .a("POST", aa.a(null, new byte[0]))
                .a(postFormParams)
                .a();
        call = new d.w().a(request);
        call.a(_callback);
    }


}
