// Stand-in for AgentWeb's com.just.agentweb.WebViewClient (AgentWeb is not served by the registry):
// the platform WebViewClient under AgentWeb's name.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
