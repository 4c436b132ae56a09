/*
 * Login contract: send a request, or start from social data of type T.
 */
package com.bratetra.bratetra.activities;

public interface LoginActivity<T> {
    void sendRequest();

    void doStart(T socialData);
}
