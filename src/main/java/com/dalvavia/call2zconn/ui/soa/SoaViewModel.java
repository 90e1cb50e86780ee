/*
 * Holds one LiveData string, set to a fixed placeholder in the constructor and handed out
 * read-only by getText.
 */
package com.dalvavia.call2zconn.ui.soa;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SoaViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public SoaViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is SOA fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
