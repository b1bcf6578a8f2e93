/*
 * Two-state switch, on or off, for automatic map location.
 */
package com.brivirex.fourturismo.enums;

public enum MapAutoLocation {
	ON, OFF
}
