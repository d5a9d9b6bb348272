// Stand-in for the Landi reader SDK's listener set (com.landicorp.mpos.reader.BasicReaderListeners):
// one callback interface per reader command, with the result enums the reader reports. Every
// command listener also hears onError(code, description) (codes in MPosResultCode).
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MposTrackData;
import com.landicorp.mpos.reader.model.UserData;

public class BasicReaderListeners {

    /** What every command listener hears when the command fails. */
    public interface ErrorListener {
        void onError(int errorCode, String message);
    }

    public enum CardType {
        MAGNETIC_CARD, IC_CARD, RF_CARD
    }

    public enum WaitCardType {
        MAGNETIC_CARD, IC_CARD, RF_CARD, MAGNETIC_IC_CARD, MAGNETIC_IC_CARD_RFCARD, IC_CARD_RFCARD
    }

    public enum DeviceElectricity {
        BAD_BATTERY, NEED_CHARGE, LOW_BATTERY, NORMAL_BATTERY, HIGH_BATTERY, FULL_BATTERY
    }

    public enum PrintState {
        PRINT_NORMAL, OUT_OF_PAPER, PRINT_BUSY, PRINT_ERROR, LOW_BATTERY, NO_BATTERY, NOT_RESPONSE
    }

    public enum QpbocStartTrade {
        OFFLINE_APPROVE, OFFLINE_REFUSE, TURN_ONLINE, TURN_PAYOFF, FAILURE
    }

    public enum QuerryMasterKeyResult {
        HAS_MATERKEY, NO_MASTERKEY
    }

    public interface AcquireKeyLoadRequestDataListener extends ErrorListener {
        void onAcquireKeyLoadRequestDataSucc(byte[] data);
    }

    public interface AcquireTerminalAuthenDataListener extends ErrorListener {
        void onAcquireTerminalAuthenDataSucc(byte[] data);
    }

    public interface ActiveM1CardListener extends ErrorListener {
        void onActiveM1CardSucc(String atr, String atqa, String sak);
    }

    public interface AddAidListener extends ErrorListener {
        void onAddAidSucc();
    }

    public interface AddDataToM1CardListener extends ErrorListener {
        void onAddDataToM1CardSucc();
    }

    public interface AddPubKeyCipherListener extends ErrorListener {
        void onAddPubKeyCipherSucc(byte[] data);
    }

    public interface AddPubKeyListener extends ErrorListener {
        void onAddPubKeySucc();
    }

    public interface AudioAdapterListener extends ErrorListener {
        void onAudioAdapterProgress(String progress);
        void onAduioAdapterSucc();
    }

    public interface AuthM1CardListener extends ErrorListener {
        void onAuthM1CardSucc();
    }

    public interface BackLightOffListener extends ErrorListener {
        void onBackLightOffSucc();
    }

    public interface BackLightOnListener extends ErrorListener {
        void onBackLightOnSucc();
    }

    public interface BeepListener extends ErrorListener {
        void onBeepSucc();
    }

    public interface CalcMacListener extends ErrorListener {
        void onCalcMacSucc(byte[] macData);
    }

    public interface CancelTradeListener extends ErrorListener {
        void onCancelTradeSucc();
    }

    public interface CheckICCardOnListener extends ErrorListener {
        void onCheckICCardOnSucc(boolean cardOn);
    }

    public interface ClearAidsListener extends ErrorListener {
        void onClearAidsSucc();
    }

    public interface ClearPubKeysListener extends ErrorListener {
        void onClearPubKeysSucc();
    }

    public interface ClearReversalListener extends ErrorListener {
        void onClearReversalSucc();
    }

    public interface ClearScreenAndBackLightOffListener extends ErrorListener {
        void onClearScreenAndBackLightOffSucc();
    }

    public interface ClearScreenListener extends ErrorListener {
        void onClearScreenSucc();
    }

    public interface CloseDeviceListener {
        void closeSucc();
    }

    public interface ConfigDolListener extends ErrorListener {
        void onConfigDolSucc();
    }

    public interface CopyDataFromM1CardListener extends ErrorListener {
        void onCopyDataFromM1CardSucc();
    }

    public interface CreateKeyPairListtener extends ErrorListener {
        void onCreateKeyPairListtener(String publicKey);
    }

    public interface CreateQrCodeImageListener extends ErrorListener {
        void onCreateQrCodeImageSucc();
    }

    public interface DecryptDataByMposListener extends ErrorListener {
        void onDecryptDataByMposSucc(byte[] data);
    }

    public interface DeleteAidListener extends ErrorListener {
        void onDeleteAidSucc();
    }

