/*
 * Holds one LiveData string, set at construction to a fixed placeholder message and exposed
 * read-only through getText.
 */
package com.dalvavia.call2zconn.ui.setting;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SettingViewModel extends ViewModel {

private MutableLiveData<String> mText;

public SettingViewModel() {
mText = new MutableLiveData<>();
mText.setValue("This is Setting fragment");
}

public LiveData<String> getText() {
return mText;
}
}
