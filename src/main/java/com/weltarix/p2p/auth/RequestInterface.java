package com.weltarix.p2p.auth;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The token server's request. The base URL is the engine's tokenServer (RecoLive.setAuthServer)
 * and must end with "/". key is the signature made by the engines' getKey over the other four
 * fields.
 */
public interface RequestInterface {

    @FormUrlEncoded
    @POST("p2p/getToken")
    Observable<GetTokenBean> getToken(@Field("phoneNo") String phoneNo,
                                      @Field("password") String password,
                                      @Field("equipmentno") String equipmentno,
                                      @Field("key") String key,
                                      @Field("vi") String vi);
}
