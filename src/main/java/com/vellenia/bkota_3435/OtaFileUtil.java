/*
 * Builds and strips a filler prefix made of one length byte followed by that many random bytes,
 * which OtaFileInfo removes from package data before parsing it.
 */
package com.vellenia.bkota_3435;

/**
 * Description:  ota文件处理工具类
 */

public class OtaFileUtil {

    /**
     * 产生混淆数据  100-124 [1 + [1个长度 + 多个随机数] ]
     * @return 返回混淆的字节流
     */
    public static byte[] getObscure() {
        //通过随机数产生混淆数据，然后按照协议组装数据包。
        //如：ObscureLen 随机数是 20 的话 则协议数据为（之后拼接 数据包就行）：
        //[20,50,66,45,...,99]
        int ObscureLen = (int)(Math.random() * 25) + 100;
        // ObscureLen is 100 to 124, so it fits in byte 0 as a positive value.
        byte[] obscure = new byte[ObscureLen + 1];
        obscure[0] = (byte) ObscureLen;//数据长度
        byte randomByte;
        for (int i = 0; i < ObscureLen; i++) {
            // The value is narrowed to int then byte, so 128 to 199 are stored as -128 to -57.
            randomByte = (byte)(Math.random() * 150 + 50);
            obscure[i + 1] = randomByte;
        }

        return obscure;
    }


    /**
     *
     * @param obscureData 带有混淆数据包的数据包
     * @return 不含混淆数据的数据包
     */
    public static byte[] removeObscure(byte[] obscureData) {

        // Byte 0 is read signed: a value of 100 drops 101 bytes in all.
        int obscureLen = obscureData[0];
        byte[] realByte = new byte[obscureData.length - obscureLen -1];
        System.arraycopy(obscureData, obscureLen + 1, realByte, 0, obscureData.length - obscureLen - 1);

        return realByte;
    }


}
