// Stand-in for the Hyphenate IM SDK (not served): location message body.
package com.hyphenate.chat;

public class EMLocationMessageBody extends EMMessageBody {
    /**
     * Has no getters, unlike the SDK's getAddress, getLatitude and getLongitude.
     */
    final String address;
    final double latitude;
    final double longitude;

    public EMLocationMessageBody(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
