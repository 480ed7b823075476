// A plain stand-in for the ads library (com.google.android.gms.ads): no ad network is reached.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    /**
     * The log tag and the stored test-device list exist only in this stub, which logs instead of
     * sending a request. The library's AdRequest is built into a network ad request.
     */
    static final String TAG = "Ads";
    final List<String> testDevices;

    AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(testDevices));
        }
    }
}
