/*
 * Stand-in for the ad service's AdRequest, written for this project: a request carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
