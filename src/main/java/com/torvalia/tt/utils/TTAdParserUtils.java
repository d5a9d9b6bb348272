/*
 * Routes each parse request for the bytedance SDK ad types to a shared TTAdParser. It starts with
 * TTAdParserImp and, once plugins are installed, tries to replace that parser with a class loaded
 * through PluginUtils. Every public parse method calls check first, then hands the work to
 * whichever parser the static field holds at that moment. Any Throwable on that path yields null
 * instead of propagating.
 */
package com.torvalia.tt.utils;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.utils.PluginUtils;
import com.torvalia.lib.pl.protocol.LoadCallback;
import com.torvalia.tt.parser.TTAdParser;
import com.torvalia.tt.parser.TTAdParserImp;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicBoolean;

public class TTAdParserUtils {

	/**
	 * Starts as the built-in implementation and is overwritten by the loader callback only when
	 * the loaded class yields a TTAdParser instance.
	 */
	private static TTAdParser  parser = new TTAdParserImp();
	private static final AtomicBoolean  hasInit = new AtomicBoolean();

	/**
	 * The flag is flipped only when plugins are installed, so calls made before installation leave
	 * it false and a later call still attempts the load. After the first attempt no further load
	 * is tried, even if that attempt found nothing.
	 */
	private static void check(){
		if(!PluginUtils.hasInstallPlugins() ||
				!hasInit.compareAndSet(false, true)){ return;}

		final TTAdParser  oldParser = parser;
		PluginUtils.findClass("com.torvalia.gdt.TTAdParserProxy", new LoadCallback<Class<?>>() {

			@Override
			public void onLoad(Class<?> clazz) {

				if(clazz != null){
				  try{
					  TTAdParser parser =null;
					  Object inst = null;
					  try{
						 Constructor constructor = clazz.getConstructor(new Class[]{
								  TTAdParser.class
						  });
						// Passing the current parser to the constructor gives the loaded class the
						// existing parser to wrap.
						inst = constructor.newInstance(oldParser);

					  }catch (Exception e){

					  }
					  // fall back to the no-arg constructor if the wrapping one is unavailable
					  if(!(inst instanceof TTAdParser)){
						  try{
							  inst = clazz.newInstance();
						  }catch (Exception e){

						  }
					  }
					  if(inst instanceof TTAdParser){
						  parser = (TTAdParser) inst;
					  }
					  // Null here means neither constructor produced a TTAdParser, so the current
					  // parser stays in place.
					  if(parser != null){
					    TTAdParserUtils.parser = parser;
					  }
				  }
				  catch (Throwable t){
				  	t.printStackTrace();
				  }
				}
			}
		});
	}

	public static AdInfo parseTTBannerAd(AdSlot slot, TTNativeExpressAd view){
		try{
			check();
			// Callers must handle null, since any failure in check or in the parser itself is
			// turned into a null result.
			return parser.parseTTBannerAd(slot, view);
		}catch (Throwable t){
			return null;
		}
	}

	public static AdInfo  parseTTDrawExpressAd(AdSlot slot, TTNativeExpressAd view){

		try{
			check();
			return parser.parseTTDrawExpressAd(slot, view);
		}catch (Throwable t){
			return null;
		}

	}

	public static AdInfo  parseTTInteractionExpressAd(AdSlot slot, TTFullScreenVideoAd view){

		try{
			check();
			return parser.parseTTInteractionExpressAd(slot, view);
		}catch (Throwable t){
			return null;
		}
	}

	public static AdInfo  parseTTNativeExpressAd(AdSlot slot, TTNativeExpressAd view){

		try{
			check();
			return parser.parseTTNativeExpressAd(slot, view);
		}catch (Throwable t){
			return null;
		}
	}

	public static AdInfo  parseTTRewardVideoAd(AdSlot slot, TTRewardVideoAd view){

		try{
			check();
			return parser.parseTTRewardVideoAd(slot, view);
		}catch (Throwable t){
			return null;
		}
	}

	public static AdInfo  parseTTSplashAd(AdSlot slot, TTSplashAd view){

		try{
			check();
			return parser.parseTTSplashAd(slot, view);
		}catch (Throwable t){
			return null;
		}
	}
}
