/*
 * Holds one LiveData text value, set to a fixed string on creation and exposed read-only through
 * getText.
 */
package com.dalvavia.call2zconn.ui.userlist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class UserlistViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public UserlistViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is Statement fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
