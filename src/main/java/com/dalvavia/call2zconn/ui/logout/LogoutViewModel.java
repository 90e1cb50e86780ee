/*
 * Holds the fixed logout confirmation text as LiveData, set once in the constructor, so an
 * observer receives it as soon as it subscribes.
 */
package com.dalvavia.call2zconn.ui.logout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class LogoutViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public LogoutViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("You Have Successfully Log Out! Thanks For Using Our Services");
    }

    public LiveData<String> getText() {
        return mText;
    }
    
}
