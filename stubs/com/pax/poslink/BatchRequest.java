// Stand-in for the card terminal SDK's BatchRequest: a batch close.
package com.pax.poslink;

public class BatchRequest {

    public int TransType = -1; // index in common.slBatchTrans + 1
    public int EDCType = -1; // index in common.slTrend_x

    public int ParseTransType(String transTypeStr) {
        int index = common.indexOf(common.slBatchTrans, transTypeStr);
        return index < 0 ? -1 : index + 1;
    }

    public int ParseEDCType(String edcTypeStr) {
        return common.indexOf(common.slTrend_x, edcTypeStr);
    }
}
