package com.talnerel.wallet.collectMoney;

import java.util.ArrayList;
import com.talnerel.base.entity.DevInfo;

/**
 * Answer of CollectMoneyModel.checkIsBindDevAllExistBluthId: show the bound readers to choose from, or search for one.
 */
public interface onCheckIsBindDevAllExistBluthIdListener {
    void toShowChooseDevDialog(ArrayList<DevInfo> dlist);

    void toShowDialogSearchDevice();
}
