/*
 * Converts the app's own AdSlot model into a bytedance AdSlot for each ad format. build copies the
 * fields that every format shares into a fresh Builder. Each buildXxxSlot method then adds its
 * size settings and finishes the builder, except the splash variant, which sets every field
 * itself.
 */
package com.torvalia.tt.utils;

import com.bytedance.sdk.openadsdk.AdSlot;

public class TTSlotBuilder {

	/**
	 * Returns the unfinished Builder so callers can add format-specific sizes before calling
	 * build(). A null source slot fails on the first getter.
	 */
	public static AdSlot.Builder  build(com.torvalia.adsdk.lib.model.AdSlot slot){
		AdSlot.Builder  builder = new AdSlot.Builder();
		builder.setCodeId(slot.getCodeId())
				.setSupportDeepLink(slot.isSupportDeepLink())
				.setAdCount(slot.getAdCount())
				.setNativeAdType(slot.getNativeAdType())
				.setOrientation(slot.getOrientation())
				.setUserID(slot.getUserID())
				.setIsAutoPlay(slot.isAutoPlay());
		return builder;
	}

	public static AdSlot buildBannerSlot(com.torvalia.adsdk.lib.model.AdSlot slot){
		AdSlot.Builder  builder = build(slot);
		// Image sizes are used only when both express dimensions are zero. For example, express
		// 0x0 with image 640x320 gives 640x320, while express 600x0 keeps 600x0 because its width
		// alone is non-zero.
		float w = slot.getExpressViewAcceptedHeight() == 0 && slot.getExpressViewAcceptedWidth() == 0 ? slot.getImgAcceptedWidth() : slot.getExpressViewAcceptedWidth();
		float h = slot.getExpressViewAcceptedHeight() == 0 && slot.getExpressViewAcceptedWidth() == 0 ? slot.getImgAcceptedHeight() : slot.getExpressViewAcceptedHeight();
		builder.setExpressViewAcceptedSize(w,h);
		return builder.build();
	}

	public static AdSlot buildDrawVideoSlot(com.torvalia.adsdk.lib.model.AdSlot slot){

		AdSlot.Builder  builder = build(slot);
		// Same fallback as the banner slot: the image size replaces the express size only when
		// both express values are zero.
		float w = slot.getExpressViewAcceptedHeight() == 0 && slot.getExpressViewAcceptedWidth() == 0 ? slot.getImgAcceptedWidth() : slot.getExpressViewAcceptedWidth();
		float h = slot.getExpressViewAcceptedHeight() == 0 && slot.getExpressViewAcceptedWidth() == 0 ? slot.getImgAcceptedHeight() : slot.getExpressViewAcceptedHeight();
		builder.setExpressViewAcceptedSize(w,h);
		return builder.build();
	}

	public static AdSlot buildExpressSlot(com.torvalia.adsdk.lib.model.AdSlot slot){
		AdSlot.Builder  builder = build(slot);
		// Uses the same both-zero rule as the other express formats, so a partly set express size
		// is passed through unchanged.
		float w = slot.getExpressViewAcceptedHeight() == 0 && slot.getExpressViewAcceptedWidth() == 0 ? slot.getImgAcceptedWidth() : slot.getExpressViewAcceptedWidth();
		float h = slot.getExpressViewAcceptedHeight() == 0 && slot.getExpressViewAcceptedWidth() == 0 ? slot.getImgAcceptedHeight() : slot.getExpressViewAcceptedHeight();
		builder.setExpressViewAcceptedSize(w,h);
		return builder.build();
	}

	public static AdSlot buildFeedSlot(com.torvalia.adsdk.lib.model.AdSlot slot){
		AdSlot.Builder  builder = build(slot);
		float w = slot.getExpressViewAcceptedHeight() == 0 && slot.getExpressViewAcceptedWidth() == 0 ? slot.getImgAcceptedWidth() : slot.getExpressViewAcceptedWidth();
		float h = slot.getExpressViewAcceptedHeight() == 0 && slot.getExpressViewAcceptedWidth() == 0 ? slot.getImgAcceptedHeight() : slot.getExpressViewAcceptedHeight();
		builder.setExpressViewAcceptedSize(w,h);
		return builder.build();
	}

	public static AdSlot buildInteractionSlot(com.torvalia.adsdk.lib.model.AdSlot slot){
		// No accepted size is set here, so this slot carries only the shared fields from build.
		AdSlot.Builder  builder = build(slot);
		return builder.build();
	}

	public static AdSlot buildRewordVideoSlot(com.torvalia.adsdk.lib.model.AdSlot slot){
		AdSlot.Builder  builder = build(slot);
		// Follows the same rule: with express 0x0 and image 1080x1920, the slot requests
		// 1080x1920.
		float w = slot.getExpressViewAcceptedHeight() == 0 && slot.getExpressViewAcceptedWidth() == 0 ? slot.getImgAcceptedWidth() : slot.getExpressViewAcceptedWidth();
		float h = slot.getExpressViewAcceptedHeight() == 0 && slot.getExpressViewAcceptedWidth() == 0 ? slot.getImgAcceptedHeight() : slot.getExpressViewAcceptedHeight();
		builder.setExpressViewAcceptedSize(w,h);
		return builder.build();
	}

	/**
	 * Sets the express and image sizes separately with no fallback between them, so zero express
	 * values go through as zero.
	 */
	public static AdSlot buildSplashAdSlot(com.torvalia.adsdk.lib.model.AdSlot slot){
		AdSlot.Builder builder = new AdSlot.Builder();
		builder.setCodeId(slot.getCodeId())
		.setSupportDeepLink(slot.isSupportDeepLink())
		.setAdCount(slot.getAdCount())
		.setNativeAdType(slot.getNativeAdType())
		.setOrientation(slot.getOrientation())
		.setUserID(slot.getUserID())
		.setIsAutoPlay(slot.isAutoPlay())
		.setExpressViewAcceptedSize(slot.getExpressViewAcceptedWidth(),slot.getExpressViewAcceptedHeight())
		.setImageAcceptedSize(slot.getImgAcceptedWidth(),slot.getImgAcceptedHeight());
		return builder.build();
	}


}
