package com.talnerel.wallet.versionup;

import java.io.Serializable;

/**
 * The newest version the server offers (version.xml): version name, apk file name, download url and
 * the change description. Travels in the update broadcast as the "longVersion" extra.
 */
public class UpdataInfo implements Serializable {
	public String version;
	public String name;
	public String description;
	public String url;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