    public interface DeleteAllOfflineFlowListener extends ErrorListener {
        void onDeleteAllOfflineFlow();
    }

    public interface DeleteOfflineFlowListener extends ErrorListener {
        void onDeleteOfflineFlow();
    }

    public interface DeletePubKeyListener extends ErrorListener {
        void onDeletePubKeySucc();
    }

    public interface DestroyDeviceListener {
        void destroySucc();
    }

    public interface DispatchServerAuthenDataListener extends ErrorListener {
        void onDispatchServerAuthenDataSucc();
    }

    public interface DisplayLinesListener extends ErrorListener {
        void onDisplayLinesSucc();
    }

    public interface EMVCompleteListener extends ErrorListener {
        void onEMVCompleteSucc(MPosEMVCompleteResult result);
    }

    public interface EMVContinueTradeListener extends ErrorListener {
        void onEMVContinueTradeSucc(MPosEMVContinueTradeResult result);
    }

    public interface EMVProcessListener extends ErrorListener {
        void onEMVProcessSucc(MPosEMVProcessResult result);
    }

    public interface EMVStopListener extends ErrorListener {
        void onEMVStopSucc();
    }

    public interface EncryptPinDataListener extends ErrorListener {
        void onEncryptPinSucc(String pinData);
    }

    public interface EnctyprDataByMposListener extends ErrorListener {
        void onEncryptDataByMposSucc(byte[] data);
    }

    public interface EnterFirmwareUpdateModeListener extends ErrorListener {
        void onEnterFirmwareUpdateModeSucc();
    }

    public interface FinalSelectListener extends ErrorListener {
        void onFinalSelectSucc(MPosSelectApplicationResult result);
    }

    public interface GetCipherDataListener extends ErrorListener {
        void onGetCipherData(byte[] data);
    }

    public interface GetDateTimeListener extends ErrorListener {
        void onGetDateTimeSucc(String dateTime);
    }

    public interface GetDeviceCapabilityListener extends ErrorListener {
        void onGetDeviceCapabilitySucc(MPosCapability capability);
    }

    public interface GetDeviceElectricityListener extends ErrorListener {
        void onGetDeviceElectricitySucc(DeviceElectricity electricity);
    }

