/*
 * Base for HTTP result handlers: subclasses must implement onSuccess, while onFailure by default
 * only logs the code and error.
 */
package update.check;

import app.device.util.DebugLog;

public abstract class UpdateCallback {
    private String tag = UpdateCallback.class.getSimpleName();

    public void onFailure(final int code, final String error) {
        String msg = "Code" + code + ";" + "error:" + error;
        DebugLog.logDebug(tag, msg);
    }

    public abstract void onSuccess(String result);
}
