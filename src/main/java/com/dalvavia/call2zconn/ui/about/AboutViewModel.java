/*
 * Holds one fixed version text in LiveData, set once in the constructor and exposed read-only
 * through getText for observers.
 */
package com.dalvavia.call2zconn.ui.about;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class AboutViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public AboutViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("Version:2020.100.01");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
