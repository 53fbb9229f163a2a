/*
 * Exactly one of the two methods is called for each register call.
 */
package app.cache.client.push.listener;

/**
 * Told on the main thread whether a push registration (PushRegistration.register) succeeded.
 */
public interface RegistrationCallback {

    void onSuccess();

    void onError(String message);
}
