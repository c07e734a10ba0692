/*
 * Keeps a local folder of LUT image files in line with a server list, downloading and extracting a
 * zip archive only when the local copy does not match. Calls run as a chain of callbacks: init
 * asks the server for the list, isLutCacheValid compares it with the files on disk and the stored
 * zip version, and on a mismatch downloadZip fetches the archive, writeZipToFile saves it on an IO
 * thread, and unzipLuts extracts it. Progress percentages go to the application's second integer
 * subject. MainActivity.shouldShowDownloadingLutsScreen gets true when writing starts and false
 * when extraction ends or writing fails. The zip URL and version saved in AppPreferences are what
 * later checks compare against.
 */
package com.rennera.luts;

import android.content.Context;

import com.annimon.stream.Stream;
import com.rennera.activities.MainActivity;
import com.rennera.activities.RenneraApplication;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.GetLutFilesResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import io.sentry.Sentry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single shared instance, created lazily by getInstance on its first call with no locking.
 */
public class LutFileManager {

    /**
     * Name of the extraction folder under the app's files directory; the cache check looks one
     * level deeper, inside a folder of the same name.
     */
    public static String lutFolder = "luts";
    private static LutFileManager instance;
    /**
     * Temporary archive name in the files directory; unzipLuts deletes it after extracting.
     */
    private static String zipName = "luts.zip";

    public static LutFileManager getInstance()
    {
        if(instance==null)
            instance = new LutFileManager();

        return instance;
    }

    /**
     * Only starts the asynchronous list request and returns at once; any download happens later in
     * network callbacks.
     */
    public void init(Context context)
    {
        requestLutList(context);
    }

    private void requestLutList(final Context context)
    {
        RequestManager requestManager = new RequestManager();

        requestManager.getLutFilesResponse(context).enqueue(new Callback<RetrofitBaseResponse<GetLutFilesResponse>>() {
            @Override
            public void onResponse(Call<RetrofitBaseResponse<GetLutFilesResponse>> call, Response<RetrofitBaseResponse<GetLutFilesResponse>> response) {

                // Every field used below must be present; if any is null, nothing is logged and
                // nothing is downloaded.
                if(response.isSuccessful() && response.body()!=null&& response.body().getData()!=null&& response.body().getData().getLutItems()!=null&& response.body().getData().getZipUrl()!=null&& response.body().getData().getZipVersion()!=null)
                {

                    if(isLutCacheValid(context, response.body().getData().getLutItems().size(),response.body().getData().getZipUrl(),response.body().getData().getZipVersion()))
                    {
                        Logger.getInstance().log("LUT_FILES","LUT Files exists");
                    }
                    else
                    {
                        downloadZip(context,response.body().getData().getZipUrl(),response.body().getData().getZipVersion());
                        Logger.getInstance().log("LUT_FILES","LUT Files not exist");
                    }
                }

            }

            @Override
            public void onFailure(Call<RetrofitBaseResponse<GetLutFilesResponse>> call, Throwable t) {
                Logger.getInstance().log("LUT_FILES","LUT Files Response Failed");
            }
        });
    }

    /**
     * Returns true only when the nested LUT folder exists, its ".jpg" count equals the server's
     * item count, and the server version equals the stored one. Example: with 12 server items, 12
     * jpgs on disk and a matching version the result is true; with 11 jpgs it is false, which
     * triggers a download.
     */
    private boolean isLutCacheValid(Context context, int serverLutCount, String zipUrl,String version)
    {
        // A one-element array lets the lambda below increment the count, since a plain local int
        // could not be changed inside it.
        final int[] lutFileCount = {0};

        File file = new File(context.getFilesDir()+ File.separator + lutFolder +File.separator+lutFolder);

        if(file.exists())
        {
            // Only direct children of the folder are counted, with no recursion into subfolders.
            Stream.of(file.listFiles()).forEach(FILE -> countJpgFile(lutFileCount,FILE));
        }


        Boolean lutValid = file.exists() && (lutFileCount[0] == serverLutCount) && (version.equals(AppPreferences.getInstance().getZipVersion(context)));

        // When no URL is stored yet, the server's URL and version are saved here. The second
        // version check then matches, so the result stays whatever the first comparison produced.
        if(AppPreferences.getInstance().getZipUrl(context)==null)
        {
            AppPreferences.getInstance().setZipUrl(context,zipUrl);
            AppPreferences.getInstance().setZipVersion(context,version);
        }

        if(!(version.equals(AppPreferences.getInstance().getZipVersion(context))))
        {
            lutValid = false;
        }

        return lutValid;
    }

