// Stand-in for the old-package WeChat SDK type com.tencent.mm.sdk.openapi.IWXAPI: the app only
// declares a field of this type (OApplication.api) and calls nothing on it.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
