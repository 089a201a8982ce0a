/*
 * Wraps the native PPPP session calls for a camera or gateway. It sets up the native library and
 * AES codec once, opens and checks sessions, and turns negative native return codes into
 * JswGeneralException results. Every read goes through readToBuffer, which repeats PPPP_Read until
 * the requested byte count has been appended to the caller's data buffer. readCamData and
 * readGatewayData use it first for fixed-size headers, then for a payload whose length comes from
 * those headers, and they reuse the buffers held by the caller's result object. Writes build a
 * header plus payload, may encrypt it, and send it with PPPP_Write. The XOR key fields are
 * per-instance state that each EncryptPacket call reads and advances.
 */
package com.p2p.pppp_api;

import android.util.Log;

import com.syrevio.util.AESCodec;
import com.syrevio.util.AESUtils;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.exception.JswGeneralException;
import com.jswutils.MLog;
import com.fenvarel.camera.p2p.extend.AVFrameHead;
import com.fenvarel.camera.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.AVStreamIOHead;
import com.p2p.extend.Packet;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class JswP2PCmd {

	private static final String TAG = "JswP2PCmd";
	private static final MLog LOG = new MLog(false);

	/**
	 * Shared by every instance and guarded only through the two synchronized static methods, so
	 * repeated initialize or deInitialize calls do nothing until the state flips.
	 */
	static boolean isInitialized = false;

	public static synchronized void initialize()
	{
		if(!isInitialized) {
			// The native library receives INIT_P2P_PARAM encoded with the platform default
			// charset. The AES codec is set up in the same guarded step, so the two always come up
			// together.
			PPPP_APIs.PPPP_Initialize(INIT_P2P_PARAM.getBytes());
			AESCodec.AES_Init();
			isInitialized = true;
		}
	}

	public static synchronized void deInitialize()
	{
		if(isInitialized) {
			// This runs only if initialize ran. A later initialize, for example from the next
			// connect, sets both up again.
			PPPP_APIs.PPPP_DeInitialize();
			AESCodec.AES_Deinit();
			isInitialized = false;
		}
	}

	/**
	 * connect cam
	 * 
	 * @param camId
	 *            cameraId
	 * @return sessionHandle
	 * @throws JswGeneralException
	 */
	public int connect(String camId)
			throws JswGeneralException {

		LOG.d(TAG, "start connect dev: " + camId);

		// connect initializes lazily, so callers need not call initialize first.
		initialize();

		// A negative result is an error code rather than a handle. Zero or above is the handle
		// that later reads, writes, checks and the close all take.
		int sessionHandle = PPPP_APIs.PPPP_Connect(camId, (byte) 1,
				0);

		if (sessionHandle < 0) {

			GeneralResultEnum result = GeneralResultEnum.CONNECT_FAIL;

			// map the native error codes to results
			if (sessionHandle == -4 || sessionHandle == -8) {
				result = GeneralResultEnum.NO_SUCH_DEVICE;
			} else if (sessionHandle == -6) {
				result = GeneralResultEnum.DEVICE_NOT_ONLINE;
			} else {
				result = GeneralResultEnum.CONNECT_FAIL;
			}

			// For example, a return of -6 throws DEVICE_NOT_ONLINE, while -1 or any other unlisted
			// negative code throws CONNECT_FAIL.
			throw new JswGeneralException(result, "Connect fail");
		}
		LOG.d(TAG, "connect succeed: "+camId+ ", handleSession= " + sessionHandle);

		return sessionHandle;

	}

	/**
	 * 
	 * @param sessionHandle
	 *            sessionHandle value returned by P2P connect
	 * @return st_PPPP_Session
	 *         The stSessionInfo #st_PPPP_Session is used to return the struct
	 *         containing information for a PPPP session
	 */
	public st_PPPP_Session check(int sessionHandle) {

		st_PPPP_Session sessionInfo = new st_PPPP_Session();

		// The native call fills sessionInfo. Any nonzero result makes this method return null, so
		// callers must check for null.
		int ret = PPPP_APIs.PPPP_Check(sessionHandle, sessionInfo);
		if (ret == 0) {
			return sessionInfo;
		} else {
			return null;
		}

	}

	public void disconnect(int sessioHandle) {

		PPPP_APIs.PPPP_Close(sessioHandle);

	}

	/**
	 *
	 * @param sessionHandle
	 *            sessionHandle value returned by P2P connect
	 * @param channelIDRead 是p2p管道通道
	 * @param ttlBuf
	 *            读取到的数据
	 * @param tempBuf
	 *            读取数据时候的临时变量
	 * @param lenTobeRead
	 *            需要读取的字节数
	 * @param i32ReadTimeout 超时毫秒时间
	 * @throws JswGeneralException
	 */
	private void readToBuffer(int sessionHandle,byte channelIDRead, byte[] ttlBuf, byte[] tempBuf, int lenTobeRead, int i32ReadTimeout) throws JswGeneralException
	{
		// A one-element array lets the native read report back how many bytes it actually
		// delivered on each call.
		int[] data_size = new int[1];
		int i32WantReadTotalSize = 0;
		int cnt = 0;
		int retRead = -1;
		while(i32WantReadTotalSize < lenTobeRead)
		{
			// Each call asks only for the bytes still missing. PPPP_Read overwrites data_size[0]
			// with the count it delivered.
			data_size[0] = lenTobeRead - i32WantReadTotalSize;
			retRead = PPPP_APIs.PPPP_Read(sessionHandle, channelIDRead, tempBuf, data_size, i32ReadTimeout);
			try {
				// Each call's bytes land at the start of tempBuf and are appended to ttlBuf at the
				// running offset. A count that overruns either buffer throws from arraycopy and is
				// reported as CONNECT_FAIL.
				System.arraycopy(tempBuf, 0, ttlBuf, i32WantReadTotalSize, data_size[0]);
			} catch (Exception e) {
				LOG.e("read AV data","out of buffer size");
				throw new JswGeneralException(GeneralResultEnum.CONNECT_FAIL ,"Read fail");
			}
			// The count is added before retRead is examined, so bytes delivered by a call that
			// also timed out still count toward the total.
			i32WantReadTotalSize += data_size[0];
			// Any nonnegative result resets the counter. Only ten -3 results in a row, with other
			// results between them, raise TIMEOUT.
			if(retRead >= 0) {
				cnt = 0;
			}
			else if (retRead == -3) {
				// read timed out, retry
				cnt++;
			}
			else {
				// Any other negative code leaves the loop so that the checks below can map it.
				break;
			}

			if(cnt >= 10)
			{
				LOG.d(TAG,"TIMEOUT: sessionHandle= " + sessionHandle);
				throw new JswGeneralException(GeneralResultEnum.TIMEOUT ,"Read Timeout");
			}
		}

		// Session-closed and invalid-handle codes get their own results. Any other early exit that
		// left fewer bytes than requested becomes CONNECT_FAIL. When lenTobeRead is 0 the loop
		// never runs, retRead stays -1, and the method returns without reading.
		if (retRead == -13) {
			throw new JswGeneralException(GeneralResultEnum.SESSION_CLOSED_TIMEOUT ,"Session closed Timeout");
		}
		else if (retRead == -12) {
			throw new JswGeneralException(GeneralResultEnum.SESSION_CLOSED_REMOTE ,"Session closed remote");
		}
		else if (retRead == -14) {
			throw new JswGeneralException(GeneralResultEnum.SESSION_CLOSED_CALLED ,"Session closed called");
		}
		else if (retRead == -11) {
			throw new JswGeneralException(GeneralResultEnum.INVALID_SESSION_HANDLE ,"Invalid session handle");
		}
		else if (i32WantReadTotalSize < lenTobeRead) {
			throw new JswGeneralException(GeneralResultEnum.CONNECT_FAIL ,"Read fail");
		}
	}

	private void skipPayload(int sessionHandle, byte channelIDRead, JswP2PReadResult p2pReadResult, int i32ReadTimeout) throws JswGeneralException
	{
		// The stream header's size includes the 16-byte sub-header already consumed, so only the
		// remainder is drained. For example, a size of 116 reads and discards 100 bytes. A size of
		// 16 or less, or a remainder above MAX_SIZE_DATA_BUF, reads nothing.
		int skipSize = p2pReadResult.getpStreamIOHead().getDataSize() - 16;
		if (skipSize > 0 && skipSize <= JswP2PReadResult.MAX_SIZE_DATA_BUF) {
			p2pReadResult.requestBuffer(skipSize);
			readToBuffer(sessionHandle, channelIDRead, p2pReadResult.getDataBuf(), p2pReadResult.getTempBuf(), skipSize, i32ReadTimeout);
		}
	}

	/**
	 * Reads one message: a 4-byte stream header, then a 16-byte sub-header chosen by stream type,
	 * then the payload. On return, dataBuf holds the payload and dataSize its length. dataSize
	 * stays 0 on an oversized payload or a failed sub-header decrypt.
	 */
	public void readCamData(int sessionHandle,byte[] AES128_Key,  byte channelIDRead,JswP2PReadResult p2pReadResult,int i32ReadTimeout,boolean enableDecrypt) throws JswGeneralException
	{
		LOG.d(TAG,"Read CamData: sessionHandle= " + sessionHandle);
		if(p2pReadResult == null) {
			return;
		}
		byte xorCodeForIOCtrlRead = 0,xorCodeFrame = 0;
		int i32DataSize = 0;
		// The size is cleared first, so every early return below leaves the result marked as
		// holding no data.
		p2pReadResult.setDataSize(0);
		/** 首先读取流的头，4个字节，通过头知道读取类型*/
		p2pReadResult.requestBuffer(4);
		// The stream header always uses a fixed 50 ms timeout rather than i32ReadTimeout, so an
		// idle channel throws TIMEOUT after ten 50 ms attempts.
		readToBuffer(sessionHandle,channelIDRead, p2pReadResult.getDataBuf(), p2pReadResult.getTempBuf(), 4, 50);
		p2pReadResult.getpStreamIOHead().setData(p2pReadResult.getDataBuf());
		LOG.d(TAG,"StreamT Type=" + p2pReadResult.getpStreamIOHead().getStreamIOType() + " Size=" + p2pReadResult.getpStreamIOHead().getDataSize());
		int streamType = p2pReadResult.getpStreamIOHead().getStreamIOType();
		if(p2pReadResult.getpStreamIOHead().getStreamIOType() == P2PCameraSteamIOTypeEnum.SIO_TYPE_AUTH.getType())
		{
			// The auth sub-header is never decrypted. Its payload length comes from the stream
			// header minus 16, so a stream size of 48 gives a 32-byte payload.
			p2pReadResult.requestBuffer(16);
			readToBuffer(sessionHandle, channelIDRead, p2pReadResult.getDataBuf(), p2pReadResult.getTempBuf(), 16, 50);
			p2pReadResult.getStAuthHead().setData(p2pReadResult.getDataBuf());
			i32DataSize = p2pReadResult.getpStreamIOHead().getDataSize() - 16;
		}
		else if(p2pReadResult.getpStreamIOHead().getStreamIOType() == P2PCameraSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType())
		{
			p2pReadResult.requestBuffer(16);
			// With decryption enabled, the 16 bytes are AES-decrypted in place before being
			// parsed. On failure the rest of the message is drained and the method returns with
			// dataSize still 0.
			readToBuffer(sessionHandle,channelIDRead, p2pReadResult.getDataBuf(), p2pReadResult.getTempBuf(), 16, i32ReadTimeout);
			if(enableDecrypt && DecryptPacket(p2pReadResult.getpStreamIOHead().getStreamIOType(), p2pReadResult.getDataBuf(), 16, AES128_Key) < 0) {
				skipPayload(sessionHandle, channelIDRead, p2pReadResult, i32ReadTimeout);
				return;
			}
			p2pReadResult.getStIOCtrlHead().setData(p2pReadResult.getDataBuf(),0);
			// The payload length and XOR key are taken from the decrypted sub-header, so both are
			// meaningless if that decryption was skipped while the sender encrypted.
			i32DataSize = p2pReadResult.getStIOCtrlHead().getDataSize();
			xorCodeForIOCtrlRead = p2pReadResult.getStIOCtrlHead().getXorKey();
		}
		// This uses the saved streamType. Video, audio and file messages share the frame
		// sub-header layout and its handling.
		if (streamType == P2PCameraSteamIOTypeEnum.SIO_TYPE_VIDEO.getType() ||
				streamType == P2PCameraSteamIOTypeEnum.SIO_TYPE_AUDIO.getType() ||
				streamType == P2PCameraSteamIOTypeEnum.SIO_TYPE_FILE.getType()) {
			p2pReadResult.requestBuffer(16);
			readToBuffer(sessionHandle, channelIDRead, p2pReadResult.getDataBuf(), p2pReadResult.getTempBuf(), 16, i32ReadTimeout);
			if(enableDecrypt && DecryptPacket(p2pReadResult.getpStreamIOHead().getStreamIOType(), p2pReadResult.getDataBuf(), 16, AES128_Key) < 0) {
				skipPayload(sessionHandle, channelIDRead, p2pReadResult, i32ReadTimeout);
				return;
			}
			p2pReadResult.getStFrameHead().setData(p2pReadResult.getDataBuf(),0);
			i32DataSize = p2pReadResult.getStFrameHead().getDataSize();
			xorCodeFrame = p2pReadResult.getStFrameHead().getXorKey();
		}

		// An oversized payload returns here with dataSize still 0, so the caller sees an empty
		// message.
		if(i32DataSize> JswP2PReadResult.MAX_SIZE_DATA_BUF)
		{
			LOG.d(TAG,"To Large Data =" + i32DataSize);
			return;
		}
		else if(i32DataSize > 0)
		{
			// This grows the buffers if needed; a request that fits keeps the existing arrays.
			p2pReadResult.requestBuffer(i32DataSize);
			readToBuffer(sessionHandle,channelIDRead, p2pReadResult.getDataBuf(), p2pReadResult.getTempBuf(), i32DataSize, i32ReadTimeout);
			// Auth payloads are never XOR-decoded. Every other type uses the key taken from its
			// own sub-header.
			if(enableDecrypt && streamType != P2PCameraSteamIOTypeEnum.SIO_TYPE_AUTH.getType())
			{
				byte xorCode = 0;
				if(streamType == P2PCameraSteamIOTypeEnum.SIO_TYPE_IOCTRL.getType())
					xorCode = xorCodeForIOCtrlRead;
				else if(streamType == P2PCameraSteamIOTypeEnum.SIO_TYPE_VIDEO.getType())
					xorCode = xorCodeFrame;
				else if(streamType == P2PCameraSteamIOTypeEnum.SIO_TYPE_AUDIO.getType())
					xorCode = xorCodeFrame;
				else if(streamType == P2PCameraSteamIOTypeEnum.SIO_TYPE_FILE.getType())
					xorCode = xorCodeFrame;
				// Each payload byte is XORed with one key byte. XOR undoes itself, so this
				// reverses the single-key XOR that EncryptPacket applies to outgoing payloads.
				DecryptData(p2pReadResult.getDataBuf(), i32DataSize, xorCode);
			}
		}
		// dataSize is set only on the path that read the whole payload.
		p2pReadResult.setDataSize(i32DataSize);
	}

	/**
	 * Reads a 10-byte gateway header, then a payload of the length that header gives. Command 89
	 * payloads are unwrapped by DecryptGatewayData.
	 */
	public void readGatewayData(int sessionHandle,byte[] AES128_Key,  byte channelIDRead,JswP2PGatewayReadResult p2pReadResult,int i32ReadTimeout,boolean enableDecrypt) throws JswGeneralException
	{
		if(p2pReadResult == null) {
			return;
		}
		// dataSize is cleared first, so a read that throws leaves it at 0.
		p2pReadResult.setDataSize(0);

		LOG.d(TAG,"Read GatewayData:");
		int i32DataSize=0;
		p2pReadResult.requestBuffer(10);
		readToBuffer(sessionHandle,channelIDRead, p2pReadResult.getDataBuf(), p2pReadResult.getTempBuf(), 10, i32ReadTimeout);

		p2pReadResult.getHeader().setData(p2pReadResult.getDataBuf());
		i32DataSize = p2pReadResult.getHeader().getPayloadLen();
		// A payload length of zero or less reads no payload bytes.
		if(i32DataSize>0) {
			p2pReadResult.requestBuffer(i32DataSize);
			readToBuffer(sessionHandle,channelIDRead, p2pReadResult.getDataBuf(), p2pReadResult.getTempBuf(), i32DataSize, i32ReadTimeout);
		}
		// This is set before decryption because DecryptGatewayData takes dataSize as the
		// ciphertext length.
		p2pReadResult.setDataSize(i32DataSize);

		// command 89 carries an encrypted gateway packet
		if(89 ==  p2pReadResult.getHeader().getCommand()) {
			// Decryption here depends only on the command, not on enableDecrypt. Afterwards the
			// header object describes the inner, decrypted frame.
			DecryptGatewayData(p2pReadResult, AES128_Key);
			LOG.d(TAG,"DecData Cmd= " + p2pReadResult.getHeader().getCommand() +", DataSize= " + p2pReadResult.getHeader().getPayloadLen());
		}else {
			LOG.d(TAG,"Read Cmd= " + p2pReadResult.getHeader().getCommand() +", Count= " + p2pReadResult.getHeader().getCount() +", DataSize= " + p2pReadResult.getDataSize());
		}

	}

	public int sendGatewayData(boolean enableEncrypt,int sessionHandle,byte[] AES128_Key,byte channelIDWrite, int CMD, int i32Count, byte[] data, int dataLength) throws JswGeneralException
	{
		JswGatewayHeader gatewayHeader = new JswGatewayHeader(CMD,i32Count,dataLength);
		LOG.d(TAG,"Send GatewayData: CMD= "+CMD);
		Log.w(TAG,"Send IO sessionHandle = " + sessionHandle +", CMD = " + CMD);

		// The frame is the 10-byte header followed by the first dataLength bytes of data. data
		// must hold at least dataLength bytes.
		byte[] fullData = new byte[10+dataLength];
		System.arraycopy(gatewayHeader.getBytes(), 0, fullData, 0, 10);
		if(dataLength>0)
			System.arraycopy(data, 0, fullData, 10, dataLength);

		int r = -1;
		if(enableEncrypt)
		{
			// The whole plaintext frame, inner header included, is wrapped into a new command-89
			// frame. The write length becomes the wrapper's length rather than 10 plus dataLength.
			fullData = EncryptGatewayData(fullData, fullData.length, AES128_Key);
			r = PPPP_APIs.PPPP_Write(sessionHandle, channelIDWrite, fullData, fullData.length);
			LOG.d(TAG,"Send Enc Cmd="+CMD +", Count= " + i32Count +", DataSize= " + fullData.length);
		}
		else
		{
			LOG.d(TAG,"Send Cmd="+CMD +", Count= " + i32Count +", DataSize= " + dataLength);
			r = PPPP_APIs.PPPP_Write(sessionHandle, channelIDWrite, fullData, fullData.length);
		}

		// Only these four session codes throw. Any other result, negative or not, is returned to
		// the caller.
		if(r == -13)
		{
			throw new JswGeneralException(GeneralResultEnum.SESSION_CLOSED_TIMEOUT ,"Read Timeout");
		} else if(r == -12)
		{
			throw new JswGeneralException(GeneralResultEnum.SESSION_CLOSED_REMOTE ,"Session closed remote");
		}
		else if (r == -14) {
			throw new JswGeneralException(GeneralResultEnum.SESSION_CLOSED_CALLED ,"Session closed called");
		}
		else if (r == -11) {
			throw new JswGeneralException(GeneralResultEnum.INVALID_SESSION_HANDLE ,"Invalid session handle");
		}
		return r;

	}
	/**
	 * The IOCTRL key starts at 2. Each IOCTRL packet with a payload carries the current key in
	 * byte 8, and the next key becomes byte 0 XOR that key. For example, a first packet with
	 * dataLength 8 has byte 0 = 24 (0x18), so the next key is 0x18 ^ 0x02 = 0x1A.
	 */
	byte m_nextXorKeyForIO = 2;
	byte m_nextXorKeyForAudio = 3;
	/**
	 * Expects a 4-byte stream header, a 16-byte sub-header at offsets 4 to 19, and the payload
	 * from offset 20. Buffers shorter than 20 bytes are left untouched. The buffer is changed in
	 * place.
	 */
	void EncryptPacket(byte[] buf, int len, byte[] AES128_Key)
	{
		if (len < 20) {
			return;
		}
		AVStreamIOHead head = new AVStreamIOHead();
		head.setData(buf);

		AVIOCtrlHead pIOHead;
		AVFrameHead pFrameHead;
		switch (P2PCameraSteamIOTypeEnum.getInstance(head.getStreamIOType()))
		{
			case SIO_TYPE_IOCTRL:
				pIOHead = new AVIOCtrlHead();
				pIOHead.setData(buf,4);
				if (pIOHead.getDataSize() > 0) {
					// Byte 8 lies inside the sub-header, so the key itself is AES-encrypted
					// together with the rest of that header below.
					buf[8] = m_nextXorKeyForIO;
					m_nextXorKeyForIO = (byte) (buf[0] ^ buf[8]&0xff);
					// The payload runs from offset 20 for the sub-header's DataSize bytes, so the
					// buffer must hold at least 20 plus DataSize bytes.
					for (int i = 20; i < pIOHead.getDataSize() + 20; i++) {
						buf[i] = (byte) (buf[i] ^ (buf[8]&0xff));
					}
				}
				break;
			case SIO_TYPE_AUDIO:
				pFrameHead = new AVFrameHead();
				pFrameHead.setData(buf,4);
				if (pFrameHead.getDataSize() > 0) {
					// Audio frames always carry key 0 in byte 8.
					buf[8] = 0;
					m_nextXorKeyForAudio = (byte) (buf[0] ^ buf[8]&0xff);
					for (int i = 20; i < pFrameHead.getDataSize() + 20; i++) {
						buf[i] = (byte) (buf[i] ^ (buf[8]&0xff));
					}
				}
				break;
			default:
				break;
		}
		// Only the 16 sub-header bytes are AES-encrypted; the stream header and payload stay
		// outside it. The result is written back only when the codec reports a positive length,
		// otherwise the plaintext header is sent as it is.
		byte[] encibuf = new byte[32];
		byte[] tmpbuf = new byte[16];
		Arrays.fill(encibuf, (byte) 0);
		System.arraycopy(buf, 4, tmpbuf, 0, 16);
		if(AESCodec.AES_Encrypt(128, tmpbuf, 16, AES128_Key, 16, encibuf) > 0)
		{
			System.arraycopy(encibuf, 0, buf, 4, 16);
		}
	}

	/**
	 * Decrypts the first 16 bytes of buf in place. Returns 0 on success, or -2 when the codec
	 * reports zero or less, leaving buf unchanged. size must be at least 16.
	 */
	int DecryptPacket(int type,byte[] buf, int size, byte[] AES128_Key)
	{
		byte[] encibuf = new byte[size];
		byte[] decibuf = new byte[size*2];
		System.arraycopy(buf, 0, encibuf, 0, size);
		int rs = AESCodec.AES_Decrypt(128, encibuf, 16, AES128_Key, 16, decibuf);
		if(rs> 0)
		{
			System.arraycopy(decibuf, 0, buf, 0, size);
			return 0;
		}
		else
			return -2;
	}

	void DecryptData(byte[] buf, int size, byte xorCode)
	{
		for (int i = 0; i < size; i++) {
			buf[i] = (byte) (buf[i]^(xorCode&0xff));
		}
	}

	public void sendIOCtrl(int sessioinHandle,byte[] AES128_Key,int avIndex , int commandType, byte[] data, int dataLength,boolean enableEncrypt) throws JswGeneralException
	{
		LOG.d(TAG,"Send IOCtrl:");
		// The layout is a little-endian length of 16 plus dataLength in bytes 0 to 3, the command
		// in bytes 4 and 5, the payload length in bytes 6 and 7, zeros up to byte 19, then the
		// payload. For example, command 0x1234 with 8 bytes starts 18 00 00 avIndex 34 12 08 00.
		byte[] buffer_data = new byte[20 + dataLength];
		Arrays.fill(buffer_data, (byte) 0);

		byte[] len = Packet.intToByteArray_Little(16 + dataLength);
		System.arraycopy(len, 0, buffer_data, 0, 4);

		// This overwrites the high byte of the length just copied, so the length field keeps only
		// its low three bytes.
		buffer_data[3] =(byte)avIndex;

		buffer_data[4] = (byte) (commandType >> 0);
		buffer_data[5] = (byte) (commandType >> 8);

		// With null data, bytes 6 and 7 stay 0 and the payload area is sent as dataLength zero
		// bytes.
		if (data != null) {
			buffer_data[6] = (byte) (dataLength >> 0);
			buffer_data[7] = (byte) (dataLength >> 8);
			System.arraycopy(data, 0, buffer_data, 20, dataLength);
		}

		// Encryption is skipped when avIndex equals the auth stream type value. Each encrypted
		// send advances m_nextXorKeyForIO.
		if((enableEncrypt) && (avIndex != P2PCameraSteamIOTypeEnum.SIO_TYPE_AUTH.getType())) {
			EncryptPacket(buffer_data, buffer_data.length, AES128_Key);
		}

		int r = PPPP_APIs.PPPP_Write(sessioinHandle, P2PCamChannelEnum.IOCTRL.getType(),buffer_data, buffer_data.length);
		GeneralResultEnum.P2PErrorCodeToException(r);
	}

	/**
	 * fullData must already hold the stream header and frame sub-header. It is always encrypted,
	 * in place, whatever the caller's settings, and the changed bytes are what gets written.
	 */
	public void sendAVData(int sessioinHandle,byte[] AES128_Key,byte channelIDWrite, byte[] fullData, int dataLength) throws JswGeneralException
	{
		LOG.d(TAG,"Send AVData:");
		EncryptPacket(fullData, dataLength, AES128_Key);
		int r = PPPP_APIs.PPPP_Write(sessioinHandle, channelIDWrite, fullData, dataLength);
		GeneralResultEnum.P2PErrorCodeToException(r);
	}
	
	public int checkWriteBuffer(int session_handle,byte channelIDWrite)
	{
		int[] write_buffer_size = new int[1];
		int[] read_buffer_size = new int[1];
		// Only the pending write amount is returned; the read amount the native call reports is
		// discarded.
		PPPP_APIs.PPPP_Check_Buffer(session_handle, channelIDWrite, write_buffer_size, read_buffer_size);
		return write_buffer_size[0];
	}

	/**
	 * Copies the first dataLength bytes, encrypts them with AESUtils, and prepends a new gateway
	 * header with command 89, count 1 and the ciphertext length. The result is 10 bytes longer
	 * than the ciphertext.
	 */
	byte[] EncryptGatewayData(byte[] originData,int dataLength, byte[] AES128_Key)
	{
		byte[] originData2 = new byte[dataLength];
		System.arraycopy(originData, 0, originData2, 0, dataLength);

		byte[] encryptedData = AESUtils.encryptAES(originData2,AES128_Key);
		LOG.d(TAG, " EncryptData Length= " + encryptedData.length);
		JswGatewayHeader gatewayHeader = new JswGatewayHeader(89,1,encryptedData.length);
		byte[] fullData = new byte[10+encryptedData.length];
		System.arraycopy(gatewayHeader.getBytes(), 0, fullData, 0, 10);
		System.arraycopy(encryptedData, 0, fullData, 10, encryptedData.length);

		return fullData;
	}
	private static byte[] decrypt(byte[] aesKey,byte[] encryptedBytes)throws Exception{

		Cipher cipher = null;
		Key key = new SecretKeySpec(aesKey, "AES");
		// Names the provider registered as BC; Cipher.getInstance throws if no provider by that
		// name is installed.
		cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
		cipher.init(Cipher.DECRYPT_MODE, key);

		return cipher.doFinal(encryptedBytes);
	}

	/**
	 * The ciphertext is the first dataSize bytes of dataBuf. The decrypted bytes begin with an
	 * inner 10-byte header that replaces the header object's contents. The result is always 0.
	 */
	int DecryptGatewayData(JswP2PGatewayReadResult p2pReadResult, byte[] AES128_Key)
	{

		int dataLength = p2pReadResult.getDataSize();
		LOG.d(TAG,"Dec DataSize= " + dataLength);
		byte[] encryptedData = new byte[dataLength];
		System.arraycopy(p2pReadResult.getDataBuf(), 0, encryptedData, 0, dataLength);
		byte[] decryptedData = AESUtils.decryptAESBytes(encryptedData, AES128_Key);

		p2pReadResult.getHeader().setData(decryptedData);

		// The inner payload is copied to the front of dataBuf only if it fits both the decrypted
		// array and the received size. For example, a 40-byte plaintext with PayloadLen 30 passes,
		// since 30 + 10 <= 40. dataSize is not changed and keeps the ciphertext length.
		if(p2pReadResult.getHeader().getPayloadLen()+10 <= decryptedData.length && p2pReadResult.getHeader().getPayloadLen() <= p2pReadResult.getDataSize()) {
			System.arraycopy(decryptedData, 10, p2pReadResult.getDataBuf(), 0, p2pReadResult.getHeader().getPayloadLen());
		}else
		{
			LOG.d(TAG,"Wrong data size");
		}

		return 0;
	}

	/**
	 * This fixed parameter string is handed to PPPP_Initialize exactly as it is.
	 */
	private static final String INIT_P2P_PARAM = "ECGBFFBJKAIEGHJAEBHLFGEMHLNBHCNIGEFCBNCIBIJALMLFCFAPCHODHOLCJNKIBIMCLDCNOBMOAKDMJGNMIJBJML";
}
