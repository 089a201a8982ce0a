/*
 * Finds devices on the local network in one of two ways, chosen by the device model passed in.
 * Camera models run searchOverLAN on a background thread: it sends one UDP broadcast probe, then
 * polls for replies whose header is "WAI1" and reports the growing list to the listener. The
 * gateway model broadcasts a UDP text message holding the phone's Wi-Fi address and a TCP port, up
 * to three times. It then listens on that port for ten seconds and reports the text before the
 * first comma of each connection's data as a DID. isSearching and mSearchResultValid gate the two
 * paths, and OnSearchFinish ends each.
 */
package com.fenvarel.finder;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;

import com.fenvarel.enums.JswP2PDeviceModelEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.ifaces.IJswDeviceFinder;
import com.fenvarel.ifaces.OnDeviceSearchListener;
import com.jswutils.MLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class JswDeviceFinder implements IJswDeviceFinder{
    private final String TAG = "JswDeviceFinder";
    /**
     * Held only around one gateway broadcast; allowMulticast acquires it and releaseMulicast
     * releases it.
     */
    private WifiManager.MulticastLock multicastLock;

    // Settings (System properties; runs and tests on this machine set them): jsw.finder.broadcast (search address,
    // default 255.255.255.255), jsw.finder.camera.port / jsw.finder.gateway.port (probe destination ports)
    //for ip cam
    private static final String GROUP_IP = "255.255.255.255";
    /**
     * Local port the camera search binds to, and also the default destination port of the probe.
     */
    private static final int UDP_SERVER_PORT = 7200;
    /**
     * Each receive blocks at most this long; with the 50 ms interval, one timeout equals ten poll
     * slots.
     */
    private static final int UDP_TIMEOUT_IN_MS = 500;
    private static final int	RETRY_INTERVAL_MS = 50;

    private static final MLog Log = new MLog(false);

    OnDeviceSearchListener listener = null;

    ThreadSearchDev searchThread = null;

    /**
     * Volatile because the caller's thread clears it in stopSearch while the search thread reads
     * it between polls.
     */
    volatile boolean isSearching = false;

    private final Context mContext;

    /**
     * The broadcast socket binds this port locally as well as using it as the default destination
     * port.
     */
    private int SEARCH_BROADCAST_GATEWAY_PORT = 12000;

    /**
     * True only inside the ten-second gateway window. Both the accept loop and each reader check
     * it, so connections that arrive late are dropped.
     */
    private boolean mSearchResultValid = false;

    /**
     * Length of one gateway search window in ms, independent of the timeout passed to
     * searchForDevices.
     */
    private static int ONE_SEARCH_TIME = 10*1000;

    /**
     * The same value is written into the broadcast text and bound by TCPServerRunnable, so the
     * advertised port is the one being listened on.
     */
    private int SEARCH_TCP_LISTEN_PORT = 13000;
    private int SEARCH_TCP_READ_TIMEOUT = 3000;

    /**
     * Current accept-loop runnable. searchGatewayInfo sets it; the window timer clears it, or the
     * loop clears it itself when it ends.
     */
    private TCPServerRunnable mSearchThread= null;

    private final JswP2PDeviceModelEnum searchType;
    private final VendorEnum vendorType;

    public JswDeviceFinder(Context context, JswP2PDeviceModelEnum type, VendorEnum vendorEnum) {
        mContext = context;
        this.searchType = type;
        this.vendorType = vendorEnum;
    }

    @Override
    public void setListener(OnDeviceSearchListener ls) {
        this.listener = ls;
    }

    /**
     * For camera models, a second call is ignored while a search thread exists; the thread clears
     * searchThread when it finishes. The gateway model ignores timeOut_sec and uses the fixed
     * window, and other models do nothing.
     */
    @Override
    public void searchForDevices(int timeOut_sec) {
        Log.d(TAG, "Start search device");
        if ((JswP2PDeviceModelEnum.JSW_P2P_DEVICE_IPCAM == this.searchType)
                || (JswP2PDeviceModelEnum.JSW_P2P_DEVICE_SENSOR_CAM == this.searchType)) {
            if(this.searchThread == null) {
                Log.d(TAG, "Start search device");
                this.searchThread = new ThreadSearchDev(timeOut_sec);
                this.isSearching = true;
                this.searchThread.start();
            }

        } else if(JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY == this.searchType){
            searchGatewayInfo();
        }
    }

    /**
     * For camera models this clears isSearching and then waits for the search thread to exit. The
     * thread exits at its next check, up to one sleep plus one receive timeout later. The gateway
     * search is not stopped here and runs until its timer ends.
     */
    @Override
    public void stopSearch() {
        Log.d(TAG, "Stop search device entry");
        if((JswP2PDeviceModelEnum.JSW_P2P_DEVICE_IPCAM == this.searchType)
                || (JswP2PDeviceModelEnum.JSW_P2P_DEVICE_SENSOR_CAM == this.searchType)) {
            if(this.searchThread != null) {
                this.isSearching = false;
                this.searchThread.stopThread();
                this.searchThread = null;
            }

        } else if(JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY == this.searchType){
            
        }
        Log.d(TAG, "Stop search device exit");
    }

    private void fakeSearch() {
        int fakeResultCount = 10;
        List<JswDeviceSearchResult> devices = new ArrayList<JswDeviceSearchResult>();
        for(int i=0; i<fakeResultCount; i++) {
            try{Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
            JswDeviceSearchResult device = new JswDeviceSearchResult("Device" + String.valueOf(i));
            devices.add(device);
            if(this.listener != null) {
                this.listener.OnSearchResult(devices);
            }
            if(!this.isSearching) break;
        }
        if(this.listener != null) {
            this.listener.OnSearchFinish();
        }
    }

    /**
     * Runs on the search thread. The socket is bound before the probe is sent, so replies to the
     * probe land on it. A bind failure reports OnSearchFailed and returns without sending
     * OnSearchFinish.
     */
    private void searchOverLAN(int timeOut_sec) {
        Log.d(TAG, "searchOverLAN Entry");
        final List<JswDeviceSearchResult> devices = new ArrayList<JswDeviceSearchResult>();

        int totalReceieveTimeOut_in_ms = timeOut_sec * 1000;
        // Number of 50 ms slots in the timeout. For example, 5 s gives 5000 / 50 = 100, and the
        // loop then runs i from 0 to 100.
        int count = totalReceieveTimeOut_in_ms / RETRY_INTERVAL_MS;
        Log.d(TAG, "Retry count=" + count + " interval=" + RETRY_INTERVAL_MS + "ms");

        DatagramSocket ds = null;
        DatagramPacket dp = null;
        byte[] receiveBuffer = new byte[124];

        // create the socket and packet for receiving
        try {
            ds = new DatagramSocket(UDP_SERVER_PORT);
            ds.setSoTimeout(UDP_TIMEOUT_IN_MS);
        } catch (SocketException e) {
            Log.d(TAG,"Open UDP Socket " + UDP_SERVER_PORT + " fail msg:" + e.getMessage());
            if(null != listener) {
                listener.OnSearchFailed("Open UDP Socket " + UDP_SERVER_PORT + " fail msg:" + e.getMessage());
            }
            e.printStackTrace();
            return;
        }

        try {
            InetAddress addr = InetAddress.getByName(System.getProperty("jsw.finder.broadcast", GROUP_IP));
            // By default the probe goes to the broadcast address, and its destination port is the
            // same 7200 the socket is bound to.
            DatagramPacket sendPacket = new DatagramPacket(searchDID_Command, searchDID_Command.length, addr, Integer.getInteger("jsw.finder.camera.port", UDP_SERVER_PORT));
            ds.setBroadcast(true);
            ds.send(sendPacket);

            // Each pass sleeps one slot and then waits for a reply; the loop ends early once
            // isSearching is cleared.
            for(int i=0; i<=count && this.isSearching; i++) {
                try{Thread.sleep(RETRY_INTERVAL_MS);} catch(InterruptedException e) {e.printStackTrace();}
                if(!this.isSearching) break;
                dp = new DatagramPacket(receiveBuffer, 124);
                dp.setLength(124);
                // A timeout adds 500 / 50 = 10 slots on top of the loop's own increment. A silent
                // half second therefore uses 11 slots, which keeps the total run close to
                // timeOut_sec.
                try { ds.receive(dp); } catch (SocketTimeoutException e) { i += UDP_TIMEOUT_IN_MS / RETRY_INTERVAL_MS; continue; }

                String ip = dp.getAddress().toString();
                ip = ip.substring(1, ip.length());
                int port = dp.getPort();
                // The header is bytes 0 to 3 and the DID is bytes 16 to 32 (17 bytes), both
                // decoded as UTF-8 from the reused buffer.
                String head = new String(receiveBuffer, 0, 4, "UTF-8");
                String did = new String(receiveBuffer, 16, 17, "UTF-8");
                Log.d("Device", "Find dev did " + did + " head=" + head);
                String userDefined = new String(receiveBuffer, 48, 16, "UTF-8");
                // Only replies starting with "WAI1" count. Each one is appended without duplicate
                // filtering, and the whole list so far is passed to OnSearchResult, so a device
                // that answers twice appears twice.
                if (head.equals("WAI1")) {
                    devices.add(new JswDeviceSearchResult(did));
                    if(listener != null) {
                        listener.OnSearchResult(devices);
                    }
                }
            }
        } catch (IOException e) {
            // Send or receive errors report OnSearchFailed, then fall through to close the socket
            // and still send OnSearchFinish.
            e.printStackTrace();
            if(null != listener) {
                listener.OnSearchFailed("SearchDID SocketException msg:" + e.getMessage());
            }
        }

        if(ds != null) {
            ds.close();
        }

        if (null != listener) {
            listener.OnSearchFinish();
        }
    }

    /**
     * Android Wi-Fi can filter out multicast packets unless a multicast lock is held, so the lock
     * is acquired before the gateway broadcast.
     */
    private void allowMulticast() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        this.multicastLock = wifiManager.createMulticastLock("multicast.test");
        this.multicastLock.acquire();
    }

    private void releaseMulicast() {
        if(this.multicastLock != null) {
            this.multicastLock.release();
        }
    }

    /**
     * Converts the int from WifiInfo.getIpAddress into dotted text. The lowest byte is printed
     * first and the highest byte last.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    /**
     * Runs the read on a pool thread and waits up to timeoutInMs for it. A timeout, failure or
     * interruption leaves -1, which is also what read returns at end of stream, so callers treat
     * -1 as "no data". A new pool is made for each call; cancel(true) interrupts a pending read,
     * and shutdown lets the pool end.
     */
    private int readWithTimeout(final InputStream inputStream, final byte buffer[], int timeoutInMs) {
        int retValue = -1;
        ExecutorService es= Executors.newFixedThreadPool(2);
        Callable<Integer> call=new Callable<Integer>(){
            @Override
            public Integer call() throws Exception{
                return inputStream.read(buffer, 0, buffer.length);
            }
        };

        Future<Integer> future=es.submit(call);
        try{
            retValue = future.get(timeoutInMs, TimeUnit.MILLISECONDS);
        }catch (Exception e){
        }
        future.cancel(true);
        es.shutdown();
        return retValue;
    }

    /**
     * Switches Wi-Fi on if it is off, then returns the current connection's address as dotted
     * text.
     */
    public static String getWiFiIP(Context context) {
        WifiManager wm = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (!wm.isWifiEnabled()) {
            wm.setWifiEnabled(true);
        }

        WifiInfo wifiInfo = wm.getConnectionInfo();

        return intToIp(wifiInfo.getIpAddress());
    }

    /**
     * Sends one datagram, "search_gateway:<ip>:<port>", carrying this device's Wi-Fi address and
     * the TCP listen port, and holds the multicast lock only for the send. Errors are logged and
     * swallowed; the socket is closed and the lock released either way.
     */
    private void sendSearchGatewayBroadcast() {

        Log.d(TAG, "Send broadcast to search gateway");
        String gateWayIp = getWiFiIP(mContext);
        int port = SEARCH_TCP_LISTEN_PORT;
        String localAddress = "search_gateway:" + gateWayIp + ":" + port;
        DatagramSocket ds = null;

        allowMulticast();

        try {
            ds = new DatagramSocket(SEARCH_BROADCAST_GATEWAY_PORT);
            byte[] buffer = new byte[localAddress.length()];
            DatagramPacket dp = new DatagramPacket(buffer, localAddress.length());
            byte[] dataToSent = localAddress.getBytes();
            dp.setData(dataToSent);
            dp.setLength(dataToSent.length);
            dp.setPort(Integer.getInteger("jsw.finder.gateway.port", SEARCH_BROADCAST_GATEWAY_PORT));
            dp.setAddress(InetAddress.getByName(System.getProperty("jsw.finder.broadcast", "255.255.255.255")));
            ds.send(dp);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Send broadcast error " + e.toString());
        }

        if (ds != null) {
            ds.close();
        }

        releaseMulicast();
    }

    /**
     * Checked before each repeat broadcast and before OnSearchFinish; searchGatewayInfo resets it
     * to false.
     */
    private boolean stopGatewaySearch = false;

    /**
     * Sends one broadcast on a new thread, then calls itself again after 3 s with the count
     * increased. Counts 0, 1 and 2 give three broadcasts about 3 s apart, and count 3 stops.
     * CountDownTimer posts through a Handler, so this must start on a thread with a Looper.
     */
    private void sendUdpSearchRequest(final int timeoutCount) {
        if(timeoutCount >= 3 || this.stopGatewaySearch) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendSearchGatewayBroadcast();
            }
        }).start();

        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (!stopGatewaySearch) {
                    sendUdpSearchRequest(timeoutCount + 1);
                }
            }
        }.start();
    }

    /**
     * Ten-second window timer, replaced on each searchGatewayInfo call.
     */
    CountDownTimer mSearchTimer ;

    /**
     * Cancels any running window timer, restarts the broadcasts and opens a new window. An
     * existing accept loop is reused; otherwise a new one starts after mSearchResultValid is set,
     * so its first connection is already accepted. Must be called from a Looper thread because of
     * the timers.
     */
    public void searchGatewayInfo() {
        Log.d(TAG, "Strt search Gateway");
        this.stopGatewaySearch = false;
        if(null != this.mSearchTimer) {
            this.mSearchTimer.cancel();
        }

        sendUdpSearchRequest(0);
        mSearchResultValid = true;

        this.mSearchTimer= new CountDownTimer(ONE_SEARCH_TIME, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Clearing the flag first makes the accept loop and any reader still running drop
                // their results.
                mSearchResultValid = false;
                mSearchTimer = null;
                // The window is over: the listening port is released for the next search.
                if (mSearchThread != null) {
                    mSearchThread.close();
                    mSearchThread = null;
                }
                // OnSearchFinish is sent only if the search was not stopped and a listener is set.
                if (!stopGatewaySearch && listener != null) {
                    listener.OnSearchFinish();
                }
            }
        };
        this.mSearchTimer.start();

        if(null == mSearchThread) {
            mSearchThread = new TCPServerRunnable();
            new Thread(mSearchThread).start();
        }
    }

    public VendorEnum getVendor() {
        return this.vendorType;
    }

    /**
     * Background thread for one camera search. timeOut defaults to 2 s, but the only constructor
     * always overwrites it.
     */
    class ThreadSearchDev extends Thread {
        int timeOut = 2;

        ThreadSearchDev(int timeOut) {
            this.timeOut = timeOut;
        }

        @Override
        public void run() {
            super.run();
            searchOverLAN(timeOut);
            // Clearing the field lets the next searchForDevices call start a new thread.
            searchThread = null;
        }

        /**
         * Waits for the thread to end without interrupting it. The caller must clear isSearching
         * first, as stopSearch does, or this blocks for the rest of the timeout.
         */
        public void stopThread() {
            Log.d(TAG, "stopThread Entry");
            try{
                if(this.isAlive()) {
                    try {
                        this.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }catch (NullPointerException e) {

            }
            Log.d(TAG, "stopThread Exit");
        }
    }

    /**
     * Fixed probe payload broadcast by searchOverLAN, sent unchanged on every search.
     */
    private static byte[] searchDID_Command = {0x57, 0x41, 0x49, 0x30, 0x00, 0x20, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            (byte) 0xA8, (byte) 0x9E, (byte) 0xb6, (byte) 0xcf,
            0x00,0x00,0x00,0x00};

    /**
     * Handles one gateway connection on its own thread. It reads up to 128 bytes within 3 s,
     * decodes them with the platform charset, and reports the text before the first comma as a DID
     * in a one-element list. Text without a comma is reported whole.
     */
    class TCPReadDataRunnable implements Runnable {
        private Socket socket;

        public TCPReadDataRunnable(Socket s) {
            socket = s;
        }
        @Override
        public void run() {
            Log.d(TAG, "Receive tcp data");
            try {
                InputStream iStream = socket.getInputStream();
                byte buffer[]= new byte[128];
                int len = readWithTimeout(iStream, buffer, SEARCH_TCP_READ_TIMEOUT);
                if(-1 != len){
                    String result = new String(buffer, 0, len);
                    // Rechecked because the window can close between accept and read.
                    if(true == mSearchResultValid) {
                        Log.e("gateway lan search","result:"+result);
                        List<JswDeviceSearchResult> devices = new ArrayList<JswDeviceSearchResult> ();
                        String[] aDid = result.split(",");
                        JswDeviceSearchResult device = new JswDeviceSearchResult(aDid[0]);
                        devices.add(device);
                        if( listener != null ) {
                            listener.OnSearchResult(devices);
                        }
                    }
                }
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accept loop for gateway replies. It runs until bind or accept throws, which close() causes
     * by closing the server socket. On exit it clears mSearchThread only if that field still
     * points to this runnable, so a newer loop is not lost.
     */
    class TCPServerRunnable implements Runnable {
        /**
         * Volatile so that close(), called from the timer's thread, sees the socket created on the
         * loop thread.
         */
        private volatile ServerSocket server;

        void close() {
            try {
                if (server != null) server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                server = new ServerSocket(SEARCH_TCP_LISTEN_PORT);
                while (true) {
                    Socket socket = server.accept();
                    // Outside the window, connections are closed at once instead of being read.
                    if (true == mSearchResultValid) {
                        new Thread(new TCPReadDataRunnable(socket)).start();
                    } else {
                        try { socket.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                }
            } catch (Exception ex) {
                if (mSearchThread == this) mSearchThread = null;
            }
        }
    }
}
