/*
 * Declares the multipart upload call that Retrofit turns into an HTTP client for DocumentQuerier.
 */
package za.co.rallator.smartfica.network;

import annotations.ActivityListener;

import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedInput;

@ActivityListener
public interface RestResponseService {

    /**
     * Each argument becomes a named multipart part posted to /upload under the adapter's endpoint;
     * the call is synchronous and returns the converted reply body, which DocumentQuerier reads
     * through toString.
     */
    @Multipart
    @POST("/upload")
    @ActivityListener
    Object uploadDocument(@Part("udid") String uuid, @Part("tokenId") String tokenId,
                          @Part("document") TypedInput document, @Part("createId") String aid,
                          @Part("msisdn") String msisdn, @Part("documentType") String documentType,
                          @Part("requestId") String requestId, @Part("idNumber") String idNumber,
                          @Part("channelId") String channelId, @Part("latitude") String latitude,
                          @Part("longitude") String longitude, @Part("documentName") String docName,
                          @Part("lobSystemId") String lobSystemId);

}
