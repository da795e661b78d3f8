/*
 * Sends one JSONObject as a UTF-8 JSON body; json() stores the reference, so the object is
 * serialised only when exec calls writeBody, and edits made to it in between are included.
 */
package com.selmero.http_libs.request;

import com.selmero.http_libs.request.base.Request;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;

public class JsonRequest extends Request<JsonRequest> {
    private JSONObject json;

    public JsonRequest(String url) {
        super(url);
    }

    public JsonRequest json(JSONObject json) {
        this.json = json;
        return this;
    }

    /**
     * The request is its own builder, so this only ends the chain.
     */
    public JsonRequest build() {
        return this;
    }

    @Override
    protected String contentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected void writeBody(OutputStream out) throws IOException {
        out.write(json.toString().getBytes("UTF-8"));
    }
}
