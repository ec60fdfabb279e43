/*
 * Keeps a local JSON config file in the app's files directory in step with a remote copy, and
 * reports the resulting file path or an error through a Block callback. getPathByFileName drives
 * the flow. It seeds the file from assets when it is absent and parses it, then fetches a remote
 * info JSON through GetConfigInfo and compares the info's "current_version" with the local
 * "version". It then either returns the local path or calls DownloadNewConfig to replace the file.
 * The info JSON is cached in mConfigs, and DownloadNewConfig reads its download URL from that
 * cache, so it only works after GetConfigInfo has succeeded. All network and file work runs on the
 * calling thread.
 */
package com.torromex.clickercore.controller.core;

import android.content.Context;
import android.util.Log;

import com.torromex.clickercore.helpers.FileHelper;
import com.torromex.clickercore.helpers.StringHelper;
import com.torromex.clickercore.model.Block;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoader {
    static final String TAG = "ConfigLoader";
    private static final String SQBA_NOT_INIT_ERROR_MESS = "ConfigLoader is not initialized.";
    private static final String CONFIG_INFO_URL = "https://config-server.example/rc.json";
    static final String PREFS_NAME = "sqba_prefs";
    public static final String CONFIG_KEY = "configuration";
    private static final int NOTIFICATION_ID = 101;
    private static final int CONNECTION_TIMEOUT_MILLIS = 3000;
    private static final int READ_TIMEOUT_MILLIS = 3000;
    public static final int REPEAT_INTERVAL_NONE = 0;
    public static final int REPEAT_INTERVAL_DAY = 1;
    public static final int REPEAT_INTERVAL_WEEK = 2;

    /**
     * Remote info JSON, cached after the first successful fetch; it stays null after a failure, so
     * the next call retries the download. It holds "current_version" and, under each config key, a
     * download URL.
     */
    private JSONObject mConfigs;

    /**
     * Ends each call with exactly one callback: onFail with the first error met, or onSuccess with
     * an absolute path. configKey names the entry in the remote info whose value is the URL of the
     * new file. Versions are compared as strings, not ordered. For example, local "4" and remote
     * "3" still differ, so the file is downloaded and replaced.
     */
    void getPathByFileName(final String fileName, final String configKey, Block<String> callback) {
        Context context = ClickerCoreApplication.getContext();
        final File file = new File(context.getFilesDir(), fileName);
        JSONObject localConfig = null;
        boolean fileJustCreated;

        try {
            // True means the file was just copied from assets, which decides below whether a parse
            // failure is retried.
            fileJustCreated = CreateFileIfNotExist(fileName, file, context);
        } catch (IOException e) {
            callback.onFail(e);
            return;
        }

        boolean fileIsNotValid = false;

        try {
            localConfig = CreateJSONObjectFromFile(file);
        } catch (Exception ex) {
            ex.printStackTrace();
            // An existing file that fails to parse is deleted and the whole flow restarts, so the
            // retry copies a fresh one from assets. A freshly copied file that fails is not
            // retried, which keeps this from recursing without end.
            if (!fileJustCreated) {
                //Пробуем апдейтить, это проверяется ниже, если удалить файл
                file.delete();
                getPathByFileName(fileName, configKey, callback);
                return;
            }
            // localConfig stays null here, so reading its version below throws and the call ends
            // in onFail.
            fileIsNotValid = true;
        }

        JSONObject configInfo;

        try {
            // A network or JSON failure here fails the whole call, even when a valid local file
            // exists.
            configInfo = GetConfigInfo();
        } catch (Exception ex) {
            callback.onFail(ex);
            return;
        }

        String remoteConfigVersion;
        String localConfigVersion;

        try {
            //Проверка на наличие обновлений
            Log.i(TAG, "Try to get versions.");
            remoteConfigVersion = configInfo.getString("current_version");
            // getString throws when a key is missing, which lands in the catch below.
            localConfigVersion = localConfig.getString("version");
            Log.i(TAG, "Versions readed successfully.");
            Log.i(TAG, "remote version " + remoteConfigVersion);
            Log.i(TAG, "local version " + localConfigVersion);
        } catch (Exception exc) {
            Log.i(TAG, "Versions readed with exception.");
            exc.printStackTrace();

            if(fileIsNotValid){
                callback.onFail(exc);
            }else {
                callback.onFail(exc);
            }
            return;
        }

        if (localConfigVersion != null && remoteConfigVersion != null) {
            if (!localConfigVersion.equals(remoteConfigVersion)) {
                try {
                    // The returned path is the same as the local file's, because the download is
                    // renamed onto it.
                    callback.onSuccess(DownloadNewConfig(file, configKey).getAbsolutePath());
                } catch (Exception ex) {
                    if(fileIsNotValid){
                        callback.onFail(ex);
                    }else{
                        callback.onFail(ex);
                    }
                }
            } else {
                callback.onSuccess(file.getAbsolutePath());
            }
        }else{
            callback.onFail(new Exception("Local or Remote Config version is not recognized."));
        }
    }

    private boolean CreateFileIfNotExist(String fileName, File file, Context context) throws IOException{
        if (!file.exists()) {
            FileHelper.CopyFileFromAssets(fileName, file, context);
            return true;
        }else {
            return false;
        }
    }

    private static JSONObject CreateJSONObjectFromFile(File file) throws IOException, JSONException {
        try {
            JSONObject config = StringHelper.toJsonObject(file);
            return config;
        }catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Downloads the info JSON once per ConfigLoader instance; later calls return the cached object
     * without any network access. Connecting and reading each time out after 3000 ms.
     */
    private JSONObject GetConfigInfo() throws IOException, JSONException{
        if (mConfigs == null) {
            HttpURLConnection connection = null;
            BufferedReader br = null;
            try {
                Log.i(TAG, "Try download info.");
                URL url = new URL(CONFIG_INFO_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
                connection.setReadTimeout(READ_TIMEOUT_MILLIS);
                br = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                StringBuilder configsDataSB = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    configsDataSB.append(line);
                }

                // Set only after the whole body parses, so a malformed response leaves the cache
                // empty.
                mConfigs = new JSONObject(configsDataSB.toString());
                Log.i(TAG, "Info downloaded succesfull.");
                return mConfigs;
            } catch (Exception e) {
                Log.e(TAG, "Info downloaded with exception.", e);
                throw e;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }else {
            return mConfigs;
        }
    }

    /**
     * Streams the URL stored under confiKey in mConfigs into a temp file named "temp-" plus the
     * target's name, e.g. "temp-city.json". It then deletes the target and renames the temp over
     * it, so the target is removed only after the download finished without throwing.
     */
    private File DownloadNewConfig(File file, String confiKey) throws IOException, JSONException{
        InputStream is = null;
        OutputStream os = null;
        try {
            Log.i(TAG, "Try to update file.");
            String tempFilename = String.format("temp-%s", file.getName());
            File tempFile = new File(ClickerCoreApplication.getContext().getFilesDir(), tempFilename);

            // Clears a leftover temp file from an earlier attempt so the download starts from an
            // empty file.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            tempFile.createNewFile();
            String configUrl = mConfigs.getString(confiKey);
            URL url = new URL(configUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            is = connection.getInputStream();

            os = new FileOutputStream(tempFile);

            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int charsRead;
            // Copies in 1024-byte chunks; read returns -1 at the end of the stream.
            while ((charsRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, charsRead);
            }

            if (file.exists()) {
                file.delete();
            }

            tempFile.renameTo(file);
            Log.i(TAG, "Updating file successfull.");
            return file;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
