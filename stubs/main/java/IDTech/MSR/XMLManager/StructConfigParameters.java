/* Stand-in for the IDTech uniMag SDK's StructConfigParameters: the audio settings (a "profile") that let
 * the uniMag reader on the headset jack talk to this phone. */
package IDTech.MSR.XMLManager;

public class StructConfigParameters {
    private int frequenceInput, frequenceOutput, waveDirection, highThreshold, lowThreshold, baudRate;
    private int shuttleChannel, volumeLevelAdjust;

    public int getFrequenceInput() { return frequenceInput; }
    public void setFrequenceInput(int v) { frequenceInput = v; }
    public int getFrequenceOutput() { return frequenceOutput; }
    public void setFrequenceOutput(int v) { frequenceOutput = v; }
    public int getWaveDirection() { return waveDirection; }
    public void setWaveDirection(int v) { waveDirection = v; }
    public int getHighThreshold() { return highThreshold; }
    public void setHighThreshold(int v) { highThreshold = v; }
    public int getLowThreshold() { return lowThreshold; }
    public void setLowThreshold(int v) { lowThreshold = v; }
    public int getBaudRate() { return baudRate; }
    public void setBaudRate(int v) { baudRate = v; }
    public int getShuttleChannel() { return shuttleChannel; }
    public void setShuttleChannel(int v) { shuttleChannel = v; }
    public int getVolumeLevelAdjust() { return volumeLevelAdjust; }
    public void setVolumeLevelAdjust(int v) { volumeLevelAdjust = v; }
}
