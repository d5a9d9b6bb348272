/*
 * Plain mutable holder for one exchange's data: two single-byte values (status and mode) and a set
 * of named byte-array slots, each reached only through its own getter and setter. No method
 * validates, copies or links fields, so a getter returns the exact array reference last passed to
 * the matching setter. Later changes the caller makes to that array show through. Array slots read
 * as null and the two bytes as 0 until set. Callers decide which slots an exchange fills and in
 * what order.
 */
package com.cylalix.device.utils;

public class PacketBuffer {

    private byte status;
	private byte mode;
	/**
	 * Arrays are stored by reference, so a caller that passes one shared buffer to several setters
	 * makes those slots share contents.
	 */
	private byte[] challenge = null;
	private byte[] sessionKey = null;
	private byte[] random = null;
	private byte[] signature = null;
	private byte[] command = null;
	private byte[] response = null;
	private byte[] apdu = null;
	private byte[] frame = null;
	private byte[] iv = null;
	private byte[] mac = null;
	private byte[] cipher = null;
	private byte[] plain = null;
	private byte[] digest = null;
	private byte[] extra = null;
	private byte[] tail = null;



	/**
	 * Any byte value is accepted; nothing here maps status or mode to a meaning.
	 */
	public void setStatus(byte status) {
		this.status = status;
	}

    public void setCommand(byte[] command) {
        this.command = command;
    }

    public byte[] getCommand() {
        return command;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }

    public byte[] getResponse() {
        return response;
    }

    public void setApdu(byte[] apdu) {
        this.apdu = apdu;
    }

    public byte[] getApdu() {
        return apdu;
    }

    public void setFrame(byte[] frame) {
        this.frame = frame;
    }

    public byte[] getFrame() {
        return frame;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setRandom(byte[] random) {
        this.random = random;
    }

    public byte[] getRandom() {
        return random;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public byte[] getIv() {
        return iv;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setCipher(byte[] cipher) {
        this.cipher = cipher;
    }

    public byte[] getCipher() {
        return cipher;
    }
    public void setPlain(byte[] plain) {
        this.plain = plain;
    }

    public byte[] getPlain() {
        return plain;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    public byte[] getDigest() {
        return digest;
    }

    public byte getStatus() {
        return status;
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public void setTail(byte[] tail) {
        this.tail = tail;
    }

    public byte[] getExtra() {
        return extra;
    }

    public byte[] getTail() {
        return tail;
    }

    public byte getMode() {
        return mode;
    }
}
