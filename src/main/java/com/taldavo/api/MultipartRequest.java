package com.taldavo.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.taldavo.data.RequestHeaders;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request that sends a multipart/form-data body. Text fields come from the params map, and
 * file parts come from getFiles(), which subclasses override.
 */
public class MultipartRequest extends Request {


    /**
     * Fixed per instance, so the content type header and the body delimiters always carry the same
     * value. At 123456 ms it is "apiclient-123456". The boundary text must not occur inside any
     * part.
     */
    private String boundary = "apiclient-" + System.currentTimeMillis();
    private Response.Listener<NetworkResponse> successListener;
    private Response.ErrorListener errorListener;

    public MultipartRequest(int method, String url,
                            Response.Listener<NetworkResponse> successListener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    protected void deliverResponse(Object response) {
        notifySuccess((NetworkResponse) response);
    }

    protected void notifySuccess(NetworkResponse response) {
        successListener.onResponse(response);
    }

    // request body: text params followed by file parts
    @Override
    public byte[] getBody() throws com.android.volley.AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // populate text payload
            Map<String, String> params = getParams();
            // Text fields are written before files. Within each group, order follows the map's
            // iteration order.
            if (params != null && params.size() > 0) {
                writeParams(dos, params, getParamsEncoding());
            }

            // populate file payload
            Map<String, FilePart> fileParams = getFiles();
            if (fileParams != null && fileParams.size() > 0) {
                writeFiles(dos, fileParams);
            }

            // close multipart form data after text and file data
            dos.writeBytes("--" + boundary + "--"
                    + "\r\n");

            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // null is returned only when writing fails.
        return null;
    }


    // body content type carrying the multipart boundary
    @Override
    public String getBodyContentType() {
        return "multipart/form-data; charset=utf-8;" + "boundary=" + boundary;
    }

    @Override
    public Map<String, String> getHeaders() {
            return RequestHeaders.getInstance().getHeaders();
    }

    // request params, never null
    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
        Map<String, String> params = super.getParams();

        if (params == null) {
            params = new HashMap<String, String>();
        }
        return params;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The raw response is passed through unparsed. An error results only if cache header
            // parsing throws.
            return Response.success(
                    response,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(VolleyError error){
        errorListener.onErrorResponse(error);
    }
    /**
     * Writes all text POST params to our byte array
     *
     * @param dataOutputStream
     *            the data output stream
     * @param params
     *            the params
     * @param encoding
     *            the params encoding
     */
    private void writeParams(DataOutputStream dataOutputStream, Map<String, String> params, String encoding)
            throws IOException {
        // encoding appears only in the error text; writeField always encodes values as UTF-8.
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                writeField(dataOutputStream, entry.getKey(), entry.getValue());
            }
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + encoding, uee);
        }
    }

    /**
     * Writes all files to the multipart request
     *
     * @param dataOutputStream
     *            the data output stream
     * @param files
     *            the files
     */
    private void writeFiles(DataOutputStream dataOutputStream, Map<String, FilePart> files) throws IOException {
        for (Map.Entry<String, FilePart> entry : files.entrySet()) {
            writeFile(dataOutputStream, entry.getValue(), entry.getKey());
        }
    }

    /**
     * Subclasses may override this to return a map of FilePart containing param_name and file data.
     * Returns null by default.
     */
    protected Map<String, FilePart> getFiles() {
        return null;
    }

    /**
     * Writes a text field to the multipart request
     *
     * @param dataOutputStream
     *            the data output stream
     * @param name
     *            the param name
     * @param value
     *            the param value
     */
    private void writeField(DataOutputStream dataOutputStream, String name, String value) throws IOException {
        // writeBytes keeps only the low byte of each char, so the boundary, field name and these
        // header lines must be ASCII. Only the value below is UTF-8 encoded.
        dataOutputStream.writeBytes("--" + boundary + "\r\n");
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + "\r\n");
        dataOutputStream.writeBytes("\r\n");
        try {
            dataOutputStream.write((value + "\r\n").getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a file field to the multipart request
     *
     * @param dataOutputStream
     *            the data output stream
     * @param file
     *            the file
     * @param name
     *            the field name
     */
    private void writeFile(DataOutputStream dataOutputStream, FilePart file, String name)
            throws IOException {
        dataOutputStream.writeBytes("--" + boundary + "\r\n");
        // Like text field names, the field name and file name pass through writeBytes and must be
        // ASCII.
        dataOutputStream.writeBytes("Content-Disposition: form-data; " + "name=\"" + name + "\"; filename=\""
                + file.getFileName() + "\"" + "\r\n");
        // The Content-Type line is left out when the type is null or blank.
        if (file.getContentType() != null && !file.getContentType().trim().isEmpty()) {
            dataOutputStream.writeBytes("Content-Type: " + file.getContentType() + "\r\n");
        }
        dataOutputStream.writeBytes("\r\n");
        ByteArrayInputStream fileInputStream = new ByteArrayInputStream(file.getContent());
        int bytesAvailable = fileInputStream.available();
        // Content is copied in chunks of at most 1 MiB (1048576 bytes), so 2.5 MiB goes out as 1
        // MiB, 1 MiB and 0.5 MiB. Empty content reads 0 bytes and skips the loop, so the part
        // carries no data.
        int maxBufferSize = 1024 * 1024;
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);

        byte[] buffer = new byte[bufferSize];
        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        while (bytesRead > 0) {
            dataOutputStream.write(buffer, 0, bufferSize);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }
        // Each part's data ends with CRLF before the next delimiter.
        dataOutputStream.writeBytes("\r\n");
    }

    /**
     * A file written as one part of the multipart request.
     */
    public class FilePart {
        /** File name. */
        private String fileName;

        /** File content byte data. */
        private byte[] content;

        /** Content-Type of the file. */
        private String contentType;

        public FilePart(String fileName, byte[] content, String contentType) {
            this.fileName = fileName;
            this.content = content;
            this.contentType = contentType;
        }

        byte[] getContent() {
            return content;
        }

        String getFileName() {
            return fileName;
        }

        String getContentType() {
            return contentType;
        }
    }
}
