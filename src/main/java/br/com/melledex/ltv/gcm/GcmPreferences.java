package br.com.melledex.ltv.gcm;

/**
 * Abstracao das flags de Preferencia do gcm
 */
public class GcmPreferences {
	// Flag que indica RegistrationComplete
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    // Flag que indica SENT_TOKEN_TO_SERVER
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
