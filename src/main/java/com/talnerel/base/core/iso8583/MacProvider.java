package com.talnerel.base.core.iso8583;

/**
 * Computes the MAC of a message. The packer passes the XOR of the message's 8-byte blocks as hex;
 * the reader encrypts it with its MAC key.
 */
public interface MacProvider {
    String generateMac(String macOrigin);
}