    /**
     * Matches ".jpg" anywhere in the name and is case-sensitive, so "a.jpg.bak" counts and "a.JPG"
     * does not.
     */
    private static void countJpgFile(int[] count, File fileEntry)
    {
        if (fileEntry.getName().contains(".jpg")) {
            count[0]++;
        }

    }


    private void downloadZip(final Context context, final String zipUrl, final String zipVersion)
    {
        RequestManager requestManager = new RequestManager();

        requestManager.downloadLutFiles(context,zipUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful() && response.body()!=null)
                {
                    Logger.getInstance().log("LUT_FILES","server contacted and has file");


                    // Handing the body to an IO-scheduled Observable moves writing and extraction
                    // off the Retrofit callback thread. The observer's other callbacks are empty.
                    Observable.just(response.body())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<ResponseBody>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(ResponseBody responseBody) {
                                    writeZipToFile(context,responseBody,zipUrl,zipVersion);
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });



                }
                else
                {
                    Logger.getInstance().log("LUT_FILES","server contact failed");
                }
            }

            // A failed download sends no log entry and no screen signal.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

    }

    /**
     * Streams the body to the temporary zip in 4 KB chunks and publishes a percentage after each
     * chunk. It then extracts the archive before the streams are closed in finally.
     */
    private void writeZipToFile(Context context, ResponseBody body,String zipUrl,String zipVersion)
    {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] fileReader = new byte[4096];

            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0;

            File zipFile = new File(context.getFilesDir() + File.separator + zipName);

            inputStream = body.byteStream();

            // Signals true before any byte is written so the download screen can appear.
            MainActivity.shouldShowDownloadingLutsScreen.accept(true);

            outputStream = new FileOutputStream(zipFile);

            while (true) {
                int read = inputStream.read(fileReader);

                if (read == -1) {
                    break;
                }

                outputStream.write(fileReader, 0, read);

                // Progress is computed in double and then truncated. Example: 500,000 of 2,000,000
                // bytes gives 0.25 × 100 = 25.
                fileSizeDownloaded += read;

                // Progress is published only when the application context is RenneraApplication.
                if (context.getApplicationContext() instanceof RenneraApplication) {
                    ((RenneraApplication) context.getApplicationContext()).getSecondIntegerSubject().onNext((int) ((double) fileSizeDownloaded / fileSize * 100.0));
                }
            }

            outputStream.flush();

            unzipLuts(context,zipFile,zipUrl,zipVersion);

        } catch (IOException e) {
            Sentry.capture(e);
            MainActivity.shouldShowDownloadingLutsScreen.accept(false);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Sentry.capture(e);
            }

        }


    }


    /**
     * Extracts every entry under files/luts and overwrites existing files. Whether the loop
     * finishes or throws, the finally block deletes the archive, stores the given URL and version,
     * and signals false.
     */
    public void unzipLuts(Context context, File zipFile,String zipUrl,String Version) throws IOException
    {

        InputStream fis = new FileInputStream(zipFile);
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(fis));
        ZipEntry entry;

        final File destinationDir = new File(context.getFilesDir()+ File.separator + lutFolder);

        try {
            while((entry = zis.getNextEntry()) != null) {

                final File entryFile = new File(destinationDir, entry.getName());

                // Skip entries whose path would resolve outside the destination folder
                if (!entryFile.getCanonicalPath().startsWith(destinationDir.getCanonicalPath() + File.separator))
                    continue;

                File dir;
                // A directory entry needs itself created; a file entry needs its parent folder.
                if (entry.isDirectory()) {
                    dir = entryFile;
                } else {
                    dir = entryFile.getParentFile();
                }

                // A folder that cannot be created throws, ending extraction; the finally block
                // still runs.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException(
                            "Failed to ensure directory: " +
                                    dir.getAbsolutePath()
                    );
                if (entry.isDirectory())
                    continue;

                OutputStream out = new FileOutputStream(entryFile);
                final int BUFFER_SIZE = 8 * 1024; // 8kb

                try {
                    int len = 0;
                    final byte[] buffer = new byte[BUFFER_SIZE];

                    // zis.read returns -1 at the end of the current entry, not the archive, so
                    // each entry is copied separately.
                    while ((len = zis.read(buffer)) != -1) {
                        out.write(buffer,0,len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            if(zis!=null)
                zis.close();

            try
            {
                zipFile.delete();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Sentry.capture(ex);
            }

            // Stored in finally, so the URL and version are recorded even when extraction threw.
            AppPreferences.getInstance().setZipUrl(context,zipUrl);
            AppPreferences.getInstance().setZipVersion(context,Version);

            MainActivity.shouldShowDownloadingLutsScreen.accept(false);
        }
    }

}
