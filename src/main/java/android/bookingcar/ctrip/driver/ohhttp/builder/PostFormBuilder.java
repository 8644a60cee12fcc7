/*
 * Builds a POST body from the params and any added files. With no files it makes a URL-encoded
 * form. With files it makes a multipart form, with the fields first and then each file as a binary
 * part.
 */
package android.bookingcar.ctrip.driver.ohhttp.builder;

import android.bookingcar.ctrip.driver.ohhttp.request.OtherRequest;
import android.bookingcar.ctrip.driver.ohhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A form POST: fields, and files as multipart parts when there are any.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<Object[]> files = new ArrayList<>();

    public PostFormBuilder addParams(String key, Object value) {
        // String.valueOf turns a null value into the text "null", so the field is sent rather than
        // dropped.
        params.put(key, String.valueOf(value));
        return this;
    }

    public PostFormBuilder addFile(String name, String fileName, File file) {
        // Each entry holds the part name, the file name sent and the file, in that order, because
        // buildRequest reads them back by index.
        files.add(new Object[]{name, fileName, file});
        return this;
    }

    @Override
    public RequestCall buildRequest() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        } else {
            // Every file part is sent as application/octet-stream, whatever kind of file it is.
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Object[] file : files) {
                multipart.addFormDataPart((String) file[0], (String) file[1],
                        RequestBody.create(MediaType.parse("application/octet-stream"), (File) file[2]));
            }
            body = multipart.build();
        }
        // The params are passed along as well, but since a body is set, OtherRequest does not also
        // add them to the URL.
        return new OtherRequest(body, null, "POST", url, tag, params, headers, id).build();
    }
}
