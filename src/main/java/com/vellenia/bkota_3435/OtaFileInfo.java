/*
 * Loads an OTA package, strips its random-length prefix with OtaFileUtil.removeObscure, and parses
 * the 16-byte header at the start of what remains. The loading overloads read at most 256 KiB into
 * a zeroed buffer. They pass the stripped bytes to setFileBuffer(byte[]), which keeps them only if
 * getFileType finds one of two markers and otherwise resets the object. The type, version and ROM
 * version taken from the header are what BluetoothLeOtaHelper compares against the device.
 */
package com.vellenia.bkota_3435;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/**
 * Description: ota升级的bin文件信息
 */

public class OtaFileInfo {
    private static final String TAG = "OtaFileInfo";

    private String fileName; //当前文件名
    /**
     * Stripped package data; its first 16 bytes are the header parsed by setFileInfo.
     */
    private byte[] fileBuffer; //文件数据源

    /**
     * Set by getFileType from header bytes 8 to 11; any value above 0 makes isOtaFile true.
     */
    private int type; // 0非升级包 1 BB升级包 2 SS升级包
    /**
     * Four uppercase hex digits from header byte 5 then byte 4, e.g. 0x01 at byte 5 and 0x2A at
     * byte 4 give "012A".
     */
    private String version; //升级包版本号
    /**
     * Built the same way from header byte 15 then byte 14.
     */
    private String romVersion;//升级包ROM号



    public byte[] getFileBuffer() {
        return fileBuffer;
    }

    public String getFileName() {
        return fileName;
    }

    public int getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getRomVersion() {
        return romVersion;
    }



    //重置数据
    public void reset() {
        // fileName is left as is; only the loading overloads set it, and only after a successful
        // parse.
        fileBuffer = null;
        type = 0;
        version = null;
        romVersion = null;
    }

    //是否是升级包
    public boolean isOtaFile() {
        return type > 0;
    }

    //根据数据源设置
    public boolean setFileBuffer(byte[] fileBuffer) {
        // setFileInfo writes type, version and romVersion before the result is known, so a failed
        // parse must go through reset to clear them; the buffer is stored only on success.
        if (setFileInfo(fileBuffer)) {
            this.fileBuffer = fileBuffer;
            return true;
        } else {
            reset();//初始化
            return false;
        }
    }

    /**
     * 根据源信息设置
     * @param cxt 上下文
     * @param isAssets 来自 asset 文件夹
     * @param fileName 文件名
     * @param un 来自本地的Url
     * @return 成功与否
     */
    public boolean setFileBuffer(Context cxt, boolean isAssets, String fileName, Uri un) {
        InputStream fis;
        // Only the first 256 KiB is read. Bytes past the end of the data stay zero.
        byte[] bs = new byte[1024 * 256];
        // A non-asset source is opened through the ContentResolver from un, so fileName plays no
        // part in reading it; whatever fileName the caller passes, null included, is what gets
        // stored on success.
        if (!isAssets) {//来自本地
            try {
                fis = cxt.getContentResolver().openInputStream(un);
                read(fis, bs);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
                // Returning here skips reset, so the fields from any earlier load stay unchanged.
                return false;
            }
        } else {
            try {
                fis = cxt.getResources().getAssets().open(fileName);
                read(fis, bs);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // The stripped array is 262144 minus 1 minus the prefix length in byte 0, e.g. 262043
        // bytes when that byte is 100.
        if (setFileBuffer(OtaFileUtil.removeObscure(bs))) {
            this.fileName = fileName;
            return true;
        }

        return false;
    }

    /**
     * 根据文件设置
     * @param OtaFile 文件
     * @return 成功与否
     */
    public boolean setFileBuffer(File OtaFile) {
        // This uses the same 256 KiB limit and read as the Uri/asset variant.
        byte[] bs = new byte[1024 * 256];
        FileInputStream fis;
        try {
            fis = new FileInputStream(OtaFile);
            FileChannel fc = fis.getChannel();
            // An empty file is rejected before reading; through the stream overload an empty
            // source leaves bs all zero, which strips one byte and then fails the marker check.
            if (fc.size() == 0) {
                fis.close();
                return false;
            } else {
                read(fis, bs);
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (setFileBuffer(OtaFileUtil.removeObscure(bs))) {
            this.fileName = OtaFile.getName();
            return true;
        }

        return false;
    }

    // Reads until bs is full or the stream ends, since one read call may return fewer bytes.
    private static void read(InputStream fis, byte[] bs) throws IOException {
        int n = 0;
        int r;
        // read returns -1 at end of stream, which ends the loop; n never exceeds bs.length because
        // each request asks for at most the space left.
        while (n < bs.length && (r = fis.read(bs, n, bs.length - n)) > 0) {
            n += r;
        }
    }

    //设置ota数据
    private boolean setFileInfo(byte[] otaData){
        //提取头信息

        byte[]headData = new byte[16];
        // otaData must hold at least 16 bytes or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(otaData, 0, headData, 0x0, 16);

        // The field is overwritten here, so after a failed parse type is already 0.
        type = getFileType(otaData);
        if (isOtaFile()) {
            //版本号 0x04 - 0x05 [2]
            StringBuilder sb = new StringBuilder(5);
            sb.append(String.format("%02X", headData[5]));
            sb.append(String.format("%02X", headData[4]));
            version = sb.toString();
            //ROM 版本号 0x0E-0x0F[2]
            StringBuilder sb2 = new StringBuilder(5);
            sb2.append(String.format("%02X", headData[15]));
            sb2.append(String.format("%02X", headData[14]));
            romVersion = sb2.toString();
            return true;
        } else {
            return false;
        }

    }


    //分析文件类型
    private int getFileType(byte[] otaData) {
        //文件头标识[4]
        byte[] picFlagByte = new byte[4];
        // All four marker bytes 0x42 give type 1, all four 0x53 give type 2, and any other content
        // gives 0.
        System.arraycopy(otaData, 8, picFlagByte, 0, 4);

        int type;
        if (picFlagByte[0] == (byte) 0x42
                && picFlagByte[1] == (byte) 0x42
                && picFlagByte[2] == (byte) 0x42
                && picFlagByte[3] == (byte) 0x42) {
            type = 1;
        } else if (picFlagByte[0] == (byte) 0x53
                && picFlagByte[1] == (byte) 0x53
                && picFlagByte[2] == (byte) 0x53
                && picFlagByte[3] == (byte) 0x53) {
            type = 2;
        } else {
            type = 0;
        }
        return type;

    }
}
