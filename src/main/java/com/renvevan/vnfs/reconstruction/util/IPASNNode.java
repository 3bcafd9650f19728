/*
 * Declares an empty class with no fields or methods.
 */
package com.renvevan.vnfs.reconstruction.util;

public class IPASNNode {
}
