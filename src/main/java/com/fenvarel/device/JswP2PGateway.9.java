package com.fenvarel.device;

import android.content.Context;
import android.os.Handler;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.finder.JswDeviceSearchResult;
import com.fenvarel.gatewayapi.JswCmdHandler;
import com.fenvarel.gatewayapi.JswGatewayCmd;
import com.fenvarel.ifaces.IJswGatewayApi;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnEventListListener;
import com.fenvarel.ifaces.OnGatewayExtraSettingListener;
import com.fenvarel.ifaces.OnGatewayTimeZoneListener;
import com.fenvarel.ifaces.OnJswGatewayUpdate;
import com.fenvarel.info.JswContactInfo;
import com.jswutils.MLog;
import com.p2p.pppp_api.JswGatewayBase;
import com.p2p.pppp_api.JswGatewayExtraSetting;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Every gateway request is wrapped in a JswGatewayCmd and queued on cmdHandler, so requests are
 * sent in the order they were issued. Send failures are caught inside each command and never reach
 * the caller.
 */
public class JswP2PGateway extends JswP2PDevice implements IJswGatewayApi {
    private final JswCmdHandler cmdHandler = new JswCmdHandler();

    private boolean enableEncrypt;
    protected byte[] m_bytSessionKey;

    private Map<String, Handler> eventWaitConnectHandlerMap;
    private ThreadGetEventList getEventListThread;
    private OnEventListListener eventListListener;
    private boolean isGetGatewayEventList;
    private static final MLog Log = new MLog(true);
    private int eventWaitCount;
    @Override
    public void fetchTimeZone(OnGatewayTimeZoneListener listener) {
        Log.d("JswP2PGateway", "fetchTimeZone(): " + listener);
        // The listener is kept in a field. A later call replaces it, so only the most recent
        // listener is held.
        onGatewayTimeZoneListener = listener;
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 54, 0, null, 0);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void fetchExtraSetting(OnGatewayExtraSettingListener listener) {
        Log.d("JswP2PGateway", "fetchExtraSetting(): " + listener);
        // The listener is kept in a field. A later call replaces the earlier one.
        onGatewayExtraSettingListener = listener;

        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 94, 0, null, 0);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void setExtraSetting(JswGatewayExtraSetting setting) {
        Log.d("JswP2PGateway", "setExtraSetting(): daylightSaving= " + setting.isDaylightSaving()
                + ", inevitability= "
                + setting.isInevitability()
                + ", inevitability_sound= "
                + setting.isInevitabilitySound());
        // The setting is encoded here, on the calling thread, and the bytes are queued as they are
        // now.
        final byte[] outputData = setting.getData();

        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 95, 1, outputData, outputData.length);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);

    }

    @Override
    public void setMaintainMode(boolean enable) {
        // The flag is sent as a 2-byte short, 1 or 0.
        final byte[] outputData = new byte[2];
        JswGatewayBase.setBytesOfShort(outputData, 0, (short) (enable ? 1 : 0));
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 35, 1, outputData, outputData.length);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void factionReset() {
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 51, 0, null, 0);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void setTestMode(boolean enable) {
        // The flag is sent as a 2-byte short, 1 or 0.
        final byte[] outputData = new byte[2];
        JswGatewayBase.setBytesOfShort(outputData, 0, (short) (enable ? 1 : 0));
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 34, 1, outputData, outputData.length);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    @Override
    public void setServiceCenterToolStatus(boolean enable) {
        // Unlike the maintenance and test flags, this one is sent as a 4-byte int.
        final byte[] outputData = new byte[4];
        JswGatewayBase.setBytesOfInt(outputData, 0, enable ? 1 : 0);
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    // The return value is only logged. A JswGeneralException is swallowed with no
                    // log at all.
                    int nRet = p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte)0 ,
                            105 ,
                            1  ,
                            outputData , outputData.length );

                    Log.d("sctOTP", "Send [SET_REMOTE_ACCESS] to gateway, nRet = " + nRet);
                } catch (JswGeneralException e) {}

            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    public void fetchServiceCenterToolStatus()
    {
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    int nRet = p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte)0 ,
                            106 ,
                            1  ,
                            null,  0);

                    Log.d("sctOTP", "Send [GET_REMOTE_ACCESS]  to gateway, nRet = " + nRet);
                } catch (JswGeneralException e) {}

            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    public void fetchOnTimePassword()
    {

        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    int nRet = p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey,
                            (byte)0 ,
                            107 ,
                            1  ,
                            null,  0);

                    Log.d("sctOTP", "Send [GENERATE_RANDOM_CODE]  to gateway, nRet = " + nRet);
                } catch (JswGeneralException e) {}

            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    private String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    @Override
    public void clearAllEvents() {
        JswGatewayCmd cmd = new JswGatewayCmd() {
            @Override
            public void run() {
                try {
                    p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 17, 0, null, 0);
                } catch (JswGeneralException e) {
                    e.printStackTrace();
                }
            }
        };
        cmdHandler.addToCmdQueue(cmd);
    }

    public void clearEventGetHandlers() {
        eventWaitConnectHandlerMap.clear();
    }

    /**
     * Each byte becomes the character with that code, and the characters are joined with dots.
     * Bytes 0x31, 0x30 give "1.0". An empty array gives "".
     */
    private String fwverToString(byte[] bytes) {

        String s = "";
        for (int i = 0; i < bytes.length; i++) {
            char c = (char) (bytes[i] & 0xff);
            if (i < bytes.length - 1) {
                s = s + c + ".";
            } else {
                s = s + c;
            }
        }
        return s;
    }

    ThreadAutoCamera autoCameraThread;
    boolean autoCamera;
    ThreadFakeConnectDev fakeConnectThread;
    ThreadFakePairDev fakePairThread;

    private void disconnectCamera() {

        // Only camera sub-devices that are currently connected are disconnected. Other types are
        // left alone.
        for (int i = 0; i < getSubDeviceListCount(); i++) {
            IJswSubDevice subdev = getSubDevice(i);
            if (subdev.getType() == JswSubDeviceModelEnum.IPCAM && subdev.isConnected()) {
                Log.d("JswP2PGateway", "Start Disconnect Cam " + subdev.getCamDid());
                setIpCamDisconnect(subdev);
            }
        }
    }

    /**
     * Packs the low 32 bits of date and then of time, each least significant byte first. For date
     * 0x01020304 the first four bytes are 04 03 02 01. Any higher bits of either long are dropped.
     */
    private byte[] getTimeBytes(long date, long time) {
        byte[] ret = new byte[8];

        ret[0] = (byte) (date & 0xFF);
        ret[1] = (byte) ((date >> 8) & 0xFF);
        ret[2] = (byte) ((date >> 16) & 0xFF);
        ret[3] = (byte) ((date >> 24) & 0xFF);
        ret[4] = (byte) (time & 0xFF);
        ret[5] = (byte) ((time >> 8) & 0xFF);
        ret[6] = (byte) ((time >> 16) & 0xFF);
        ret[7] = (byte) ((time >> 24) & 0xFF);

        return ret;
    }


    /**
     * Contacts are not kept by this gateway. The count is always 0.
     */
    @Override
    public int getContactCount() {
        return 0;
    }

    @Override
    public JswContactInfo getContatct(int idx) {
        return null;
    }

    /**
     * Always false. enableDHCP does not change it.
     */
    @Override
    public boolean isUseDHCP() {
        return false;
    }

    @Override
    public boolean isUseSystemAlarm() {
        return false;
    }

    @Override
    public void addContatct(JswContactInfo contatct) {

    }

    @Override
    public void clearAllContacts() {
    }

    @Override
    public void removeContact(int idx) {
    }

    @Override
    public void clearAllSubDevice() {
    }

    @Override
    public void fetchContactList() {
    }

    @Override
    public void enableDHCP(boolean action) {
    }

    private class FirmwareUpdater {
        private static final int MAX_SEND = 1400;
        boolean canceled = false;
        int count = 0;

        private String filename = "";
        private Context context;
        private OnJswGatewayUpdate listener = null;
        private int dataLeft = 0;
        private int version = 0;
        List<JswDeviceSearchResult> list = new ArrayList<JswDeviceSearchResult>();
        byte[] buffer = null;

        public FirmwareUpdater(Context context, int version, String filename, OnJswGatewayUpdate listener) {
            this.filename = filename;
            this.context = context;
            this.listener = listener;
            this.version = version;
        }

        /**
         * Reads the whole asset into memory, then queues the header with the version and checksum.
         * The canceled flag is cleared, so an updater can be reused after a cancel.
         */
        public void init() {

            canceled = false;

            try {
                InputStream is = context.getAssets().open(filename);
                int size = is.available();
                buffer = new byte[size];
                is.read(buffer);
                is.close();

                Log.d("JswP2PGateway", "FWUPDATE FILESIZE=" + size);

            } catch (IOException e) {

                Log.d("JswP2PGateway", "FWUPDATE FAIL=OpenFile");
                e.printStackTrace();
                if (listener != null) {
                    listener.onFail(GeneralResultEnum.FW_UPDATE_FAIL_FILE);
                }

                // If the file cannot be read, the header is never queued and dataLeft is not set
                // from this file.
                return;
            }

            dataLeft = buffer.length;

            long checksum = checkSum(buffer);
            Log.d("JswP2PGateway", "FWUPDATE CHECKSUM=" + checksum);

            // The header is 16 bytes: the version at offset 0 and the checksum at offset 4. The
            // remaining 8 bytes stay zero.
            final byte[] outputData = new byte[16];
            JswGatewayBase.setBytesOfInt(outputData, 0, version);
            JswGatewayBase.setBytesOfInt(outputData, 0 + 4, (int) checksum);

            JswGatewayCmd cmd = new JswGatewayCmd() {
                @Override
                public void run() {
                    try {
                        Log.d("JswP2PGateway", "FWUPDATE FW");

                        p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 69, 1, outputData, outputData.length);

                    } catch (JswGeneralException e) {
                        e.printStackTrace();
                    }
                }
            };
            cmdHandler.addToCmdQueue(cmd);

        }

        /**
         * Reports the total size to the listener first, then queues the start request. A canceled
         * update does nothing.
         */
        public void start() {
            if (canceled) {
                return;
            }

            if (listener != null) {
                listener.onStart(dataLeft);
            }

            JswGatewayCmd cmd = new JswGatewayCmd() {
                @Override
                public void run() {
                    try {
                        Log.d("JswP2PGateway", "FWUPDATE START");

                        p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 70, 0, null, 0);

                    } catch (JswGeneralException e) {
                        e.printStackTrace();
                    }
                }
            };
            cmdHandler.addToCmdQueue(cmd);
        }

        /**
         * Failure is not reported after a cancel, so a canceled update produces no callbacks.
         */
        public void notifyFail(GeneralResultEnum error) {

            if (canceled) {
                return;
            }

            if (listener != null) {
                listener.onFail(error);
            }

        }

        public void stop() {

            JswGatewayCmd cmd = new JswGatewayCmd() {
                @Override
                public void run() {
                    try {
                        Log.d("JswP2PGateway", "FWUPDATE STOP");

                        p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 71, 0, null, 0);

                    } catch (JswGeneralException e) {
                        e.printStackTrace();
                    }
                }
            };
            cmdHandler.addToCmdQueue(cmd);

        }

        /**
         * Finish is not reported after a cancel.
         */
        public void finish() {

            if (canceled) {
                return;
            }

            Log.d("JswP2PGateway", "FWUPDATE FINISH");
            if (listener != null) {
                listener.onFinish();
            }
        }

        public void send() {

            Log.d("JswP2PGateway", "FWUPDATE SEND Thread Begin");

            count = 0;

            // Chunks are produced on their own thread, one every 100 ms, until nothing is left or
            // the update is canceled. stop() is queued after the loop in both cases, because it
            // does not check canceled.
            new Thread(new Runnable() {
                public void run() {
                    while (dataLeft()) {
                        if (canceled) {
                            break;
                        }
                        ＿send();

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    stop();
                }
            }).start();
        }

        /**
         * Sends the next chunk of at most MAX_SEND bytes, starting at offset buffer.length -
         * dataLeft. dataLeft is reduced before the command is queued, so the send loop sees the
         * new remaining count at once. For a 3000-byte file the chunks are 1400, 1400 and 200
         * bytes.
         */
        private void ＿send() {
            if (canceled) {
                return;
            }

            Log.d("JswP2PGateway", "FWUPDATE SEND Thread Left=" + dataLeft);

            if (listener != null) {
                // Progress is the number of bytes already taken from the buffer before this chunk,
                // so it starts at 0 and never reaches the full size.
                listener.onProgress(buffer.length - dataLeft);
            }

            int sendSize = (dataLeft > MAX_SEND) ? MAX_SEND : dataLeft;
            final byte[] outputData = new byte[sendSize];

            System.arraycopy(buffer, buffer.length - dataLeft, outputData, 0, sendSize);
            dataLeft -= sendSize;

            JswGatewayCmd cmd = new JswGatewayCmd() {
                @Override
                public void run() {
                    try {
                        Log.d("JswP2PGateway", "FWUPDATE SEND SIZE=" + outputData.length);

                        p2pcmd.sendGatewayData(enableEncrypt, sessionHandle, m_bytSessionKey, (byte) 0, 72, 1, outputData, outputData.length);

                    } catch (JswGeneralException e) {
                        e.printStackTrace();
                    }
                }
            };
            cmdHandler.addToCmdQueue(cmd);
        }

        public boolean dataLeft() {
            if (dataLeft > 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Adds up the bytes as unsigned values, so 0xFF counts as 255 and not -1. For {0xFF, 0x01}
         * the sum is 256. The caller casts the result to int, which keeps only the low 32 bits.
         */
        private long checkSum(byte[] data) {

            long sum = 0;

            for (int i = 0; i < data.length; i++) {

                sum = sum + (data[i] & 0xff);
            }

            return sum;
        }

        /**
         * Only sets the flag. Work already queued on cmdHandler is still sent, and the send thread
         * exits at its next check.
         */
        public void cancel() {
            canceled = true;
        }
    }

    private OnGatewayTimeZoneListener onGatewayTimeZoneListener;
    private OnGatewayExtraSettingListener onGatewayExtraSettingListener;

    class ThreadAutoCamera extends Thread {

        /**
         * Waits 5 seconds, then tries connecting every unconnected camera sub-device every 15
         * seconds while autoCamera stays true.
         */
        @Override
        public void run() {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (autoCamera) {
                Log.d("JswP2PGateway", "Trying cam connection...");
                for (int i = 0; i < getSubDeviceListCount(); i++) {
                    IJswSubDevice subdev = getSubDevice(i);
                    if (subdev.getType() == JswSubDeviceModelEnum.IPCAM && !subdev.isConnected()) {
                        Log.d("JswP2PGateway", "Start connect cam " + subdev.getCamDid());
                        setIpCamConnect(subdev);
                    }
                }

                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                autoCameraThread = null;
            }
        }
    }

    class ThreadFakePairDev extends Thread {

        int timeOut = 30;

        ThreadFakePairDev(int time) {
            timeOut = time;

        }

        public void run() {
            super.run();
            fakePair();
            fakePairThread = null;
        }
    }

    class ThreadFakeConnectDev extends Thread {

        int timeOut = 2;

        ThreadFakeConnectDev(int time) {
            timeOut = time;
        }

        public void run() {
            super.run();
            fakeConnect();
            fakeConnectThread = null;
        }
    }

    private class ThreadGetEventList extends Thread {

        /**
         * Clears the flag, then polls it every 100 ms for 150 rounds, about 15 seconds. The loop
         * ends early only if the flag turns true during the wait.
         */
        public void run() {
            super.run();
            isGetGatewayEventList = false;
            Date start = new Date();
            // Wait up to about 15 seconds for the event list to arrive
            for (int i = 0; i < 150; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isGetGatewayEventList) {
                    break;
                }
            }
            // On timeout one pending wait is counted off. The search-finished callback fires only
            // once the count drops to zero or below, so several waits running together report
            // completion once.
            if (!isGetGatewayEventList) {
                Log.d("JswP2PGateway", "Get Gateway Event Timeout");
                eventWaitCount--;
                if (eventListListener != null && eventWaitCount <= 0) {
                    Log.d("JswP2PGateway", "Totally Finish");
                    eventListListener.OnEventSearchFinish();
                }
            }
            // Reset again so the next wait does not start with a leftover true value.
            isGetGatewayEventList = false;
            Log.d("JswP2PGateway", "Leave  Get Gateway Event List thread getDid()");
        }

        /**
         * Blocks the caller until run() returns, which can take up to the full 15-second wait. The
         * field is cleared in any case.
         */
        public void stopThread() {
            Log.d("JswP2PGateway", "stop getGatewayEventListThread Entry");
            try {

                if (this.isAlive()) {
                    try {
                        this.join();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {

            }
            getEventListThread = null;
            Log.d("JswP2PGateway", "stop GetEventList Thread Exit");
        }

    }

}
