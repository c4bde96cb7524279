package com.vivo.vcodeimpl.identifier;

/**
 * Stand-in for the usage tracker SDK's source of device identifiers, which the app supplies; a
 * null answer means the identifier is not available.
 */
public interface IIdentifier {
    String getGuid();

    String getSN();

    String getGaid();

    String getOaid();

    String getAaid();

    String getVaid();

    String getDid();

    String getEmmcid();

    String getAsid();
}
