package com.jallavex.app.interfaces.callbacks;

/**
 * The activity that hosts a tabbed list; a reselected tab asks it to bring that page back to the top.
 */
public interface ListHost {

    void selectTab(int position, boolean smooth);
}
