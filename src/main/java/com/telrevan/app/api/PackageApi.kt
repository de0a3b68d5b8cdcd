/*
 * Declares a GET for the package list, returned as Packages.
 */
package com.telrevan.app.api

import com.telrevan.app.model.packageapi.Packages

import retrofit2.Call
import retrofit2.http.GET

interface PackageApi {

    @GET("/v1/packages")
    fun getPackages(): Call<Packages>

}
