/*
 * Stand-in for the ads consent library's ConsentInformation: no server is asked, so the user's
 * location stays unknown (treated as possibly in the EEA); it keeps the status and age tag it is told.
 */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private boolean taggedForUnderAgeOfConsent;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public synchronized void setTagForUnderAgeOfConsent(boolean underAge) {
        taggedForUnderAgeOfConsent = underAge;
    }

    public synchronized void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }
}
