package com.fennenor.app.manager;

import android.util.Log;

import androidx.annotation.NonNull;

import com.fennenor.app.SeiMaisApplication;
import com.fennenor.app.api.services.FileDownloadService;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.util.FileUtil;
import com.fennenor.app.util.Optional;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class responsible to download and unzip files
 */
public class FileDownloadManager {

    private final FileDownloadService mFileDownloadService;
    private final AppPreferences mAppPreferences;

    public FileDownloadManager(AppPreferences appPreferences, FileDownloadService fileDownloadService) {
        mFileDownloadService = fileDownloadService;
        mAppPreferences = appPreferences;
    }


    /**
     * Download synchronously a file
     *
     * @param downloadPath the folder where to save the file
     * @param url          the url where to download file
     * @param cache        if set, use the etag cache
     * @return the downloaded file
     * @throws IOException
     */
    public File downloadSync(@NonNull String downloadPath, final String url, final boolean cache) throws IOException {
        // Passes a listener that ignores progress.
        return downloadSync(downloadPath, url, cache, new FileUtil.ProgressUpdate() {
            @Override
            public void progress(long pct) {

            }
        });
    }

    /**
     * Download synchronously a file
     *
     * @param downloadPath   the folder where to save the file
     * @param url            the url of the file do download
     * @param cache          if set, use the etag cache
     * @param progressUpdate Callback to get progress updates
     * @return the downloaded file
     * @throws IOException
     */
    public File downloadSync(@NonNull String downloadPath, String url, final boolean cache,
                             FileUtil.ProgressUpdate progressUpdate) throws IOException {

        Optional<String> etag;

        if (cache) {
            // ETags are stored per URL under "etag_" plus the URL. Without cache, no stored ETag
            // is read.
            etag = mAppPreferences.getModuleInstanceStringPreference("etag_" + url);
        } else {
            etag = new Optional<>(null);
        }

        // With a stored ETag, a service that sends it is used, so the server can answer 304 Not
        // Modified.
        FileDownloadService downloadService;
        if (etag.isEmpty()) {
            downloadService = mFileDownloadService;
        } else {
            //service that sends the stored etag
            downloadService = SeiMaisApplication.getFileDownloadService(etag.get());
        }

        Call<ResponseBody> call = downloadService.downloadFileWithDynamicUrlSync(url);
        Response<ResponseBody> response = call.execute();


        // 304 means the local copy, named by the last URL segment, is still current.
        if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            Log.d(FileDownloadManager.class.getSimpleName(), "File cached: " + url);
            //let try to see if we have a cached file
            File file = new File(downloadPath + File.separator + getFilenameFromUrl(url));
            if (file.exists()) {
                return file;
            } else if (cache) {
                //in case we have a cache error
                mAppPreferences.removeModuleInstancePreference("etag_" + url);
                // The stored tag is dropped and the download retried once without cache. That call
                // sends no ETag, so it cannot come back here with cache set.
                return downloadSync(downloadPath, url, false, progressUpdate);
            }
        }

        // A 304 with no local file and cache off is not a success, so it ends in the IOException
        // below.
        if (response.isSuccessful() && response.body() != null) {

            // The size is set before copying so the listener can relate progress to the total.
            progressUpdate.setSize(response.body().contentLength());

            File file = FileUtil.copy(response.body().byteStream(), downloadPath + File.separator + getFilenameFromUrl(url), progressUpdate);
            if (file == null) {
                throw new IOException();
            }

            if (cache) {
                Optional<String> actualEtag = new Optional<>(response.headers().get("etag"));
                Log.d("ETAG", actualEtag.isEmpty() ? "etag not set. Cache disabled" : actualEtag.get());
                if (!actualEtag.isEmpty()) {
                    // The weak-validator prefix is stripped, so W/"x1" is stored as "x1" in
                    // quotes.
                    if (actualEtag.get().startsWith("W/")) {
                        actualEtag = new Optional<>(actualEtag.get().substring(2));
                    }
                    // The tag is saved only after the file was written, so a stored tag always has
                    // a copied file behind it.
                    mAppPreferences.setModuleInstanceStringPreference("etag_" + url, actualEtag.get());
                }
            }

            return file;
        }

