/*
 * Holds the app-wide LiveData values and the book cache, one instance per application, reached
 * through MyApplication.getGlobalState().
 */
package com.tortetia.novel;

import androidx.lifecycle.MutableLiveData;

/** App-wide live state that the screens publish and observe. */
public class GlobalState {
    /**
     * Has no initial value, so it reads null until a user is published, for example by
     * UserManager.refreshUserInfo.
     */
    private final MutableLiveData<UserInfo> userInfo = new MutableLiveData<>();
    /**
     * These three start at false, so observers get false before anything is posted.
     */
    private final MutableLiveData<Boolean> refreashBookShelf = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> batchPay = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> showProgressDialog = new MutableLiveData<>(false);
    private final BookRepository bookRepository = new BookRepository();

    public MutableLiveData<UserInfo> getUserInfo() {
        return userInfo;
    }

    public MutableLiveData<Boolean> isRefreashBookShelf() {
        return refreashBookShelf;
    }

    public MutableLiveData<Boolean> isBatchPay() {
        return batchPay;
    }

    public MutableLiveData<Boolean> getShowProgressDialog() {
        return showProgressDialog;
    }

    public BookRepository getBookRepository() {
        return bookRepository;
    }
}
