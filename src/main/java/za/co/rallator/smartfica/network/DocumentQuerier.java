/*
 * Uploads one stored document image to the document web service and turns the JSON reply into an
 * UploadAgentDocumentResponse. returnQuerier must run first, since it sets the static context and
 * key store the single instance uses. An upload reads the bytes through GeneralData, writes them
 * to a temporary file, posts it with the document's details and then deletes the file.
 */
package za.co.rallator.smartfica.network;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import annotations.ActivityListener;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;
import retrofit.mime.TypedFile;

import za.co.rallator.smartfica.db.GeneralData;
import za.co.rallator.smartfica.dto.DocumentDetail;
import za.co.rallator.smartfica.dto.UploadAgentDocumentResponse;
import za.co.rallator.smartfica.ssl.MyOkHttpClient;

@ActivityListener
public class DocumentQuerier extends Querier {


    private static DocumentQuerier querier;

    private static KeyStore keyStore;

    private static Context mContext;

    private GeneralData generalData;

    /**
     * Built from baseWebserviceLocation, which Querier's field initializer sets before this
     * initializer runs; the service's /upload path is appended to it.
     */
    private String END_POINT = baseWebserviceLocation + "/SmartMobiRestService/vodacom/document";

    private DocumentQuerier() {
    }

    /**
     * Each call replaces the static context and key store even when the instance exists, so later
     * uploads use the latest caller's values.
     */
    public synchronized static DocumentQuerier returnQuerier(Context mContext, KeyStore keyStore) {
        DocumentQuerier.mContext = mContext;
        DocumentQuerier.keyStore = keyStore;
        if (querier == null) {
            querier = new DocumentQuerier();
        }
        return querier;
    }

    private File createFileForUploading(){
        File file;
        String destinationPath = null;
        String filename = "smartricadocs" + System.currentTimeMillis() + ".jpg";
        try {

            // From API level 29 the file goes in the app cache directory, and older versions use a
            // FICA/images folder on external storage. Only the path is built here.
            if(Build.VERSION.SDK_INT >= 29) {
                File cacheDir = mContext.getCacheDir();
                file = new File(cacheDir, filename);
            }else{
                destinationPath = Environment.getExternalStorageDirectory().toString()
                        + "/FICA/images/"+filename;
                file = new File(destinationPath);
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    public UploadAgentDocumentResponse uploadAgentDocuments(DocumentDetail documentDetail) {
        UploadAgentDocumentResponse uploadAgentDocumentResponse = new UploadAgentDocumentResponse();
        generalData = new GeneralData(mContext);
        File file = createFileForUploading();
        String filename = file.getName();
        try {
            MyOkHttpClient okHttpClient = new MyOkHttpClient(mContext, keyStore);
            ObjectMapper mapper = new ObjectMapper();
            JacksonConverter converter = new JacksonConverter(mapper);
            RestAdapter restAdapter = new RestAdapter.Builder().setClient(okHttpClient.getTrustedClient()).setEndpoint(END_POINT).setLogLevel(RestAdapter.LogLevel.BASIC).setConverter(converter).build();
            RestResponseService restResponseService = restAdapter.create(RestResponseService.class);

            long ref = documentDetail.getDocumentDbRef();
            // The image bytes are kept in the local database under documentDbRef and are copied to
            // the file because the document part is sent from a file.
            byte[] bytes = generalData.getByteArrayFromReference(ref);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bytes);
            } finally {
                fos.close();
            }
            TypedFile typedImage = new TypedFile("multipart/form-data", file);
            try {
                // The int document type and channel id become strings for their parts, and the
                // temporary file's name is sent as documentName.
                Object response = restResponseService.uploadDocument(documentDetail.getUuid(),
                        documentDetail.getTokenId(), typedImage, documentDetail.getAgentId(),
                        documentDetail.getCreatingMsisdn(),
                        Integer.valueOf(documentDetail.getDocumentType()).toString(),
                        documentDetail.getRequestId(), documentDetail.getAgentIdNumber(),
                        Integer.valueOf(documentDetail.getChannelId()).toString(),
                        documentDetail.getLatitude(),
                        documentDetail.getLongitude(), filename, documentDetail.getLobSystemId());

                Log.d("object", response.toString());

                // The reply must hold UploadDocumentResponse with requestId and a nested response
                // holding code and message; a missing key throws and is only logged.
                JSONObject jsonObject = new JSONObject(response.toString())
                        .getJSONObject("UploadDocumentResponse");
                JSONObject jsonObject1 = jsonObject.getJSONObject("response");

                uploadAgentDocumentResponse.setRequestId(jsonObject.getString("requestId"));
                uploadAgentDocumentResponse.getResponse().setCode(jsonObject1.getString("code"));
                uploadAgentDocumentResponse.getResponse().setMessage(jsonObject1.getString("message"));

            } catch (Exception ee) {
                Log.d("Upload Exception", ee.getMessage());
            }
            // Reached after the inner catch as well, so the temporary file is removed whether or
            // not the call succeeded.
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            // Failures building the client or writing the file land here and still remove the
            // file; the returned response then keeps its unset fields.
            Log.d("Rest Service error:", String.valueOf(e.getMessage()));
            if (file.exists())
                file.delete();
        }
        return uploadAgentDocumentResponse;
    }
}
