package com.vellenia.bkota_3435;

/**
 * Progress of one image transfer: nBlocks blocks of 16 bytes, the block being sent (iBlocks), its
 * byte offset in the image (iBytes) and the time spent in milliseconds.
 */
public class OtaFileBlockInfo {
    public long nBlocks;
    public long iBlocks = 0;
    public long iBytes = 0;
    public long iTimeElapsed = 0;

    public OtaFileBlockInfo(long nBlocks) {
        this.nBlocks = nBlocks;
    }

    public void reset() {
        iBlocks = 0;
        iBytes = 0;
        iTimeElapsed = 0;
    }
}
