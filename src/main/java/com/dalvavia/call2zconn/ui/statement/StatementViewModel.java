/*
 * Holds one LiveData string, set to a fixed placeholder when the model is constructed and exposed
 * read-only through getText.
 */
package com.dalvavia.call2zconn.ui.statement;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class StatementViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public StatementViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is Statement fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
