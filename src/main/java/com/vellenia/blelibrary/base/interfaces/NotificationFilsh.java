package com.vellenia.blelibrary.base.interfaces;

/**
 * Told when the MTU and notification setup of a device has finished.
 */
public interface NotificationFilsh {

    void notificationFilsh(String notifyUuid);
}
