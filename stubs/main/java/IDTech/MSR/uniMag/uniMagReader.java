/* Stand-in for the IDTech uniMag SDK's uniMagReader: drives a uniMag card reader on the headset jack.
 * The reader is present when the headset-plug broadcast says a headset with microphone is plugged in;
 * what the reader sends from a swipe arrives as broadcast ACTION_READER_DATA (extra "data": the raw bytes).
 * The XML config file gives the audio profile per phone model; with none for this model the failure
 * callback asks the app for auto config, which measures this phone's audio output rate. Callbacks come on
 * the main thread, except those of connecting and loading the config, which come at once. */
package IDTech.MSR.uniMag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import IDTech.MSR.XMLManager.StructConfigParameters;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class uniMagReader {
    public enum ReaderType { UNIMAG, UNIMAG_PRO, UNIMAG_II, SHUTTLE }

    public static final String ACTION_READER_DATA = "IDTech.MSR.uniMag.READER_DATA";
    private static final long CONNECT_TIMEOUT_MS = 3000, SWIPE_TIMEOUT_MS = 20000;

    private uniMagReaderMsg mCallback;
    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mXmlPath;
    private StructConfigParameters mDefaultProfile, mModelProfile;
    private volatile boolean mConnected, mSwiping;
    private boolean mRegistered;

    private final Runnable mConnectTimeout = () -> mCallback.onReceiveMsgTimeout("Reader not connected");
    private final Runnable mSwipeTimeout = () -> {
        mSwiping = false;
        mCallback.onReceiveMsgTimeout("Swipe timed out");
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                if (mConnected && !isPlugged(intent)) {
                    mConnected = mSwiping = false;
                    mCallback.onReceiveMsgDisconnected();
                }
            } else if (mConnected && mSwiping) {
                byte[] data = intent.getByteArrayExtra("data");
                mSwiping = false;
                mMain.removeCallbacks(mSwipeTimeout);
                mCallback.onReceiveMsgProcessingCardData();
                // An encrypted frame starts with STX; the flag byte's bit 0x04 tells the app so.
                mCallback.onReceiveMsgCardData((byte) (data.length > 0 && data[0] == 0x02 ? 0x04 : 0x00), data);
            }
        }
    };

    public uniMagReader(uniMagReaderMsg callback, Context context, ReaderType type) {
        mCallback = callback;
        mContext = context.getApplicationContext();
    }

    public void setVerboseLoggingEnable(boolean enable) { }

    public void registerListen() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(ACTION_READER_DATA);
        mContext.registerReceiver(mReceiver, filter);
        mRegistered = true;
    }

    public void unregisterListen() {
        if (mRegistered)
            mContext.unregisterReceiver(mReceiver);
        mRegistered = false;
    }

    public void release() {
        mMain.removeCallbacks(mConnectTimeout);
        mMain.removeCallbacks(mSwipeTimeout);
        mConnected = mSwiping = false;
    }

    public void setXMLFileNameWithPath(String path) {
        mXmlPath = path;
    }

    /** Reads the config file: the "default" entry and the one for this phone model. */
    public boolean loadingConfigurationXMLFile(boolean updateFromServer) {
        mDefaultProfile = mModelProfile = null;
        try {
            NodeList models = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(mXmlPath)).getElementsByTagName("ModelConfig");
            for (int i = 0; i < models.getLength(); i++) {
                Element e = (Element) models.item(i);
                if ("default".equalsIgnoreCase(e.getAttribute("model")))
                    mDefaultProfile = profile(e);
                else if (Build.MODEL.equalsIgnoreCase(e.getAttribute("model")))
                    mModelProfile = profile(e);
            }
        } catch (Exception e) {
            mCallback.onReceiveMsgFailureInfo(1, "Cannot read the config file: " + e.getMessage());
            return false;
        }
        if (mModelProfile == null) {
            mCallback.onReceiveMsgFailureInfo(0, "Phone model " + Build.MODEL + " is not in the config file");
            return false;
        }
        return true;
    }

    private static StructConfigParameters profile(Element e) {
        StructConfigParameters p = new StructConfigParameters();
        p.setFrequenceInput(value(e, "frequenceInput"));
        p.setFrequenceOutput(value(e, "frequenceOutput"));
        p.setWaveDirection(value(e, "waveDirection"));
        p.setHighThreshold(value(e, "highThreshold"));
        p.setLowThreshold(value(e, "lowThreshold"));
        p.setBaudRate(value(e, "baudRate"));
        p.setShuttleChannel(value(e, "shuttleChannel"));
        p.setVolumeLevelAdjust(value(e, "volumeLevelAdjust"));
        return p;
    }

    private static int value(Element e, String tag) {
        NodeList n = e.getElementsByTagName(tag);
        return n.getLength() == 0 ? 0 : Integer.parseInt(n.item(0).getTextContent().trim());
    }

    private boolean isPlugged(Intent plug) {
        return plug != null && plug.getIntExtra("state", 0) == 1 && plug.getIntExtra("microphone", 0) == 1;
    }

    private boolean readerPlugged() {
        return isPlugged(mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG)));
    }

    /** Auto config: starts from the file's default entry and tunes it to this phone's output rate. */
    public boolean startAutoConfig(boolean useDefault) {
        if (mDefaultProfile == null)
            return false;
        mMain.post(() -> {
            StructConfigParameters p = null;
            if (readerPlugged()) {
                p = profile(mDefaultProfile);
                String rate = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
                        .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                if (rate != null && rate.matches("\\d+"))
                    p.setFrequenceOutput(Integer.parseInt(rate));
            }
            mCallback.onReceiveMsgAutoConfigProgress(100);
            mCallback.onReceiveMsgAutoConfigCompleted(p);
        });
        return true;
    }

    private static StructConfigParameters profile(StructConfigParameters s) {
        StructConfigParameters p = new StructConfigParameters();
        p.setFrequenceInput(s.getFrequenceInput());
        p.setFrequenceOutput(s.getFrequenceOutput());
        p.setWaveDirection(s.getWaveDirection());
        p.setHighThreshold(s.getHighThreshold());
        p.setLowThreshold(s.getLowThreshold());
        p.setBaudRate(s.getBaudRate());
        p.setShuttleChannel(s.getShuttleChannel());
        p.setVolumeLevelAdjust(s.getVolumeLevelAdjust());
        return p;
    }

    public boolean connect() {
        return connectWithProfile(mModelProfile != null ? mModelProfile : mDefaultProfile);
    }

    /** Powers the reader with the profile; connected when a reader is plugged in, else a timeout. */
    public boolean connectWithProfile(StructConfigParameters profile) {
        if (!mRegistered || profile == null || profile.getBaudRate() <= 0)
            return false;
        mCallback.onReceiveMsgToConnect();
        if (readerPlugged()) {
            mMain.post(() -> {
                mConnected = true;
                mCallback.onReceiveMsgConnected();
            });
        } else {
            mMain.postDelayed(mConnectTimeout, CONNECT_TIMEOUT_MS);
        }
        return true;
    }

    public boolean startSwipeCard() {
        if (!mConnected)
            return false;
        mSwiping = true;
        mMain.post(mCallback::onReceiveMsgToSwipeCard);
        mMain.postDelayed(mSwipeTimeout, SWIPE_TIMEOUT_MS);
        return true;
    }

    public void stopSwipeCard() {
        mSwiping = false;
        mMain.removeCallbacks(mSwipeTimeout);
    }
}
