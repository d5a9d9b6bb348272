/*
 * Walks the pull parser's events and, at each start tag named version, name, description or url,
 * stores that tag's text in a fresh UpdataInfo. Other tags are skipped, a missing tag leaves its
 * field null, and a repeated tag keeps its last value.
 */
package com.talnerel.wallet.versionup;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads version.xml: &lt;info&gt;&lt;version/&gt;&lt;name/&gt;&lt;description/&gt;[&lt;url/&gt;]&lt;/info&gt;.
 */
public class UpdataInfoParser {

	/**
	 * A null stream (no answer from the server) gives null; a malformed document throws.
	 */
	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		if (is == null) {
			return null;
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdataInfo info = new UpdataInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if ("version".equals(tag)) {
					// nextText leaves the parser on the matching end tag, which the next() at the
					// bottom of the loop then steps past.
					info.setVersion(parser.nextText());
				} else if ("name".equals(tag)) {
					info.setName(parser.nextText());
				} else if ("description".equals(tag)) {
					info.setDescription(parser.nextText());
				} else if ("url".equals(tag)) {
					info.setUrl(parser.nextText());
				}
			}
			type = parser.next();
		}
		return info;
	}
}
