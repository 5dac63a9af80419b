package com.vellenia.blelibrary.base.interfaces;

/**
 * Parser of a device's answer to a command. BaseDevice hands it the packets from notifiUuId()
 * whose hex starts with getTopString(); with no top string nothing is parsed.
 *
 * @param <T> what the parser makes of the packet
 */
public interface AnalyticDataInterface<T> {

    /** Hex head of the packets this parser takes, compared case-insensitively. */
    default String getTopString() {
        return null;
    }

    /** UUID of the notify characteristic the answer comes from. */
    default String notifiUuId() {
        return null;
    }

    /** @param data the packet as an upper-case hex string */
    default T analyticData(String data) {
        return null;
    }

    /**
     * Receives what the parser made of the answer.
     */
    interface ReturnDataInterface<T> {

        default void returnValue(T value) {
        }

        default void receiveComplete() {
        }
    }

    /**
     * Receives every packet (hex) other than the handshake while the real-time timer runs.
     */
    interface RealTimeDataInterface {

        void returnValue(String data);
    }
}
