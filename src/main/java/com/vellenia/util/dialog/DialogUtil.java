package com.vellenia.util.dialog;

public class DialogUtil {

    /**
     * Answer of a dialog: suerBack on confirm, cancel on cancel.
     */
    public interface DialogCallback<T> {
        void suerBack(T data);

        void cancel(T data);
    }
}
