/*
 * Enumerates creative asset kinds: an unknown value, image and MRAID.
 */
package com.miravel.ads.sdk.res;

/**
 * 支持的创意素材类型
 */
public enum ResourceType {

    UNKOWN,
    IMAGE,
    MRAID,
}
