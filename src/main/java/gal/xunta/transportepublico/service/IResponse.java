/*
 * Receives CardService results or errors, which are delivered on the main thread.
 */
package gal.xunta.transportepublico.service;

import gal.xunta.transportepublico.model.ErrorResponse;

public interface IResponse {
    void onSuccess(Object object);

    void onFailed(ErrorResponse error);
}
