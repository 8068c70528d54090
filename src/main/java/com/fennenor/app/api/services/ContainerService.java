package com.fennenor.app.api.services;

import com.fennenor.app.api.response.AvailableContainersResponse;
import com.fennenor.app.api.response.PackagesResponse;
import com.fennenor.app.rest.dto.ContainerFeaturesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ContainerService {

    @GET("api/container/features")
    Call<ContainerFeaturesResponse> getContainerFeatures();

    /**
     * Latest web package URL of each module. Callers pass "1" as mobile.
     */
    @GET("api/container/packages")
    Call<PackagesResponse> getPackages(@Query("mobile") String mobile);

    /**
     * Containers the email belongs to, limited to those with the comma-separated features.
     */
    @GET("api/containers")
    Call<AvailableContainersResponse> getAvailableContainers(@Query("email") String email,
                                                             @Query("features") String features,
                                                             @Query("mobile") String mobile);
}
