package com.talnerel.wallet.versionup;

import java.io.Serializable;

/**
 * The newest version the server offers (version.xml): version name, apk file name and the change
 * description. Travels in the update broadcast as the "longVersion" extra.
 */
public class UpdataInfo implements Serializable {
	private String version;
	private String name;
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
