package com.renbenix.lib.location.data;

import android.location.Location;

/**
 * A location fix with the address found for it. The address is a JSON object whose "addr" key
 * holds the readable address (the share screen reads it that way); null until it is looked up.
 */
public class PGLocation extends Location {

    private String mAddress;

    public PGLocation(String provider) {
        super(provider);
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }
}
