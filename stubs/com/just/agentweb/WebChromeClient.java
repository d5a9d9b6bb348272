// Stand-in for AgentWeb's com.just.agentweb.WebChromeClient (AgentWeb is not served by the registry):
// the platform WebChromeClient under AgentWeb's name.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
