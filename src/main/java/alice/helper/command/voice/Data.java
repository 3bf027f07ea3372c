package alice.helper.command.voice;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;

/**
 * Loads two JSON documents (settings.json and data.json), caches them in app-private files and
 * hands both parsed objects to a CompleteCallback. The static flag is shared by every instance in
 * the process.
 */
public class Data {
    private Activity activity;
    /**
     * Starts true, so the first getData in a process always downloads. Only setData clears it for
     * good, after a download in which both documents arrived.
     */
    private static Boolean updateRequired = true;

    Data(Activity activity) {
        this.activity = activity;
    }

    /**
     * While an update is pending, the cached files are read but the callback is not called from
     * here. The download's onPostExecute reports instead, from the cache if the download failed.
     * Once updateRequired is false, the callback runs synchronously from the cache.
     */
    public void getData(final CompleteCallback completeCallback) {
        if (updateRequired) new DownloadJSON(completeCallback).execute();
        String sData = null;
        String sSettings = null;
        try {
            // Lines are joined without newlines. Any read failure, including a missing file,
            // leaves sData null and is otherwise ignored.
            FileInputStream fis = activity.openFileInput("data.json");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            sData = sb.toString();
        } catch (Exception e) {
        }

        try {
            FileInputStream fis = activity.openFileInput("settings.json");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            sSettings = sb.toString();
        } catch (Exception e) {
        }
        // Needs both cached files. If either is missing, no callback happens on this path.
        if (sSettings != null && sData != null && !updateRequired)
            completeCallback.onComplete(new Gson().fromJson(sSettings, mAdmob.class),
                    new Gson().fromJson(sData, mData.class), activity);
    }

    /**
     * Writes are best-effort. A failure on one file is ignored and does not stop the other write
     * or the flag change.
     */
    private void setData(String settings, String data) {
        FileOutputStream outputStream;
        try {
            outputStream = activity.openFileOutput("settings.json", Context.MODE_PRIVATE);
            outputStream.write(settings.getBytes());
            outputStream.close();
        } catch (Exception e) {
        }
        try {
            outputStream = activity.openFileOutput("data.json", Context.MODE_PRIVATE);
            outputStream.write(data.getBytes());
            outputStream.close();
        } catch (Exception e) {
        }
        updateRequired = false;
    }

    interface CompleteCallback {
        void onComplete(mAdmob mAdmob, mData mData, Context context);
    }

    class mAdmob {
        Boolean showwebinter;
        Map<String, String> adunitadmob;
        String policyurl;
        String devmail;
        int showwebtimer;
    }

    class mData {
        Map<String, Map<String, String>> data;
        Map<String, String> data8;
        Map<String, String> data9;
    }

    /**
     * Fetches both documents off the main thread. json[0] is the settings document and json[1] is
     * the data document; an entry stays null if its fetch fails.
     */
    private class DownloadJSON extends AsyncTask<Void, Void, Void> {
        private final CompleteCallback completeCallback;
        private final String[] json = new String[2];
        /**
         * One more than the prefetches this download has queued: the last count comes after the
         * loop, so a prefetch that completes at once cannot report before all are queued.
         */
        private int sizeData = 1;

        DownloadJSON(CompleteCallback completeCallback) {
            this.completeCallback = completeCallback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            BufferedReader bufferedReader = null;
            try {
                URL url = new URL(activity.getResources().getString(R.string.linkJsonAdmob));
                bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
                StringBuilder buffer = new StringBuilder();
                int read;
                char[] chars = new char[1024];
                // Copies whole 1024-char chunks, so line breaks in the response are kept.
                while ((read = bufferedReader.read(chars)) != -1)
                    buffer.append(chars, 0, read);
                json[0] = buffer.toString();
            } catch (Exception e) {
            } finally {
                try {
                    if (bufferedReader != null) bufferedReader.close();
                } catch (Exception e) {
                }
            }
            try {
                URL url = new URL(activity.getResources().getString(R.string.linkJsonData));
                bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
                StringBuilder buffer = new StringBuilder();
                int read;
                char[] chars = new char[1024];
                while ((read = bufferedReader.read(chars)) != -1)
                    buffer.append(chars, 0, read);
                json[1] = buffer.toString();
            } catch (Exception e) {
            } finally {
                try {
                    if (bufferedReader != null) bufferedReader.close();
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Nothing is cached unless both fetches succeeded; otherwise the cached files are
            // reported, and the next getData tries the download again.
            if (null != json[0] && null != json[1]) {
                setData(json[0], json[1]);
                final mData mData = new Gson().fromJson(json[1], mData.class);
                // Reports completion once every picture has been prefetched
                Callback callback = new Callback() {
                    // Counts finished prefetches, failed ones included; completion fires once, when
                    // i reaches sizeData.
                    int i = 0;

                    @Override
                    public void onSuccess() {
                        i++;
                        Log.i("TTZ2M", "onSuccess: i=" + i + "; sizeData=" + sizeData);
                        if (i >= sizeData)
                            completeCallback.onComplete(new Gson().fromJson(json[0], mAdmob.class),
                                    new Gson().fromJson(json[1], mData.class), activity);
                    }

                    @Override
                    public void onError(Exception e) {
                        onSuccess();
                    }
                };
                // Keys are expected as data1..dataN, with N equal to the map size. For example,
                // with 3 entries, data1, data2 and data3 are probed. Entries without picurl are
                // skipped and not counted.
                for (int i = 0; i < mData.data.size(); i++)
                    if (null != mData.data.get("data" + (i + 1))) {
                        if (null != mData.data.get("data" + (i + 1)).get("picurl")) {
                            sizeData++;
                            Picasso.get().load(mData.data.get("data" + (i + 1)).get("picurl")).fetch(callback);
                        }
                    }
                callback.onSuccess();
            } else {
                Boolean required = updateRequired;
                updateRequired = false;
                getData(completeCallback);
                updateRequired = required;
            }
        }
    }
}
