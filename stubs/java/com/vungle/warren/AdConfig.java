// A stand-in for the Vungle SDK, not the SDK: only the members this project calls.
package com.vungle.warren;

public class AdConfig {
    public enum AdSize { BANNER }
}
