/*
 * Stand-in for Transistor's Station, which no registry here serves: one radio station, with only
 * the members this app calls.
 */
package org.y20k.transistor;

import java.io.Serializable;

public class Station implements Serializable {

    private final String stationName;
    private final String streamUri;
    private final String stationImageUrl;
    private final String website;

    public Station(String stationName, String streamUri, String stationImageUrl, String website) {
        this.stationName = stationName;
        this.streamUri = streamUri;
        this.stationImageUrl = stationImageUrl;
        this.website = website;
    }

    public String getStationName() {
        return stationName;
    }

    public String getStreamUri() {
        return streamUri;
    }

    public String getStationImageUrl() {
        return stationImageUrl;
    }

    public String getWebsite() {
        return website;
    }
}
