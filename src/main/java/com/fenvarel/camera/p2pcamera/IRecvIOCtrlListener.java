package com.fenvarel.camera.p2pcamera;

/**
 * Receives each IOCTRL reply of a P2PDev: its type and a copy of exactly its payload bytes.
 */
public interface IRecvIOCtrlListener {
	void onRecvIOCtrlData(int typeInfo, Object obj, byte[] data);
}
