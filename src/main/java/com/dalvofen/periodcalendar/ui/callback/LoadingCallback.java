/*
 * Lets callers switch a loading indicator on or off through one boolean.
 */
package com.dalvofen.periodcalendar.ui.callback;

/**
 * Callback interface
 */
public interface LoadingCallback {

    void setLoading(boolean loading);
}
