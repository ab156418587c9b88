/*
 * Enumerates three image-loading states: loading from disk, from network, or not loading.
 */
package com.nostra13.universalimageloader.core.assist;

public enum LoadedState {
	DISKLOADING,
	NETLOADING,
	NONELOADING;
}
