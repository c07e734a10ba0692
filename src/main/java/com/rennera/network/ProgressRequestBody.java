package com.rennera.network;

import android.os.Handler;
import android.os.Looper;

import okio.BufferedSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Streams a file as the request body and reports upload progress on the main thread. contentLength
 * must match the bytes writeTo emits.
 */
public class ProgressRequestBody extends RequestBody {
    private File mFile;
    private UploadCallbacks mListener;

    private String mPath;

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish(String imageId);
    }

    public ProgressRequestBody(final File file, final UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        // i want to upload only images
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;

        try {
            int read;
            Handler handler = new Handler(Looper.getMainLooper());
            // An empty file never enters the loop, so no progress or finish callback is posted and
            // the division in run is never reached.
            while ((read = in.read(buffer)) != -1) {

                uploaded += read;
                sink.write(buffer, 0, read);

                // update progress on UI thread
                // uploaded grows before the post, so each update counts bytes sent through this
                // chunk. A 4096-byte file posts 2048 and 4096 of 4096, shown as 50 and 100.
                handler.post(new ProgressUpdater(uploaded, fileLength, mFile.getName()));
            }
        } finally {
            in.close();
        }
    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        private String fileName;

        public ProgressUpdater(long uploaded, long total, String fileName) {
            mUploaded = uploaded;
            mTotal = total;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // Each update counts the chunk just sent, so values run up to 100.
            mListener.onProgressUpdate((int) (100 * mUploaded / mTotal));
            // onFinish fires once every byte of the file has been sent.
            if (mUploaded == mTotal) {
                mListener.onFinish(fileName);
            }
        }
    }
}