    public interface GetDeviceInfoListener extends ErrorListener {
        void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo);
    }

    public interface GetDeviceKeyBoardListener extends ErrorListener {
        void onGetDeviceKeyBoardSucc(MPosKeyBoardData data);
    }

    public interface GetDolDataListener extends ErrorListener {
        void onGetDolDataSucc(byte[] data);
    }

    public interface GetOfflineFlowNumListener extends ErrorListener {
        void onGetOfflineFlowNum(int num);
    }

    public interface GetPANCipherListener extends ErrorListener {
        void onGetPANCipherSucc(String panBlock);
    }

    public interface GetPANListener extends ErrorListener {
        void onGetPANSucc(String pan);
    }

    public interface GetPrintStateListener extends ErrorListener {
        void onGetPrintStateSucc(PrintState state);
    }

    public interface GetRandomCodeListener extends ErrorListener {
        void onGetRandomCodeSucc(String random);
    }

    public interface GetSignImageListener extends ErrorListener {
        void onGetSignImageSucc(byte[] image);
    }

    public interface GetSignatureDataListener extends ErrorListener {
        void onGetSignatureData(String data);
    }

    public interface GetTaximeterDataListener extends ErrorListener {
        void onGetTaximeterDataSucc(UserData data);
    }

    public interface GetTrackDataCipherListener extends ErrorListener {
        void onGetTrackDataCipherSucc(String track1, String track2, String track3, String cardExpireDate);
    }

    public interface GetTrackDataListener extends ErrorListener {
        void onGetTrackDataSucc(MposTrackData trackData);
    }

    public interface GetTrackDataPlainListener extends ErrorListener {
        void onGetTrackDataPlainSucc(String track1, String track2, String track3);
    }

    public interface GetUserDataListener extends ErrorListener {
        void onGetUserDataSucc(String userData);
    }

    public interface InputPinListener extends ErrorListener {
        void onInputPinSucc(byte[] pinData);
    }

    public interface LightOffListener extends ErrorListener {
        void onLightOffSucc();
    }

    public interface LightOnListener extends ErrorListener {
        void onLightOnSucc();
    }

    public interface LoadMacKeyListener extends ErrorListener {
        void onLoadMacKeySucc();
    }

    public interface LoadMasterKeyListener extends ErrorListener {
        void onLoadMasterKeySucc();
    }

    public interface LoadPinKeyListener extends ErrorListener {
        void onLoadPinKeySucc();
    }

    public interface LoadQrCodePublicKeyListener extends ErrorListener {
        void onLoadQrCodePublicKeySucc();
    }

    public interface LoadSessionKeyListener extends ErrorListener {
        void onLoadSessionKeySucc();
    }

    public interface LoadTrackKeyListener extends ErrorListener {
        void onLoadTrackKeySucc();
    }

    public interface LoadX509CrtListener extends ErrorListener {
        void onLoadX509CrtSucc();
    }

    public interface OpenDeviceListener {
        void openSucc();
        void openFail();
    }

    public interface PackAndEncDataListener extends ErrorListener {
        void onPackAndEncData(byte[] data);
    }

    public interface PowerDownICCardListener extends ErrorListener {
        void onPowerDownICCardSucc();
    }

    public interface PowerOffW1CardListener extends ErrorListener {
        void onPowerOffW1CardSucc();
    }

    public interface PowerUpICCardListener extends ErrorListener {
        void onPowerUpICCardSucc(String atr);
    }

    public interface PrintListener extends ErrorListener {
        void onPrintSucc();
    }

    public interface QpbocStartListener extends ErrorListener {
        void onQpbocStartSucc(QpbocStartTrade trade, String field55, String ksnData, String track2Data, String panSeqNo);
    }

    public interface QuerryKeyInfoListener extends ErrorListener {
        void onQuerryKeyInfoSucc(QuerryMasterKeyResult result, Byte keyState);
    }

    public interface ReadM1CardDataListener extends ErrorListener {
        void onReadM1CardDataSucc(String data);
    }

    public interface ReadOfflineFlowListener extends ErrorListener {
        void onReadOfflineFlowSucc(MPosQpbocReadFlowResult result);
    }

    public interface ReadReversalListener extends ErrorListener {
        void onReadReversalSucc(byte[] data);
    }

    public interface RequestRSAPinListener extends ErrorListener {
        void onRequestRSAPinSucc(byte[] pinBlock, int pinLength);
    }

    public interface ResetDeviceListener extends ErrorListener {
        void onResetDeviceSucc();
    }

    public interface SecureReadM1CardDataListener extends ErrorListener {
        void onSecureReadM1CardDataSucc(byte[] data);
    }

    public interface SecureWriteM1CardDataListener extends ErrorListener {
        void onSecureWriteM1CardDataSucc();
    }

    public interface SendAPDUListener extends ErrorListener {
        void onSendAPDUSucc(byte[] response);
    }

    public interface SendCommandListnener extends ErrorListener {
        void onSendCommandSucc(String response);
    }

    public interface SendListener {
        void sendSucc();
        void sendFail(int code);
    }

    public interface SetAidVersionListener extends ErrorListener {
        void onSetAidVersionSucc();
    }

    public interface SetBackLightLevelListener extends ErrorListener {
        void onSetBackLightLevelSucc();
    }

    public interface SetDateTimeListener extends ErrorListener {
        void onSetDateTimeSucc();
    }

    public interface SetPubKeyVersionListener extends ErrorListener {
        void onSetPubKeyVersionSucc();
    }

    public interface SetTLVListener extends ErrorListener {
        void onSetTLVSucc();
    }

    public interface SetTerminalInfoListener extends ErrorListener {
        void onSetTerminalInfoSucc();
    }

    public interface SetUserDataListener extends ErrorListener {
        void onSetUserDataSucc();
    }

    public interface StartEmvTradeListener extends ErrorListener {
        void onStartEmvTradeSucc(MPosSelectApplicationResult result);
    }

    public interface SubDataFromM1CardListener extends ErrorListener {
        void onSubDataFromM1CardSucc();
    }

    public interface TestCommunicationLinkListener extends ErrorListener {
        void onTestCommunicationLinkSucc();
    }

    public interface UpdateMasterKeyListener extends ErrorListener {
        void onUpdateMasterKeySucc();
    }

    public interface WaitForInputDataListener extends ErrorListener {
        void onWaitForInputDataSucc(String inputData);
    }

    public interface WaitingCardListener extends ErrorListener {
        void onWaitingCardSucc(CardType cardType);
        void onProgressMsg(String message);
    }

    public interface WaitingCardUnplugListener extends ErrorListener {
        void onWaitingCardUnplugSucc();
    }

    public interface WriteM1CardDataListener extends ErrorListener {
        void onWriteM1CardDataSucc();
    }

    public interface WriteReversalListener extends ErrorListener {
        void onWriteReversalSucc();
    }

    public interface YJ_InputPinListener extends ErrorListener {
        void onInputPinSucc(byte[] pinData, byte[] hint);
    }

}
