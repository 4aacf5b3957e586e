/*
 * Starts the repository's unread-count and unread-bookmarked-count observation when this view
 * model is created; it keeps no state and exposes nothing.
 */
package com.jallavex.app.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.jallavex.app.MyApplication;
import com.jallavex.app.db.ContentRepository;

public class MainViewModel extends AndroidViewModel {

    public MainViewModel(Application application) {
        super(application);
        ContentRepository repository = ((MyApplication) application).getRepository();
        repository.observeUnreadCount();
        repository.observeUnreadBookmarkedCount();
    }
}
