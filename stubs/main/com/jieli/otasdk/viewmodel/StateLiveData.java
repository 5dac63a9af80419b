/*
 * Stand-in for the JL OTA SDK (com.jieli.otasdk): the LiveData of its view models. Their values are
 * events (a connection, an OTA state): an observer gets the values set after it subscribed, not the
 * one left from before, so a screen opened later does not see an earlier upgrade or disconnection.
 */
package com.jieli.otasdk.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

class StateLiveData<T> extends MutableLiveData<T> {
    private int version;

    @Override
    public void setValue(T value) {
        version++;
        super.setValue(value);
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        int since = version;
        super.observe(owner, value -> {
            if (version != since) {
                observer.onChanged(value);
            }
        });
    }
}
