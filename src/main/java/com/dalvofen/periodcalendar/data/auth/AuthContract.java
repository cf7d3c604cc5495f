/*
 * Declares the login-mode and user-type enums and the callback interfaces through which auth
 * operations report their results, each pairing a success path with a failure path.
 */
package com.dalvofen.periodcalendar.data.auth;

import com.dalvofen.periodcalendar.api.APIError;

public interface AuthContract {


    /**
     * CHANGE is chosen when a confirmed code completes a pending e-mail change; LOGIN covers every
     * other successful confirmation.
     */
    enum LoginMode {
        LOGIN,
        CHANGE
    }

    enum UserType {
        GUEST,
        REGISTERED_USER
    }


    interface ProfileCallback {
        void onProfileLoaded();

        void onProfileLoadFailed();
    }

    interface AuthCallback {

        void onModeSelected(LoginMode mode);

        void onError(APIError error);
    }

    interface UpdateListener {
        void onSuccess();

        void onFailure();
    }

    interface LoginCallback {
        void onSuccess();

        void onError(APIError error);

        /**
         * Called after login when the email status is not CONFIRMED.
         */
        void onNeedsChange();
    }

    interface RegisterCallback {

        void onUserType(UserType type);

        void onError(APIError error);
    }
}
