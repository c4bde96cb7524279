package com.vivo.vcodeimpl.net;

/**
 * Stand-in for the usage tracker SDK's module-config request body; its public fields (filled by
 * the caller) are what JsonUtil sends.
 */
public class RequestConfigDto {
    public String model;
    public String osVersion;
    public String pkgName;
}
