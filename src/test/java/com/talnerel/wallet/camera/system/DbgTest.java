package com.talnerel.wallet.camera.system;
import android.view.LayoutInflater;
import android.view.View;
import androidx.databinding.DataBindingUtil;
import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class DbgTest {
    @Test public void t() throws Exception {
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.authentication_identity_card_pic, null);
        System.out.println("DBG tag=" + v.getTag());
        System.out.println("DBG mapper=" + new com.talnerel.wallet.DataBinderMapperImpl().getDataBinder(null, v, R.layout.authentication_identity_card_pic));
        View v2 = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.authentication_identity_card_pic, null);
        System.out.println("DBG util=" + DataBindingUtil.bind(v2));
    }
}
