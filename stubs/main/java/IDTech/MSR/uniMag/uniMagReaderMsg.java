/* Stand-in for the IDTech uniMag SDK's uniMagReaderMsg: the callbacks through which the reader reports. */
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

public interface uniMagReaderMsg {
    void onReceiveMsgToConnect();
    void onReceiveMsgConnected();
    void onReceiveMsgDisconnected();
    void onReceiveMsgTimeout(String timeoutMessage);
    void onReceiveMsgToSwipeCard();
    void onReceiveMsgProcessingCardData();
    void onReceiveMsgCardData(byte flagByte, byte[] cardData);
    void onReceiveMsgCommandResult(int commandID, byte[] response);
    void onReceiveMsgToCalibrateReader();
    void onReceiveMsgSDCardDFailed(String message);
    void onReceiveMsgFailureInfo(int index, String message);
    void onReceiveMsgAutoConfigProgress(int progressValue);
    void onReceiveMsgAutoConfigProgress(int percent, double result, String profileName);
    void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);
    boolean getUserGrant(int type, String message);
}
