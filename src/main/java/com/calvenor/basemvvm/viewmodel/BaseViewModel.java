/*
 * Base view model that holds a lazily built set of LiveData events for the screen to observe, plus
 * a stored RxLifecycle provider. The model posts to the events in getUcl() to ask the screen to
 * show or dismiss a dialog, start an activity, finish or go back. Start requests carry maps keyed
 * by the ParameterField constants. Subclasses override the two RxBus hooks to subscribe and
 * unsubscribe.
 */
package com.calvenor.basemvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;

import com.trello.rxlifecycle3.LifecycleProvider;

import java.util.Map;

/**
 * Base of the screens' view models. BaseActivity observes the UI events in getUcl(), adds the
 * model as a lifecycle observer and hands it the activity as its LifecycleProvider.
 */
public class BaseViewModel extends AndroidViewModel implements LifecycleObserver {

    /**
     * Created on the first getUcl() call and reused after that, so every observer and poster
     * shares one set of events.
     */
    private UIChangeLiveData uc;

    private LifecycleProvider lifecycle;

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 注入RxLifecycle生命周期
     */
    public void injectLifecycleProvider(LifecycleProvider lifecycle) {
        // A later call replaces the provider injected before.
        this.lifecycle = lifecycle;
    }

    public UIChangeLiveData getUcl() {
        // The object is built lazily, so a model whose screen never asks for events never creates
        // the LiveData objects.
        if (uc == null) {
            uc = new UIChangeLiveData();
        }
        return uc;
    }

    /**
     * 注册RxBus，子类按需复写
     */
    public void registerRxBus() {
    }

    /**
     * 移除RxBus，子类按需复写
     */
    public void removeRxBus() {
    }

    /**
     * The UI events BaseActivity reacts to: show/dismiss dialog, start an activity or the
     * container activity, finish and back pressed.
     */
    public final class UIChangeLiveData {
        private final MutableLiveData<String> showDialogEvent = new MutableLiveData<String>();
        /**
         * Void events carry no payload, so observers react to the notification itself, which
         * arrives with a null value.
         */
        private final MutableLiveData<Void> dismissDialogEvent = new MutableLiveData<Void>();
        private final MutableLiveData<Map<String, Object>> startActivityEvent = new MutableLiveData<Map<String, Object>>();
        private final MutableLiveData<Map<String, Object>> startContainerActivityEvent = new MutableLiveData<Map<String, Object>>();
        private final MutableLiveData<Void> finishEvent = new MutableLiveData<Void>();
        private final MutableLiveData<Void> onBackPressedEvent = new MutableLiveData<Void>();

        public MutableLiveData<String> getShowDialogEvent() {
            return showDialogEvent;
        }

        public MutableLiveData<Void> getDismissDialogEvent() {
            return dismissDialogEvent;
        }

        public MutableLiveData<Map<String, Object>> getStartActivityEvent() {
            return startActivityEvent;
        }

        public MutableLiveData<Map<String, Object>> getStartContainerActivityEvent() {
            return startContainerActivityEvent;
        }

        public MutableLiveData<Void> getFinishEvent() {
            return finishEvent;
        }

        public MutableLiveData<Void> getOnBackPressedEvent() {
            return onBackPressedEvent;
        }
    }

    /**
     * Keys of the maps sent by the start-activity events.
     */
    public static final class ParameterField {
        /**
         * Each value equals its name, so it only needs to be unique among the keys of one map.
         */
        public static final String CLASS = "CLASS";
        public static final String CANONICAL_NAME = "CANONICAL_NAME";
        public static final String BUNDLE = "BUNDLE";
    }
}
