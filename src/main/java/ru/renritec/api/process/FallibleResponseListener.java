/*
 * Adds a failure callback that VolleyTransport invokes on network errors and timeouts.
 */
package ru.renritec.api.process;

public interface FallibleResponseListener extends ResponseListener {
    void onRequestFailure();
}
