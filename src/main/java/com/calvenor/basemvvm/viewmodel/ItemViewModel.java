package com.calvenor.basemvvm.viewmodel;

/**
 * Keeps a reference to the owning view model for subclasses, as viewMoel.
 */
public class ItemViewModel<VM extends BaseViewModel> {
    protected VM viewMoel;

    public ItemViewModel(VM viewMoel) {
        this.viewMoel = viewMoel;
    }
}
