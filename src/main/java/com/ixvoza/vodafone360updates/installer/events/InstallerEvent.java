/*
 * Holds an installer status code with an optional message, which stays null when only a code is
 * given.
 */
package com.ixvoza.vodafone360updates.installer.events;

public class InstallerEvent {

    public int code;
    public String message = null;

    public InstallerEvent (int code) {
        this.code = code;
    }

    public InstallerEvent (int code, String message) {
        this.code = code;
        this.message = message;
    }
}
