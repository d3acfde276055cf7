/*
 * Runs assorted server calls selected by apiParams.task: localized tutorial and agreement-policy
 * documents, and listing, deleting and uploading images. doInBackground locks the context, returns
 * early if the task was cancelled, and dispatches on the task code. Each operation clears the
 * inherited obj field and finishes with either the parsed model or an ErrorData carrying its own
 * code. Image listing also saves its result as JSON in CommonPrefs, with one slot per image type.
 * Uploads send a multipart POST whose image is read from a file in the app's files directory, and
 * parse the reply into CommonImageData.
 */
package jp.co.fenrator.smartplate.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Random;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.AgreementPolicyData;
import jp.co.fenrator.smartplate.base.model.CommonImageData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.TutorialData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.MAAMLog;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiEtc extends BaseApi {

    private String TAG = getClass().toString();

    /**
     * Supplies the context, request code, task code and, for image calls, etcParamObj. The
     * constructor dereferences it, so it cannot be null.
     */
    public ApiParams apiParams;

    public ApiEtc(ApiCallback callbackFragment, ApiParams apiParams) {
        super(apiParams.context, callbackFragment, apiParams.requestCode);
        this.apiParams = apiParams;
    }

    @Override
    protected String[] doInBackground(String... params) {
        synchronized(this.context) {

            // The check runs after the lock is taken, so a task cancelled while waiting behind
            // another request returns without contacting the server.
            if(isCancelled()) {
                return null;
            }
            // Codes other than the six listed leave obj untouched.
            switch (this.apiParams.task) {
                case 792:
                    getTutorial();
                    break;
                case 791:
                    checkAgreementPolicy();
                    break;
                case 795:
                    uploadImage();
                    break;
                case 796:
                    editImage();
                    break;
                case 797:
                    getImage();
                    break;
                case 798:
                    deleteImage();
                    break;
            }

            return null;
        }
    }

    private void editImage(){

    }

    private void deleteImage() {
        obj = null;
        try {
            String url = Constants.getURL(this.apiParams.task);
            url += getCommonParamsNormal();
            // Deletion identifies the image by type, tag and delFileName; failures report 20798.
            url += createGetParams("i_type", this.apiParams.etcParamObj.iType, false);
            url += createGetParams("tag", this.apiParams.etcParamObj.tag, false);
            url += createGetParams("file_name", this.apiParams.etcParamObj.delFileName, false);

            CommonImageData data = new CommonImageData();
            obj = getJsonDataGet(url, data);

        } catch (Exception e) {
            obj = new ErrorData(20798, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    private void getImage() {
        obj = null;
        try {
            String url = Constants.getURL(this.apiParams.task);
            url += getCommonParamsNormal();
            url += createGetParams("i_type", this.apiParams.etcParamObj.iType, false);
            url += createGetParams("tag", this.apiParams.etcParamObj.tag, false);

            CommonImageData data = new CommonImageData();
            // The reply is parsed the same way for every image type; only the caching below
            // depends on iType.
            obj = getJsonDataGet(url, data);

            // Re-serializes the parsed object with a default Gson and caches it by type: 3 as tile
            // icons, 2 as content images and 1 as plate images. Type 5 and any other value are not
            // cached, and a null result skips caching entirely.
            Gson gson = new Gson();
            if (obj != null) {
                if ("3".equals(apiParams.etcParamObj.iType)) {
                    CommonPrefs.setTileIconsJson(gson.toJson(obj));
                } else if ("2".equals(apiParams.etcParamObj.iType)) {
                    CommonPrefs.setContentImagesJson(gson.toJson(obj));
                } else if ("1".equals(apiParams.etcParamObj.iType)) {
                    CommonPrefs.setPlateImagesJson(gson.toJson(obj));
                } else if ("5".equals(apiParams.etcParamObj.iType)) {
                }
            }
        } catch (Exception e) {
            obj = new ErrorData(20797, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    private void uploadImage() {
        obj = null;
        try {
            String url = Constants.getURL(this.apiParams.task);

            // iType picks the upload script: 3 for tile, 2 for content, 1 for plate and 5 for
            // place. Any other value appends no script path, so the request goes to the base URL
            // plus the common parameters.
            if ("3".equals(apiParams.etcParamObj.iType)) {
                url += "api/common/upload_tile_image.php";
            } else if ("2".equals(apiParams.etcParamObj.iType)) {
                url += "api/common/upload_content_image.php";
            } else if ("1".equals(apiParams.etcParamObj.iType)) {
                url += "api/common/upload_plate_image.php";
            } else if ("5".equals(apiParams.etcParamObj.iType)) {
                url += "api/common/upload_place_image.php";
            }

            url += getCommonParamsNormal();

            // Only tile uploads send add_common, and only place uploads send tag and comment.
            if ("3".equals(apiParams.etcParamObj.iType)) {
                url += createGetParams("add_common", this.apiParams.etcParamObj.addCommon, false);
            }
            if ("5".equals(apiParams.etcParamObj.iType)) {
                url += createGetParams("tag", this.apiParams.etcParamObj.tag, false);
                url += createGetParams("comment", this.apiParams.etcParamObj.comment, true);
            }

            MAAMLog.print(SmartPlateApp.DEBUG_MODE, url);

            String attachmentName = "filedata";

            OkHttpClient client = new OkHttpClient();

            // The image must already be saved under this name in the app's files directory,
            // with apiParams.etcParamObj.extension as its suffix.
            String path = context.getFilesDir() + "/fjkhadiofjiwjeoifajoidcjoidifjaiodfjiajoifjadsckpweoti9409-2494nakfa." + apiParams.etcParamObj.extension;

            final File file = new File(path);
            // The form carries fixed descriptor fields plus the file itself. Both mineType and the
            // file part's media type are image/ followed by etcParamObj.extension.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("fileUploadType", "1")
                    .addFormDataPart("mineType", "image/"  + apiParams.etcParamObj.extension)
                    .addFormDataPart("ext", (file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."))))
                    .addFormDataPart("fileTypeName", "img")
                    .addFormDataPart(attachmentName, file.getName(),
                            RequestBody.create(MediaType.parse("image/" + apiParams.etcParamObj.extension), file))
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            // execute() blocks this background thread until the reply arrives or an exception
            // sends control to the catch below.
            Response response = client.newCall(request).execute();

            // isSuccessful covers any 2xx status; the body is read fully as a string before
            // parsing.
            if(response.isSuccessful()) {
                String object = (response.body().string());

                // Listing the modifiers replaces Gson's default exclusion of transient and static
                // fields, so final fields are skipped as well.
                Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT,
                        Modifier.STATIC).create();

                obj = gson.fromJson(object, CommonImageData.class);

            } else {
                // On a non-2xx status the response is closed and obj stays null, which callers
                // receive as neither data nor an ErrorData.
                response.close();
            }

        } catch (Exception e) {
            // Every upload variant reports failure as 20795, so the code alone does not tell which
            // step failed.
            obj = new ErrorData(20795, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    private void uploadImage1() {
        obj = null;
        try {
            String url = Constants.getURL(this.apiParams.task);

            // This variant maps only types 3, 2 and 1 to upload scripts; type 5 gets no script
            // path.
            if ("3".equals(apiParams.etcParamObj.iType)) {
                url += "api/common/upload_tile_image.php";
            } else if ("2".equals(apiParams.etcParamObj.iType)) {
                url += "api/common/upload_content_image.php";
            } else if ("1".equals(apiParams.etcParamObj.iType)) {
                url += "api/common/upload_plate_image.php";
            }
            url += getCommonParamsNormal();

            // The boundary is the hexadecimal form of a new Random object's hash code, so it
            // generally changes from call to call.
            String boundary = String.format("%x", new Random().hashCode());
            String name = "";
            byte[] body = name.getBytes("UTF-8");

            HttpURLConnection conn = (HttpURLConnection)(new URL(url).openConnection());
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // A chunk length of 0 tells HttpURLConnection to use its default chunk size and stream
            // the body instead of buffering it.
            conn.setChunkedStreamingMode(0);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", String.format("image/jpeg; boundary=%s", boundary));
            conn.setRequestProperty("Content-Length", String.valueOf(body.length));

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // Writes three text parts, keyName1 to keyName3 with fixed values, then a closing
            // delimiter; the raw image bytes are written after it.
            out.writeBytes(
                    String.format("%s%s%s", "--", boundary, "\r\n")+
                    String.format("Content-Disposition: form-data; name=\"keyName1\"%s", "\r\n") +
                    "\r\n" +
                    "value1" + "\r\n" +
                    String.format("%s%s%s", "--", boundary, "\r\n")+
                    String.format("Content-Disposition: form-data; name=\"keyName2\"%s", "\r\n") +
                    "\r\n" +
                    "value2" + "\r\n" +
                    String.format("%s%s%s", "--", boundary, "\r\n")+
                    String.format("Content-Disposition: form-data; name=\"keyName3\"%s", "\r\n") +
                    "\r\n" +
                    "value3" + "\r\n" +
                    String.format("%s%s%s%s", "--", boundary, "--", "\r\n")
            );
            out.writeBytes("\r\n");
            // Copies etcParamObj.image one byte per call. image must be non-null, or the loop
            // throws and the catch reports 20795.
            for(int i = 0; i < apiParams.etcParamObj.image.length; i++) {
                out.writeByte(apiParams.etcParamObj.image[i]);
            }
            out.writeBytes("\r\n");

            out.writeBytes("--" + boundary + "--\r\n");

            conn.connect();
            // Only HTTP 200 leads to parsing into CommonImageData; any other status leaves obj
            // null.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while((line = reader.readLine()) != null) {
                }
                reader.close();

                InputStreamReader isr = new InputStreamReader(in);
                JsonReader jsonReader = new JsonReader(isr);

                Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT,
                        Modifier.STATIC).create();
                obj = gson.fromJson(jsonReader, CommonImageData.class);

                in.close();
            }
            conn.disconnect();

        } catch (Exception e) {
            obj = new ErrorData(20795, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    private void uploadImage4() {
        obj = null;
        try {
            String url = Constants.getURL(this.apiParams.task);

            if ("3".equals(apiParams.etcParamObj.iType)) {
                url += "api/common/upload_tile_image.php";
            } else if ("2".equals(apiParams.etcParamObj.iType)) {
                url += "api/common/upload_content_image.php";
            } else if ("1".equals(apiParams.etcParamObj.iType)) {
                url += "api/common/upload_plate_image.php";
            }
            url += getCommonParamsNormal();

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            // The fixed boundary ***** must match the delimiter lines written below, including the
            // closing one with trailing dashes.
            conn.setRequestProperty("Content-Type","multipart/form-data;boundary=*****");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Mime", "UTF-8");
            conn.setUseCaches(false);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            // The first part, named filename, carries data. plus the extension as its value, for
            // example data.jpg.
            out.writeBytes("--*****" + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"filename\";" + "\r\n");
            out.writeBytes("\r\n");

            out.writeBytes("data." + apiParams.etcParamObj.extension);
            out.writeBytes("\r\n");
            out.writeBytes("Content-Type: image/jpeg" + "; charset=" + "UTF-8" + "\r\n");
            out.writeBytes("\r\n");

            out.writeBytes("--" + "*****"+ "\r\n");
            // The second part holds the raw image under upload_file, named upfile with the same
            // extension.
            out.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"upfile." + apiParams.etcParamObj.extension + "\"\r\n");
            out.writeBytes("\r\n");
            for(int i = 0; i < apiParams.etcParamObj.image.length; i++) {
                out.writeByte(apiParams.etcParamObj.image[i]);
            }

            out.writeBytes("\r\n");
            out.writeBytes("--" + "*****" + "--" + "\r\n");

            conn.connect();
            // As in uploadImage1, only a 200 status is parsed, and the catch maps any exception to
            // 20795.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while((line = reader.readLine()) != null) {
                }
                reader.close();

                InputStreamReader isr = new InputStreamReader(in);
                JsonReader jsonReader = new JsonReader(isr);

                Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT,
                        Modifier.STATIC).create();
                obj = gson.fromJson(jsonReader, CommonImageData.class);

                in.close();
            }
            conn.disconnect();

        } catch (Exception e) {
            obj = new ErrorData(20795, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    private void checkAgreementPolicy() {
        obj = null;
        try {
            String url = Constants.getURL(this.apiParams.task);
            // Locale.JAPAN is ja_JP, so only that exact default locale picks ja/. Plain ja, or ja
            // with another country, falls back to en/. For example, a default of ja_JP yields the
            // base URL plus ja/documents.json.
            if (Locale.JAPAN.equals(Locale.getDefault())) {
                url += "ja/";
            } else {
                url += "en/";
            }
            url += "documents.json";

            AgreementPolicyData agreementData = new AgreementPolicyData();
            obj = getJsonDataGet(url, agreementData);

        } catch (Exception e) {
            obj = new ErrorData(20700, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }

    private void getTutorial() {
        obj = null;
        try {
            String url = Constants.getURL(this.apiParams.task);
            // Uses the same locale rule as the policy document; the file is tutorial_new.json and
            // failures report 20800.
            if (Locale.JAPAN.equals(Locale.getDefault())) {
                url += "ja/";
            } else {
                url += "en/";
            }
            url += "tutorial_new.json";

            TutorialData data = new TutorialData();
            obj = getJsonDataGet(url, data);
        } catch (Exception e) {
            obj = new ErrorData(20800, TAG, context.getString(R.string.error_get_data));
            MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
        }
    }
}
