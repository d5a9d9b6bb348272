package com.talnerel.wallet.collectMoney;

import com.talnerel.base.entity.Pos;

/**
 * Answer of CollectMoneyModel.checkIsBlueidExist: no bound reader chosen, or the chosen one.
 */
public interface onCheckBlueIdExist {
    void noChoose();

    void haveChosen(Pos chkPos);
}
