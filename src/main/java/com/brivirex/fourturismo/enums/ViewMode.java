/*
 * Chooses whether points appear on a map or as a list.
 */
package com.brivirex.fourturismo.enums;

public enum ViewMode {
	MAP_VIEW, POINT_LIST_VIEW
}
