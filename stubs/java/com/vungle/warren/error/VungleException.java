// A stand-in for the Vungle SDK, not the SDK: only the members this project calls.
package com.vungle.warren.error;

public class VungleException extends Exception {
    public VungleException(String message) {
        super(message);
    }
}
