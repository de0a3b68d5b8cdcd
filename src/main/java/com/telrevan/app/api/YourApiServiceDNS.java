/*
 * Declares a form-encoded POST that inserts the given id into the dnsleak test path and sends the
 * ip as a form field.
 */
package com.telrevan.app.api;

import com.telrevan.app.model.DNSModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface YourApiServiceDNS {
    @FormUrlEncoded
    @POST("dnsleak/test/{idnumber}?json")
    Call<DNSModel> postDnsLeakTest(@Path("idnumber") String NumberID,
                                   @Field("ip") String ip);
}
