/*
 * Declares the single no-argument cleanup callback that every model implementation must provide.
 */
package com.calvenor.basemvvm.model;

public interface IBaseModel {

    void onCleared();
}
