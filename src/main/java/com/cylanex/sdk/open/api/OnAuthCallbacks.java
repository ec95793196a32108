/*
 * Receives the login outcome: an AuthResult on success or a failure message.
 */
package com.cylanex.sdk.open.api;

import com.cylanex.sdk.open.data.AuthResult;

public interface OnAuthCallbacks {
    void onAuthSuccess(AuthResult authResult);

    void onAuthFailure(String msg);

    void onDeclinePrivacyAgreement();
}
