// Stand-in for AgentWeb's com.just.agentweb.IAgentWebSettings (AgentWeb is not served by the registry).
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Applies settings to the page's web view.
 */
public interface IAgentWebSettings {

    IAgentWebSettings toSetting(WebView webView);

    WebSettings getWebSettings();
}