        Log.d(FileDownloadManager.class.getSimpleName(), "Failed downloading file: " + url);
        throw new IOException();
    }

    /**
     * Download synchronously a package
     *
     * @param downloadPath   the folder where to save the file
     * @param url            the url of the file do download
     * @param progressUpdate Callback to get progress updates
     * @return true if succeeded
     * @throws IOException
     */
    public boolean downloadAndUnzipSync(@NonNull String downloadPath, final String url,
                                        FileUtil.ProgressUpdate progressUpdate) throws IOException {
        // Packages never use the ETag cache. The archive is deleted after unzipping. Download
        // failures surface as IOException; the result tells whether the unzip succeeded.
        File file = downloadSync(downloadPath, url, false, progressUpdate);
        boolean unzipped = FileUtil.unzip(file);
        FileUtil.unlink(new Optional<>(file));
        return unzipped;
    }

    /**
     * Download and unzip packages
     *
     * @param downloadPath the file where to save the files
     * @param url the url of the image
     * @param listener listener to get events updates
     */
    public void downloadAndUnzip(@NonNull final String downloadPath, @NonNull final String url,
                                 @NonNull final DownloadAndUnzipListener listener) {
        // The request runs asynchronously. The body stream is then read on the IO scheduler, and
        // the listener is called on the main thread.
        Call<ResponseBody> call = mFileDownloadService.downloadFileWithDynamicUrlSync(url);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (!response.isSuccessful() || response.body() == null) {
                    listener.onDownloadedFail();
                } else {
                    final long contentSize = response.body().contentLength();

                    Observable<Optional<File>> task = Observable.fromCallable(() -> {
                        File result = FileUtil.copy(response.body().byteStream(), downloadPath + File.separator + getFilenameFromUrl(url),
                                new FileUtil.ProgressUpdate() {
                                    @Override
                                    public void progress(long pct) {
                                        // The value passed as pct is scaled by contentSize: 512
                                        // with contentSize 2048 gives 25. An unknown size (-1)
                                        // reports no progress.
                                        if (contentSize > 0)
                                            listener.onProgressUpdate((int) (pct * 100 / contentSize));
                                    }
                                });
                        return new Optional<>(result);
                    });

                    task
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                if (result.isEmpty()) {
                                    listener.onDownloadedFail();
                                } else {
                                    listener.onDownloadFinished(result.get());
                                }
                            });
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onDownloadedFail();
            }
        });
    }

    /**
     * @param url url to download
     * @return filename associated to url
     */
    final String getFilenameFromUrl(@NonNull String url) {
        // Everything after the last '/' is used. For example, ".../img/logo.png" gives "logo.png".
        // A URL without '/' is used whole, and any query string is kept.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public interface FileDownloadListener {
        void onProgressUpdate(int progress);

        void onBeforeUnzip();

        void onDownloadedAndUnzipped();

        void onDownloadedFail();
    }

    /**
     * onDownloadFinished is final so the order stays fixed: onBeforeUnzip, then unzip on the IO
     * scheduler, then the outcome on the main thread.
     */
    public static abstract class DownloadAndUnzipListener implements FileDownloadListener {
        final void onDownloadFinished(@NonNull File file) {
            onBeforeUnzip();

            Observable<Optional<File>> task = Observable.fromCallable(() -> {
                File result = FileUtil.unzip(file) ? file : null;
                return new Optional<File>(result);
            });

            task
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The archive is deleted on both paths. On failure the callback runs
                        // first; on success the file is deleted first.
                        if (result.isEmpty()) {
                            onDownloadedFail();
                            file.delete();
                        } else {
                            file.delete();
                            onDownloadedAndUnzipped();
                        }
                    });
        }
    }
}
