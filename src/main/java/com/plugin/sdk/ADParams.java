package com.plugin.sdk;

/**
 * An ad load/show request, passed on to the ad plugins as is.
 */
public class ADParams {
}
