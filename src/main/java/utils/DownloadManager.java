package utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a url into a file with OkHttp. The call is asynchronous and every callback runs on
 * OkHttp's thread, so callers hand the results to their own Handlers.
 */
public class DownloadManager {

    public static DownloadManager instance;

    public OkHttpClient client = new OkHttpClient();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Saves url as dir/fileName, creating dir. Reports onDownloading(percent) while copying, then
     * onDownloadSuccess(file), or onDownloadFailed on an IOException or a non-2xx answer. A
     * missing or malformed url fails at once, on the caller's thread.
     */
    public void download(String url, final String dir, final String fileName, final DownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            listener.onDownloadFailed(e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed(new IOException("HTTP " + response.code()));
                    return;
                }
                File dirFile = new File(dir);
                dirFile.mkdirs();
                File file = new File(dirFile, fileName);
                try (ResponseBody body = response.body();
                     InputStream in = body.byteStream();
                     FileOutputStream out = new FileOutputStream(file)) {
                    long total = body.contentLength();
                    long sum = 0;
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        sum += len;
                        // An unknown length (-1) reports 0 until the end.
                        listener.onDownloading(total > 0 ? (int) (sum * 100 / total) : 0);
                    }
                } catch (IOException e) {
                    listener.onDownloadFailed(e);
                    return;
                }
                listener.onDownloadSuccess(file);
            }
        });
    }

    public interface DownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
