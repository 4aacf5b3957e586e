/*
 * Stand-in for Google Analytics' Tracker (analytics services are not rebuilt): a plain stand-in
 * that sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }
}
