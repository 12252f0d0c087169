/*
 * Runs one multipart/form-data POST upload at a time in a retained, headless fragment, reporting
 * stages and results to a ScreenHost. Callers get the shared instance with getInstance, attach a
 * host with setListener, then call startUpload with the URL, text parts and binary parts.
 * FileUploadTask first checks connectivity on the main thread. It then sums the body length,
 * streams the body in fixed-length mode and parses a JSON reply into a Result. Progress stage
 * codes and the final message and success flag go back through the host, which the task captured
 * when it was created.
 */
package com.taldavo;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.taldavo.data.RequestHeaders;
import com.taldavo.data.ScreenHost;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadFragment extends FragmentBase {

    public static final String TAG = UploadFragment.class.getName();

    /**
     * Holds at most one running task; startUpload cancels any previous one before replacing it,
     * and cancelUpload clears it.
     */
    private UploadFragment.FileUploadTask mUploadTask;

    /**
     * Handed to each new task at construction, so the task keeps this value even if setListener or
     * onDetach changes the field later.
     */
    private ScreenHost mCallback;


    /**
     * One text part; uploadUrl skips entries whose name or content is null, in both its length
     * pass and its write pass.
     */
    public static class TextFieldEntry {

        final String fieldName;
        final String fieldContent;

        private TextFieldEntry(String name, String content) {
            this.fieldName = name;
            this.fieldContent = content;
        }

        public static TextFieldEntry create(String name, String content) {
            return new TextFieldEntry(name, content);
        }

    }

    /**
     * Binary part. fileName becomes both the part name and its filename; entries with null
     * fileName or data are skipped.
     */
    public static class DataFieldEntry {

        public final byte[] data;
        final String fileName;
        final String mimeType;

        public DataFieldEntry(byte[] data, String fileName, String mimeType) {
            this.data = data;
            this.fileName = fileName;
            this.mimeType = mimeType;
        }

    }

    /**
     * Looks the fragment up by TAG first, so repeated calls return the same retained instance; the
     * add is committed asynchronously, so a second call made before it runs can still see null and
     * create another.
     */
    public static UploadFragment getInstance(FragmentManager fm) {
        UploadFragment fragment = (UploadFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new UploadFragment();
            fragment.setArguments(new Bundle());
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragment, TAG);
            ft.commit();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // Cancels any running upload so that the task does not go on reporting to the host after
        // the fragment is gone.
        cancelUpload();
        super.onDestroy();
    }

    /**
     * cancel(true) may interrupt the worker thread, and AsyncTask then skips onPostExecute, so the
     * host gets no onUploadFinished for a cancelled upload.
     */
    public void cancelUpload() {
        if (mUploadTask != null) {
            mUploadTask.cancel(true);
            mUploadTask = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    /**
     * Must be called before startUpload, because the task takes the host at construction; calling
     * it afterwards does not reach the running task.
     */
    public void setListener(ScreenHost callback) {
        this.mCallback = callback;
    }

    public void startUpload(String urlString, List<TextFieldEntry> textFields, List<DataFieldEntry> dataFields) {
        cancelUpload();
        mUploadTask = new UploadFragment.FileUploadTask(textFields, dataFields, mCallback);
        mUploadTask.execute(urlString);
    }


    @SuppressWarnings("deprecation")
    private static class FileUploadTask extends AsyncTask<String, Long, FileUploadTask.Result> {

        /**
         * Either a message with a success flag or an exception; the exception form leaves
         * mIsSucceed false and mResultValue null.
         */
        class Result {
            String mResultValue;
            boolean mIsSucceed;
            Exception mException;

            Result(String resultValue, Boolean isSucceed) {
                mResultValue = resultValue;
                mIsSucceed = isSucceed;
            }

            Result(Exception exception) {
                mException = exception;
            }
        }

        private final ScreenHost mCallback;

        /**
         * Boundary separating the parts, built once per task from the current time; the
         * Content-Type header and every part header use this same value.
         */
        private final String boundary = "=====" + System.currentTimeMillis();
        private final String LINE_FEED = "\n";

        private List<UploadFragment.TextFieldEntry> textFieldEntries;
        private List<UploadFragment.DataFieldEntry> dataFieldEntries;

        FileUploadTask(List<UploadFragment.TextFieldEntry> textFieldEntries, List<UploadFragment.DataFieldEntry> dataFieldEntries, ScreenHost screen) {
            this.textFieldEntries = textFieldEntries;
            this.dataFieldEntries = dataFieldEntries;
            mCallback = screen;
        }

        /**
         * Writes the header, then copies the bytes in chunks of at most 1 MiB, publishing stage 2
         * with the running percentage after each chunk, and ends with one LINE_FEED. That
         * LINE_FEED is the +1 that uploadUrl counts for each file.
         */
        private void addFilePart(DataOutputStream out, String header, byte[] file) throws IOException {
            out.writeBytes(header);
            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;
            int maxBufferSize = 1024 * 1024;
            InputStream inputStream = new ByteArrayInputStream(file);
            // create a buffer of maximum size
            bytesAvailable = inputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];
            // read file and write it into form...
            long accumReadBytes = 0;
            bytesRead = inputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                accumReadBytes += bytesRead;
                out.write(buffer, 0, bufferSize);
                // For a 2.5 MiB file the chunks are 1, 1 and 0.5 MiB, so the published percentages
                // are 40, 80 and 100; an empty array reads 0 bytes and skips the loop, so there is
                // no division.
                long percentage = 100L * accumReadBytes / file.length;
                Log.d(TAG, "Upload Percentage: " + percentage);
                this.publishProgress(2L, percentage);
                bytesAvailable = inputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = inputStream.read(buffer, 0, bufferSize);
            }
            out.writeBytes(LINE_FEED);
        }

        /**
         * Part text is boundary line, disposition with the field name, a blank line, then the
         * value and a LINE_FEED; the caller encodes it as UTF-8.
         */
        private String addFormField(String name, String value) {
            return "--" + boundary + LINE_FEED
                    + "Content-Disposition:form-data;name=\"" + name + "\"" + LINE_FEED + LINE_FEED
                    + value + LINE_FEED;
        }

        /**
         * The identifier is used as both the part name and its filename, followed by the given
         * Content-Type and a blank line before the data.
         */
        private String getFilePartHeader(String identifier, String mimeType) {
            return "--" + boundary + LINE_FEED
                    + "Content-Disposition:form-data;name=\"" + identifier + "\";"
                    + "filename=\"" + identifier + "\"" + LINE_FEED
                    + "Content-Type:" + mimeType + LINE_FEED + LINE_FEED;
        }

        /**
         * Joins the reply lines without their line breaks; a null stream gives "", and a read
         * error also leaves the result as "", which the JSON parse in uploadUrl then rejects.
         */
        private String inputStreamToString(InputStream is) {
            String result = "";
            StringBuilder total = new StringBuilder();
            if (is == null) {
                return "";
            }
            try {
                // Wrap a BufferedReader around the InputStream
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                String line;
                // Read response until the end
                while ((line = rd.readLine()) != null) {
                    total.append(line);
                }
                result = total.toString();
                rd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Makes two passes over the same parts: the first pass only sums byte counts for
         * Content-Length and fixed-length streaming, and the second writes the real body. Both
         * passes must apply the same null filters and produce the same sizes, or the streamed byte
         * count will not match the declared length.
         */
        private String uploadUrl(URL url, List<UploadFragment.TextFieldEntry> textFields, List<UploadFragment.DataFieldEntry> dataFields) throws Exception {
            DataOutputStream outputStream = null;
            HttpURLConnection connection = null;
            OutputStream output = null;
            InputStream input = null;
            try {
                // Open a HTTP connection to the URL
                connection = (HttpURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setDoOutput(true); // Allow Outputs
                connection.setDoInput(true);  // Allow Inputs
                // Use a post method.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Cache-Control", "no-cache");
                // Add headers to the connection.
                Map<String, String> headers = RequestHeaders.getInstance().getHeaders();
                for (Map.Entry<String, String> prop : headers.entrySet()) {
                    connection.setRequestProperty(prop.getKey(), prop.getValue());
                }

                String result = "success";
                // Closing boundary; its length seeds the total, and it is written last, after
                // every part.
                String finale = "\n--" + boundary + "--\n";
                int mainLength = finale.length();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                outputStream = new DataOutputStream(baos);
                DataOutputStream buffStream;
                // compute the total body length for fixed-length streaming
                for (UploadFragment.TextFieldEntry fieldEntry : textFields) {
                    if (fieldEntry.fieldName != null && fieldEntry.fieldContent != null) {
                        String text = addFormField(fieldEntry.fieldName, fieldEntry.fieldContent);
                        buffStream = new DataOutputStream(new ByteArrayOutputStream());
                        byte[] txtBytes = text.getBytes(StandardCharsets.UTF_8);
                        buffStream.write(txtBytes);
                        outputStream.write(txtBytes);
                        mainLength = mainLength + buffStream.size();
                    }
                }
                for (UploadFragment.DataFieldEntry fileEntry : dataFields) {
                    if (fileEntry.fileName != null && fileEntry.data != null) {
                        String filePart = getFilePartHeader(fileEntry.fileName, fileEntry.mimeType);
                        outputStream.writeBytes(filePart);
                        // A file part adds its header length, its data length and 1 for the
                        // LINE_FEED that addFilePart writes after the data; a 3000-byte file adds
                        // its header length plus 3001.
                        mainLength = mainLength + filePart.length() + fileEntry.data.length + 1;
                    }
                }
                connection.setRequestProperty("Content-Length", String.valueOf(mainLength));
                connection.setRequestProperty("Content-Type", "multipart/form-data;charset=UTF-8;boundary=" + boundary);
                // Fixed-length mode streams the body without buffering it all, but it needs the
                // exact total computed above.
                connection.setFixedLengthStreamingMode(mainLength);
                connection.connect();
                // init upload progress
                this.publishProgress(0L);
                output = connection.getOutputStream();
                outputStream = new DataOutputStream(output);
                // init writing progress
                this.publishProgress(1L, 0L);
                for (UploadFragment.TextFieldEntry fieldEntry : textFields) {
                    if (fieldEntry.fieldName != null && fieldEntry.fieldContent != null) {
                        String text = addFormField(fieldEntry.fieldName, fieldEntry.fieldContent);
                        outputStream.write(text.getBytes(StandardCharsets.UTF_8));
                    }
                }
                for (UploadFragment.DataFieldEntry fileEntry : dataFields) {
                    if (fileEntry.fileName != null && fileEntry.data != null) {
                        String filePart = getFilePartHeader(fileEntry.fileName, fileEntry.mimeType);
                        addFilePart(outputStream, filePart, fileEntry.data);
                    }
                }
                outputStream.writeBytes(finale);
                // Responses from the server (code and message)
                int serverResponseCode = connection.getResponseCode();
                // Check server response code... If some error has occurred.
                if (serverResponseCode != HttpURLConnection.HTTP_OK)
                    throw new IOException(
                            "HTTP error code: " + serverResponseCode + "; message: " + connection.getResponseMessage()
                    );
                // Any status other than 200 has already thrown an IOException above, so this
                // stream is only read for a 200 reply.
                input = connection.getInputStream();
                if (input != null) {
                    String resultString = inputStreamToString(input);
                    JSONObject jsonObject = new JSONObject(resultString);
                    // error
                    if (jsonObject.has("error")) {
                        result = jsonObject.getString("error");
                        // success
                    } else if (jsonObject.has("success")) {
                        if (!jsonObject.getBoolean("success")) result = "error";
                    } else {
                        throw new Exception("Unknown result from: " + url.toString());
                    }
                    this.publishProgress(3L, 0L);
                } else {
                    // A null result makes doInBackground throw "No response received.", which
                    // becomes a failed message Result.
                    result = null;
                }
                return result;
            } finally {
                // The streams are closed before disconnect, and this block runs on success and on
                // every exception path.
                if (input != null) {
                    input.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (output != null) {
                    output.close();
                }
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the worker; without a connected Wi-Fi or mobile
            // network it shows a null message and cancels, and doInBackground then returns null at
            // once.
            if (mCallback != null) {
                NetworkInfo info = mCallback.getNetworkInfo();
                if (info == null || !info.isConnected() ||
                        (info.getType() != ConnectivityManager.TYPE_WIFI &&
                                info.getType() != ConnectivityManager.TYPE_MOBILE)) {
                    // If no connectivity, cancel task and update Callback with null data.
                    // Problem erkannt, senden wir null !
                    mCallback.showMessage(null);
                    this.cancel(true);
                }
            }
        }

        @Override
        protected UploadFragment.FileUploadTask.Result doInBackground(String... params) {
            // Only a single URL argument is accepted; any other count returns null, which
            // onPostExecute ignores.
            if (isCancelled() || params == null || params.length != 1) return null;
            String urlString = params[0];
            try {
                URL url = new URL(urlString);
                String result = uploadUrl(url, textFieldEntries, dataFieldEntries);
                if (result == null) throw new IOException("No response received.");
                // Only the exact reply "success" counts as succeeded; an error text from the
                // server is passed on as the message with false.
                return new UploadFragment.FileUploadTask.Result(result, result.equals("success"));
            } catch (IOException e) {
                e.printStackTrace();
                return new UploadFragment.FileUploadTask.Result(e.getMessage(), false);
            } catch (Exception exception) {
                return new UploadFragment.FileUploadTask.Result(exception);
            }
        }

        @Override
        protected void onPostExecute(UploadFragment.FileUploadTask.Result result) {
            // show finish message
            if (result != null && mCallback != null) {
                // اگر مشکلی وجود داشت، پیام ارور را نشان می‌دهیم
                if (result.mException != null) {
                    // An exception Result shows its message, while a normal Result shows its text,
                    // including the plain word "success" on success.
                    mCallback.showMessage(result.mException.getMessage());
                } // در غیر اینصورت مقدار برگشتی را نشان می‌دهیم
                else if (result.mResultValue != null) {
                    mCallback.showMessage(result.mResultValue);
                }
                // onUploadFinished receives mIsSucceed, which is false on every failure path.
                mCallback.onUploadFinished(result.mIsSucceed);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // Without a host the progress is dropped, as in onPostExecute.
            if (mCallback == null)
                return;
            // The first value is the stage code (0 to 3) and the second is its value, such as a
            // percentage for stage 2; a single value is sent with 0.
            if (values.length >= 2)
                mCallback.onUploadProgress((int) values[0].longValue(), (int) values[1].longValue());
            else if (values.length >= 1)
                mCallback.onUploadProgress((int) values[0].longValue(), 0);
        }

    }
}
