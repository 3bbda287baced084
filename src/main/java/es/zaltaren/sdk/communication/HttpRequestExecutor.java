/*
 * Checks an HttpRequest and forwards it to the held HttpRequester, using sendGet for GET and
 * sendWithBody for POST and PUT. execute first rejects a null context or application context and
 * then calls validate. So a request reaches the client only with a non-empty URL, an allowed
 * method and existing File parameters. The client's string response becomes an InputStream for the
 * request's callback and, when a destination file is set, is also copied to that file. Client
 * failures go to the same callback unchanged.
 */
package es.zaltaren.sdk.communication;

import android.content.Context;

import es.zaltaren.sdk.internal.HttpRequester;
import es.zaltaren.sdk.internal.ResultCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Executes simple http requests: GET, POST or PUT.
 * Internally, it uses {@link HttpRequestExecutor#httpClient}.
 */
public class HttpRequestExecutor {
    /**
     * These are exactly the methods execute dispatches on; validate rejects anything else, so once
     * validation passes, one branch of the if-else chain in execute always matches.
     */
    public static final Collection<String> allowedMethods = new HashSet<>(Arrays.asList("GET", "POST", "PUT"));
    public final HttpRequester httpClient;

    public HttpRequestExecutor(HttpRequester httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Performs the provided request and delivers the result to the request callback.
     *
     * @param context CTX.
     * @param request The request to be performed.
     * @throws IllegalArgumentException if some of the provided fields of the HttpRequest are invalid or either context or appContext is null.
     */
    public final void execute(Context context, final HttpRequest request) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("context was null");
        }
        if (context.getApplicationContext() == null) {
            throw new IllegalArgumentException("context.getApplicationContext was null");
        }
        // Runs before the callback is built and before any client call, so an invalid request
        // throws IllegalArgumentException to the caller instead of reaching request.callback.
        validate(request);

        ResultCallback.RequestCallback callback = new ResultCallback.RequestCallback() {
            @Override
            public void onSuccess(Object responseAsString) {
                String response = (String) responseAsString;
                // The bytes are taken once and wrapped in two separate streams, so the caller's
                // callback can read its stream fully without draining the one used for the file
                // copy.
                byte[] responseBytes = response.getBytes();
                InputStream responseAsStream = new ByteArrayInputStream(responseBytes);
                // The callback runs before the file is written, so the file may not exist yet
                // while success is being handled.
                request.callback.onSuccess(responseAsStream);
                if (request.responseDestinationFile != null) {
                    writeFile(new ByteArrayInputStream(responseBytes));
                }
            }

            @Override
            public void onFailure(es.zaltaren.sdk.error.Error error) {
                request.callback.onFailure(error);
            }

            private void writeFile(InputStream responseAsStream) {
                // Write errors are printed and swallowed; success has already been reported, so a
                // failed copy does not reach the caller.
                try (OutputStream out = new FileOutputStream(request.responseDestinationFile)) {
                    byte buf[] = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1; a 2500-byte response is
                    // written as 1024, 1024 and 452 bytes.
                    while ((len = responseAsStream.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    responseAsStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if ("GET".equals(request.method)) {
            // Parameters go through toStringParams, so only their String values are sent.
            httpClient.sendGet(request.getAbsoluteUrl(), request.customHeaders, toStringParams(request.requestParams), null, callback);
        } else if ("POST".equals(request.method)) {
            // POST and PUT share sendWithBody and differ only in the method name passed.
            httpClient.sendWithBody("POST", request.getAbsoluteUrl(), request.body, request.contentType, request.customHeaders, toStringParams(request.requestParams), callback);
        } else if ("PUT".equals(request.method)) {
            httpClient.sendWithBody("PUT", request.getAbsoluteUrl(), request.body, request.contentType, request.customHeaders, toStringParams(request.requestParams), callback);
        }
    }

    /**
     * Keeps only the parameters whose values are strings.
     */
    public final Map<String, String> toStringParams(Map<String, Object> callerParams) {
        // Values of any other type, such as numbers or File objects, are left out, so {a:"x", b:5}
        // yields {a:"x"}; null values fail instanceof and are skipped. A null map would throw on
        // entrySet.
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : callerParams.entrySet()) {
            if (entry.getValue() instanceof String) {
                result.put(entry.getKey(), (String)entry.getValue());
            }
        }
        return result;
    }

    /**
     * Performs validation on the provided request.
     *
     * @param request The request to validate.
     * @throws IllegalArgumentException if some of the provided fields of the HttpRequest are invalid.
     */
    public final void validate(HttpRequest request) throws IllegalArgumentException {
        if (request == null) {
            throw new IllegalArgumentException("request was null");
        }
        // An unset URL keeps the empty-string default from HttpRequest, so a request built without
        // url(...) fails here.
        if (request.url.isEmpty()) {
            throw new IllegalArgumentException("request.url was empty");
        }
        if (!allowedMethods.contains(request.method)) {
            throw new IllegalArgumentException("request.method is not a es.zaltaren.sdk.Repository.HttpMethod valid: " + request.method);
        }
        // Null values are allowed; a File must exist, and each element of a File array must be
        // non-null and exist, with the message naming the key and, for arrays, the index.
        for (Map.Entry<String, Object> entry : request.requestParams.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (value instanceof File) {
                File file = (File)value;
                if (file == null || !file.exists()) {
                    throw new IllegalArgumentException("File in request.requestParams with key " + entry.getKey() + " didn't exist.");
                }
            }
            if (value instanceof File[]) {
                File[] files = (File[])value;
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file == null || !file.exists()) {
                        throw new IllegalArgumentException("File at " + i + " position,  in request.requestParams with key " + entry.getKey() + ", didn't exist.");
                    }
                }
            }
        }
        if ("POST".equals(request.method)) {
            // A body counts only when non-empty, so body "" together with params still passes.
            boolean requestBody = request.body != null && !request.body.isEmpty();
            boolean requestParams = request.requestParams != null && !request.requestParams.isEmpty();
            if (requestBody && requestParams) {
                throw new IllegalArgumentException("both request.body and request.requestParams was provided to a POST request. Provide just one of them.");
            }
        }
        if ("PUT".equals(request.method)) {
            boolean requestBody = request.body != null && !request.body.isEmpty();
            boolean requestParams = request.requestParams != null && !request.requestParams.isEmpty();
            boolean customHeaders = request.customHeaders != null && !request.customHeaders.isEmpty();
            if (requestBody && requestParams) {
                throw new IllegalArgumentException("both request.body and request.requestParams was provided to a PUT request. Provide just one of them");
            }
            // With no body, PUT may not combine params with custom headers; params {a:"x"} plus
            // one header fails, while the same params alone pass.
            if (!requestBody && requestParams && customHeaders) {
                throw new IllegalArgumentException("both request.customHeaders and request.requestParams was provided to a PUT request. Provide just one of them.");
            }
        }
    }
}
