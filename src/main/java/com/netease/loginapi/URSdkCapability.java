package com.netease.loginapi;

import com.netease.loginapi.expose.Reserved;

/**
 * Capabilities for users.
 *
 * @see URSdkEnv
 * @see NELoginAPIFactory#getCapability(String)
 * @see NELoginAPIFactory#setup(URSdkCapability)
 */
public interface URSdkCapability extends Reserved {

    /**
     * Setup the capability for the environment set
     * @param env
     */
    void setup(URSdkEnv env);

    /**
     * Get the capability specified<p>
     * <b>NOTICE</b> The capability got for invoker owned only.
     *
     * @return
     */
    Object get();

    /**
     * Release the capability for the environment set
     *
     * @throws URSCapabilityException
     */
    void release() throws URSCapabilityException;

    /**
     * Return the capability name;
     *
     * @return
     */
    String getName();

    /**
     * Return the permissions used by this capability.
     *
     * @return a array of permission name
     */
    String[] requirePermissions();

    /**
     * Nested in an interface, so this class is implicitly public and static. It is a checked
     * exception, so callers of release() must catch or declare it.
     */
    class URSCapabilityException extends Exception implements Reserved {

        public URSCapabilityException() {
            super();
        }

        public URSCapabilityException(String detailMessage) {
            super(detailMessage);
        }

        public URSCapabilityException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public URSCapabilityException(Throwable throwable) {
            super(throwable);
        }

    }

}
