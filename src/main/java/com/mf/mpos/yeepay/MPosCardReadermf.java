/*
 * Implements the card-reader interface on the Controler API. readCard resets the POS, opens the
 * reader (retrying on card check errors) and branches on the card type. A magnetic card gives
 * track data. An IC card runs an online EMV sale and reads a fixed tag list into MposCardInfo. A
 * cancel or any other type goes to the matching listener call. After a successful IC read,
 * emvSecondIssuance must be called to pass the issuer response and end the EMV transaction. The
 * two prompt strings are used by every open.
 */
package com.mf.mpos.yeepay;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.EmvTagDef;
import com.mf.mpos.pub.EmvTlvData;
import com.mf.mpos.pub.result.GetEmvDataResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.ReadMagcardResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.util.Misc;
import com.yeepay.mpos.support.MPosCardReader;
import com.yeepay.mpos.support.MposCardInfo;
import com.yeepay.mpos.support.MposCardListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MPosCardReadermf implements MPosCardReader {
	/**
	 * A new one is built for each readCard and passed to readCardSuccess.
	 */
	MposCardInfo cardInfo=null;	
	/**
	 * pinmsg and cardmsg are read on every OpenCardReader call, so setters take effect from the
	 * next read.
	 */
	String pinmsg="";
	String cardmsg="\u6d88\u8d39";
	public static String TAG = "MPosCardReadermf";
	@Override
	public void readCard(long timeout,int cardtype, MposCardListener listener) {
		Controler.ResetPos();
		listener.notifyReadCard();
		cardInfo=new MposCardInfo();
        OpenCardReaderResult retmsg =OpenCardReader(timeout, cardtype);//开启读卡器
		// A communication error only reports failure; no card branch runs.
		if(retmsg.commResult.equals(CommEnum.COMMRET.NOERROR)==false){
			listener.failReadCard();
		}else{
			if(retmsg.cardType.equals(CommEnum.SWIPECARDTYPE.MAGCARD)){

				// Reads combined tracks with no PAN masking, so sPan is the full account number.
				ReadMagcardResult retmsg2=Controler.ReadMagcard(CommEnum.READCARDTRACK.COMBINED_N, CommEnum.PANMASK.NOMASK);//读磁道信息
				cardInfo.setICCard(false);
				if(retmsg2.commResult.equals(CommEnum.COMMRET.NOERROR)){
					cardInfo.setAccount(retmsg2.sPan);//cardnum
					cardInfo.setTrack2Data(catdtrack(retmsg2.sTrack2));
					cardInfo.setTrack3Data(catdtrack(retmsg2.sTrack3));
					listener.readCardSuccess(cardInfo);
				}else{
					listener.failReadCard();
				}
			}else if(retmsg.cardType.equals(CommEnum.SWIPECARDTYPE.ICCARD)){
				// Runs a full EMV sale with e-cash forbidden and online forced. The result is
				// accepted unless there is a communication error, REJECT or FAIL.
				StartEmvResult retmsg2=Controler.StartEmv(timeout, 0, CommEnum.TRANSTYPE.FUNC_SALE, CommEnum.ECASHPERMIT.FORBIT,
						CommEnum.EMVEXECTYPE.FULL, CommEnum.FORCEONLINE.YES);
				cardInfo.setICCard(true);
				if(retmsg2.commResult.equals(CommEnum.COMMRET.NOERROR)&&retmsg2.execResult.equals(CommEnum.STARTEMVRESULT.REJECT)==false
						&&retmsg2.execResult.equals(CommEnum.STARTEMVRESULT.FAIL)==false){
					//开始emv流程
					List<byte[]> tagList=new ArrayList<byte[]>();//tags
					tagList.add(EmvTagDef.EMV_TAG_9F26_IC_AC);
					tagList.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
					tagList.add(EmvTagDef.EMV_TAG_95_TM_TVR);
					tagList.add(EmvTagDef.EMV_TAG_4F_IC_AID);
					tagList.add(EmvTagDef.EMV_TAG_9B_TM_TSI);
					tagList.add(EmvTagDef.EMV_TAG_50_IC_APPLABEL);
					tagList.add(EmvTagDef.EMV_TAG_9F12_IC_APNAME);
					tagList.add(EmvTagDef.EMV_TAG_5A_IC_PAN);
					tagList.add(EmvTagDef.EMV_TAG_5F34_IC_PANSN);
					tagList.add(EmvTagDef.EMV_TAG_5F24_IC_APPEXPIREDATE);
					tagList.add(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA);
					tagList.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);
					tagList.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
					tagList.add(EmvTagDef.EMV_TAG_95_TM_TVR);
					tagList.add(EmvTagDef.EMV_TAG_9F27_IC_CID);
					tagList.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
					tagList.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);
					tagList.add(EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE);
					tagList.add(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN);
					tagList.add(EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);
					tagList.add(EmvTagDef.EMV_TAG_82_IC_AIP);
					tagList.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);
					tagList.add(EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN);
					tagList.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);
					tagList.add(EmvTagDef.EMV_TAG_9F34_TM_CVMRESULT);
					tagList.add(EmvTagDef.EMV_TAG_9F35_TM_TERMTYPE);
					tagList.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);
					tagList.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);
					tagList.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
					tagList.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);
					tagList.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);
					GetEmvDataResult dataResult=Controler.GetEmvData(tagList);
					if(dataResult.commResult==CommEnum.COMMRET.NOERROR){
						Vector<EmvTlvData> hs=new Vector<EmvTlvData>();
						// The whole raw TLV reply is kept as the field 55 data. The unpacked
						// entries fill the named fields below.
						Misc.unPackTlv(hs,dataResult.tlvData,dataResult.tlvData.length);
						cardInfo.setIcTag55Data(dataResult.tlvData);
						// Each recognised tag sets one field, and other tags are skipped.
						for (EmvTlvData d:hs){
							if(d.isTag(EmvTagDef.EMV_TAG_5A_IC_PAN)){
								cardInfo.setAccount(d.datahex2asc());
							}else if(d.isTag(EmvTagDef.EMV_TAG_4F_IC_AID)){
								cardInfo.setIcAID(d.data);
							}else if(d.isTag(EmvTagDef.EMV_TAG_50_IC_APPLABEL)){
								cardInfo.setIcAPPLAB(d.data2asc());
							}else if(d.isTag(EmvTagDef.EMV_TAG_9F12_IC_APNAME)){
								cardInfo.setIcAPPNM(d.data2asc());
							}else if(d.isTag(EmvTagDef.EMV_TAG_9F36_IC_ATC)){
								cardInfo.setIcATC(d.data);
							}else if(d.isTag(EmvTagDef.EMV_TAG_5F24_IC_APPEXPIREDATE)){
								cardInfo.setIcCardExpDate(d.datahex2asc());
							}
							else if(d.isTag(EmvTagDef.EMV_TAG_5F34_IC_PANSN)){
								cardInfo.setIcCardSeqNumber(d.datahex2asc());
							}else if(d.isTag(EmvTagDef.EMV_TAG_95_TM_TVR)){
								cardInfo.setIcTVR(d.data);
							}else if(d.isTag(EmvTagDef.EMV_TAG_9B_TM_TSI)){
								cardInfo.setIcTSI(d.data);
							}else if(d.isTag(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA)){
								// Track 2 equivalent data is turned to text, then each D separator
								// becomes '='.
								cardInfo.setTrack2Data(catdtrack(d.datahex2asc(true)));
							}else if(d.isTag(EmvTagDef.EMV_TAG_9F26_IC_AC)){
								cardInfo.setIcTC(d.data);
							}
						}
						listener.readCardSuccess(cardInfo);
					}else{
						listener.failReadCard();
						// After a successful read the transaction stays open for emvSecondIssuance,
						// which ends it.
						Controler.EndEmv();
					}
				}else{
					listener.failReadCard();
				}
			}else if(retmsg.cardType.equals(CommEnum.SWIPECARDTYPE.USERCACEL)){
				listener.cancelReadCard();
			}else{
				retmsg.cardType.name();
				listener.failReadCard();
			}
		}
		
	}
	/**
	 * Replaces every 'D' in the track text with '=' and returns the bytes in the platform default
	 * charset. For example, "1234D2512" becomes "1234=2512". A null track throws
	 * NullPointerException.
	 */
	byte[] catdtrack(String trk){
		return trk.replace("D", "=").getBytes();
	}

	@Override
	public void emvSecondIssuance(String respCode,byte[] tag71,byte[] tag72,byte[] data91) {
		// hs is the running length. Each packTlv call returns the bytes it wrote, so the next tag
		// starts right after the previous one in the 1024-byte buffer. Any null tag array throws
		// at .length.
		byte[] buff2=new byte[1024];
		int hs=0;
		hs+=Misc.packTlv(buff2, hs, EmvTagDef.EMV_TAG_71_ISS_RMTF, EmvTagDef.EMV_TAG_71_ISS_RMTF.length, tag71, tag71.length);
		 hs+=Misc.packTlv(buff2, hs, EmvTagDef.EMV_TAG_72_ISS_RMTF, EmvTagDef.EMV_TAG_72_ISS_RMTF.length, tag72, tag72.length);
		 hs+=Misc.packTlv(buff2, hs, EmvTagDef.EMV_TAG_91_TM_ISSAUTHDT, EmvTagDef.EMV_TAG_91_TM_ISSAUTHDT.length, data91, data91.length);
		// Only the response code "00" counts as approval.
		boolean bisok=respCode.equals("00");
		Controler.EmvDealOnlineRsp(bisok, buff2, hs);
		Controler.EndEmv();
	}

	@Override
	public void setInputPinMsg(String msg) {
		pinmsg=msg;
	}

	@Override
	public void setReadCardMsg(String msg) {
		cardmsg=msg;
	}
	
	OpenCardReaderResult OpenCardReader(long timeout,int cardtype){
		OpenCardReaderResult retmsg=null;
		// Retries with no limit while the reader reports a card check error. Any other result,
		// including a communication error, ends the loop.
		while(retmsg==null){
			retmsg=Controler.OpenCardReader(cardmsg,timeout, cardtype,CommEnum.OPENCARDTYPE.COMBINED,pinmsg);
			// a card check error means the read is retried
			if(retmsg.commResult.equals(CommEnum.COMMRET.NOERROR)
					&&retmsg.cardType.equals(CommEnum.SWIPECARDTYPE.CHECKERR)){
				retmsg=null;
			}
		}
		return retmsg;
	}
	@Override
	public void cancel() {
		// Cancels the current Controler communication.
		Controler.CancelComm();
	}
}
