/*
 * Has only a package-private constructor and holds no state or methods.
 */
package com.dalvofen.periodcalendar.data.config.agreement;

public class AgreementStorage {
    AgreementStorage() {

    }
}
