package com.google.ads;

/**
 * Stand-in for the ad service's request (stubs/): carries nothing, since no ad server is reached.
 */
public class AdRequest {
}
