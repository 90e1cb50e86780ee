/*
 * Holds one LiveData string set to a fixed heading at construction; getText exposes it as
 * read-only LiveData.
 */
package com.dalvavia.call2zconn.ui.user;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class UserViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public UserViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("ADD NEW USER::");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
