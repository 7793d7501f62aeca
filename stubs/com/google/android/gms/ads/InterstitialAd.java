/*
 * Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves. The app only
 * declares a field of this type and never creates or shows one, so the class is empty.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
