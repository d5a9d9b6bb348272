package standin.server;

import android.content.Context;

import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.core.api.HttpApiManager;
import com.zenbetec.environmentswitcher.EnvironmentSwitcher;
import com.zenbetec.environmentswitcher.bean.EnvironmentBean;

import java.io.IOException;

/**
 * Starts the stand-in server (once per class loader) and saves its address as the app's
 * environment, the setting the app takes its server URLs from (UrlUtils). Used by the tests and by
 * the start command. The port comes from -Dmpos.server.port (default: a free one).
 */
public final class StandinEnvironment {
    private static MposServer server;

    private StandinEnvironment() {
    }

    public static synchronized MposServer start(Context context) {
        if (server == null) {
            try {
                server = MposServer.start(Integer.getInteger("mpos.server.port", 0));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        EnvironmentSwitcher.setAppEnvironmentEnvironment(context,
                new EnvironmentBean("standin", server.url(), "本地服务", EnvironmentSwitcher.MODULE_APPENVIRONMENT));
        EnvironmentSwitcher.setAdEnvironmentEnvironment(context,
                new EnvironmentBean("standin", server.adUrl(), "本地服务", EnvironmentSwitcher.MODULE_ADENVIRONMENT));
        // As the app does at its start (BaseApp.onCreate), with the environment just saved.
        HttpApiManager.getInstance().init(context, UrlUtils.getAppServerUrl(), UrlUtils.getAdServerUrl());
        return server;
    }
}
