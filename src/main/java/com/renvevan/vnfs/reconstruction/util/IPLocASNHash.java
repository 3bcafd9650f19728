/*
 * Provides a static init method whose body does nothing.
 */
package com.renvevan.vnfs.reconstruction.util;

public class IPLocASNHash {

    public static void init() {
    }
}
