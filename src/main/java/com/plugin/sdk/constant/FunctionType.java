package com.plugin.sdk.constant;

/**
 * Kind of GM store function asked of the channel (openGMStore). No kind is used in this program.
 */
public enum FunctionType {
}
