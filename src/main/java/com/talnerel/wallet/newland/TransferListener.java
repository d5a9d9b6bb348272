package com.talnerel.wallet.newland;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwipResult;

/**
 * Describle： 自定义接口
 */
public interface TransferListener extends EmvControllerListener {
	/**
	 * 用户取消刷卡
	 */
	void onOpenCardreaderCanceled();

	/**
	 * 磁刷卡完成
	 */
	void onSwipMagneticCard(SwipResult swipRslt);

	/**
	 * qPBOC完成
	 */
	void onQpbocFinished(EmvTransInfo emvTransInfo);
}
