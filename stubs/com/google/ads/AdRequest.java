/*
 * Stand-in for the ad service's request (not rebuilt): carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
