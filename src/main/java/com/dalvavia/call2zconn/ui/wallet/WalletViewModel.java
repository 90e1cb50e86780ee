/*
 * Holds a fixed label string in LiveData; the constructor sets it once, and getText exposes it
 * read-only to observers.
 */
package com.dalvavia.call2zconn.ui.wallet;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class WalletViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public WalletViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is Wallet fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
