/*
 * Receives the result of each Assessment request: a parsed body, or an error BaseResponse.
 */
package com.peltario.swaasaplatform;

import com.peltario.swaasaplatform.model.BaseResponse;

public interface RestCallback<T> {

     <T extends BaseResponse> void onSuccess(T baseResponse);

    void onFailure(BaseResponse baseResponse);
}
