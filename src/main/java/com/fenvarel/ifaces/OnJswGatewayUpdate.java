/*
 * Callback contract for a block-wise gateway update: block count at start, per-block progress,
 * then finish or failure.
 */
package com.fenvarel.ifaces;

import com.fenvarel.enums.GeneralResultEnum;

public interface OnJswGatewayUpdate {
    public void onStart(int blockCnt);

    public void onFinish();

    public void onProgress(int blockNo);

    public void onFail(GeneralResultEnum result);
}
