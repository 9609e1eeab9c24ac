/*
 * Base for data-bound MVVM activities. onCreate runs a fixed order: initParam, then the layout and
 * ViewModel, then observers for the ViewModel's UI events, then initData and initViewObservable,
 * and last the RxBus registration. Subclasses supply the layout, binding variable id, ViewModel
 * class and factory, and they handle back presses on the loading dialog in backOkey. The ViewModel
 * asks for navigation, finishing or back presses by posting LiveData events that are observed
 * here. The class also keeps one reusable loading dialog, one warning dialog and a
 * CompositeDisposable, and onDestroy tears these hooks down.
 */
package com.calvenor.basemvvm.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.calvenor.basemvvm.R;
import com.calvenor.basemvvm.bus.Messenger;
import com.calvenor.basemvvm.view.IBaseView;
import com.calvenor.basemvvm.viewmodel.BaseViewModel;
import com.calvenor.basemvvm.widget.CommonWarningDialog;
import com.calvenor.basemvvm.widget.LoadingDialog;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 说明  写一些公共的代码
 */

public abstract class BaseActivity<V extends ViewDataBinding, VM extends BaseViewModel>

        extends RxAppCompatActivity

        implements IBaseView

{

    /**
     * 数据绑定
     */

    protected V binding;

    /**
     * ViewModel
     */

    protected VM viewModel;

    /**
     * 数据实体ID
     */

    private int viewModelId;

    /**
     * 容纳所有disposable.
     */

    protected CompositeDisposable compositeDisposable;

    /**
     * Created by the first showProgressDialog and reused afterwards; its back-key listener
     * forwards to backOkey.
     */
    private LoadingDialog loadingDialog;

    /**
     * Holds the one warning dialog this class tracks; showing a new one first closes the one
     * already on screen.
     */
    private CommonWarningDialog commonWarningDialog;

    /**
     * 延时关闭加载框的定时器
     */
    private Timer mTimer;
    /**
     * Replaced on each delayed dismiss; when the task fires it cancels itself and its timer.
     */
    private TimerTask mTimerTask;


    /**
     * 子类不需要再复写该方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // initParam runs before the content view is set. The binding and viewModel must exist
        // before registorUIChangeLiveDataCallBack, which dereferences viewModel, and before
        // initData, where subclasses look up views in the content view.
        initParam();

        initViewDataBinding(savedInstanceState);

        compositeDisposable = new CompositeDisposable();

        //注册监听事件
        registorUIChangeLiveDataCallBack();
        //初始化数据
        this.initData();
        //初始化监听
        this.initViewObservable();
        // RxBus registration comes after all observers and is undone in onDestroy through
        // removeRxBus.
        viewModel.registerRxBus();

    }


    /**
     * 页面销毁时候删除注册事件
     */
    @Override
    protected void onDestroy() {

        // super runs first; the subscriptions are then disposed, the viewModel is detached from
        // Messenger, the lifecycle and RxBus, and the binding is unbound last.
        super.onDestroy();

        //取消页面的所有订阅
        unDispose();

        //注销页面的订阅信息
        Messenger.getDefault().unregister(viewModel);

        //删除ViewModel的生命周期监听
        getLifecycle().removeObserver(viewModel);

        // removeRxBus is the counterpart of registerRxBus at the end of onCreate.
        if (viewModel != null) {
            viewModel.removeRxBus();
        }

        if (binding != null) {
            binding.unbind();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * 通过 onBindViewModelFactory 和 onBindViewModel 创建 ViewModel
     */

    public VM createViewModel() {

        // ViewModelProviders keeps the instance for this activity, so a recreated activity (for
        // example after rotation) gets the same ViewModel. It relies on onBindViewModel returning
        // VM's class.
        return ViewModelProviders.of(this,

                onBindViewModelFactory())

                .get(onBindViewModel());

    }


    /**
     * 初始化ViewModel数据
     */
    private void initViewDataBinding(Bundle savedInstanceState) {

        // DataBindingUtil sets the subclass's layout as the content view and returns its generated
        // binding.
        binding = DataBindingUtil.setContentView(this, initContentView(savedInstanceState));

        //初始化视图变量id
        //init VariableId
        viewModelId = initVariableId();

        //初始化ViewModel的实体
        //init ViewModel of object
        viewModel = createViewModel();

        if (viewModel == null) {

            Type type = getClass().getGenericSuperclass();

            if (type instanceof ParameterizedType) {

                Class entityClass = (Class) ((ParameterizedType) type).getActualTypeArguments()[1];

            }

            viewModel = createViewModel();
        }

        //关联ViewModel
        //relation of ViewModel

        binding.setVariable(viewModelId, viewModel);

        //加入ViewModel生命周期观察者
        getLifecycle().addObserver(viewModel);

        viewModel.injectLifecycleProvider(this);
    }


    /**
     * 刷新布局
     */

    public void refreshLayout() {

        // Rebinds the ViewModel to the layout variable; nothing happens while viewModel is null.
        if (viewModel != null)

            binding.setVariable(viewModelId, viewModel);

    }


    /**
     * 初始化一些公共方式 主要处理Dialog跳转页面等事件
     */

    private void registorUIChangeLiveDataCallBack() {

        //加载对话框显示
        viewModel.getUcl().getShowDialogEvent().observe(this, new Observer<String>() {

            // Each observer uses this activity as its LifecycleOwner, so LiveData delivers events
            // only while it is at least started and removes the observer when it is destroyed.
            @Override

            public void onChanged(String message) {

                // showDialog and dismissDialog are empty in this class, so these two events have
                // no effect unless a subclass overrides them.
                showDialog(message);

            }

        });


        viewModel.getUcl().getDismissDialogEvent().observe(this, new Observer<Void>() {

            @Override

            public void onChanged(Void v) {

                dismissDialog();

            }

        });


        //跳入新页面
        //jump next page
        viewModel.getUcl().getStartActivityEvent().observe(this, new Observer<Map<String, Object>>() {

            @Override

            public void onChanged(Map<String, Object> params) {

                // The map must hold a Class under CLASS and may hold a Bundle under BUNDLE; values
                // of other types make these casts throw ClassCastException.
                Class<?> clz = (Class<?>) params.get(BaseViewModel.ParameterField.CLASS);

                Bundle bundle = (Bundle) params.get(BaseViewModel.ParameterField.BUNDLE);

                startActivity(clz, bundle);

            }

        });


        //跳入ContainerActivity
        viewModel.getUcl().getStartContainerActivityEvent().observe(this, new Observer<Map<String, Object>>() {

            @Override

            public void onChanged(Map<String, Object> params) {

                // CANONICAL_NAME carries a class name string that ends up in the fragment extra.
                String canonicalName = (String) params.get(BaseViewModel.ParameterField.CANONICAL_NAME);

                Bundle bundle = (Bundle) params.get(BaseViewModel.ParameterField.BUNDLE);

                startContainerActivity(canonicalName, bundle);

            }

        });


        //关闭界面
        viewModel.getUcl().getFinishEvent().observe(this, new Observer<Void>() {

            @Override

            public void onChanged(Void v) {

                finish();

            }

        });


        //关闭上一层
        viewModel.getUcl().getOnBackPressedEvent().observe(this, new Observer<Void>() {

            @Override

            public void onChanged(Void v) {

                onBackPressed();

            }

        });

    }


    /**
     * 跳转页面
     *
     * @param clz 所跳转的目的Activity类
     */

    public void startActivity(Class<?> clz) {

        startActivity(new Intent(this, clz));

    }


    /**
     * The bundle's entries are copied into the intent's own extras; with a null bundle the
     * activity starts with no extras.
     */
    public void startActivity(Class<?> clz, Bundle bundle) {

        Intent intent = new Intent(this, clz);

        if (bundle != null) {

            intent.putExtras(bundle);

        }

        startActivity(intent);

    }


    /**
     * 跳转容器页面
     * <p>
     * 当前只跳转Fragment
     *
     * @param canonicalName 规范名
     */

    public void startContainerActivity(String canonicalName) {

        startContainerActivity(canonicalName, null);

    }


    /**
     * 跳转容器页面
     * <p>
     * 当前只跳转Fragment
     *
     * @param canonicalName 规范名
     * @param bundle        跳转所携带的信息
     */

    public void startContainerActivity(String canonicalName, Bundle bundle) {

        Intent intent = new Intent(this, ContainerActivity.class);

        // Unlike startActivity(Class, Bundle), the bundle is not merged into the extras but nested
        // under the key bundle, next to the class name under fragment.
        intent.putExtra("fragment", canonicalName);

        if (bundle != null) {

            intent.putExtra("bundle", bundle);

        }

        startActivity(intent);

    }


    /**
     * 子类可以重写该方法来初始化参数.
     */

    @Override

    public void initParam() {

    }


    /**
     * 子类可以重写该方法来初始化数据.
     */

    @Override

    public void initData() {

    }


    /**
     * 子类可以重写该方法来初始化监听.
     */

    @Override

    public void initViewObservable() {

    }


    /**
     * 取消CompositeDisposable容纳的所有disposable事件
     */

    public void unDispose() {

        // clear disposes every added disposable. The field is then nulled, so a later addDispose
        // creates a fresh container.
        if (null != compositeDisposable) {

            compositeDisposable.clear();

            compositeDisposable = null;

        }

    }


    /**
     * 添加所有事件处理.
     */

    public void addDispose(Disposable disposable) {

        // Created again on demand, so disposables added after unDispose are still tracked.
        if (null == compositeDisposable) {

            compositeDisposable = new CompositeDisposable();

        }

        compositeDisposable.add(disposable);

    }


    /**
     * 获取LoadingDialog
     */
    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * 显示ProgressDialog.
     */

    public void showProgressDialog(String message) {
        showProgressDialog(message, true);
    }

    /**
     * 显示ProgressDialog.
     */

    public void showProgressDialog(String message, boolean cancelable) {

        // The first call creates the dialog and wires its back key to backOkey; later calls only
        // replace the message and show the same dialog again.
        if (loadingDialog == null) {

            loadingDialog = new LoadingDialog(this, R.style.CustomCenterProgress);

            loadingDialog.setLoadingDialogListener(new LoadingDialog.LoadingDialogListener() {

                @Override

                public void backOnkey() {

                    backOkey();

                }

            });

            loadingDialog.setMessage(message);

            loadingDialog.showDialog();

        } else {

            loadingDialog.setMessage(message);

            loadingDialog.showDialog();

        }

    }


    /**
     * 加载框上的返回键事件处理，由子类实现.
     */

    public abstract void backOkey();


    /**
     * 取消 ProgressDialog.
     */

    public void dismissProgressDialog() {

        // Does nothing when there is no dialog or it is not showing; otherwise it closes through
        // LoadingDialog's own dismis method.
        if (loadingDialog != null && loadingDialog.isShowing()) {

            loadingDialog.dismis();

        }

    }


    /**
     * 取消 ProgressDialog，成功时延时1秒再关闭.
     */
    public void dismissProgressDialog(boolean isSuccess) {
        // With isSuccess false the dialog is dismissed at once. With true, a one-shot Timer closes
        // it 1000 ms later, so a success reported at time 0 keeps the dialog up until about 1000
        // ms.
        if (loadingDialog != null) {
            if (isSuccess) {
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling the timer ends its thread after this single run; the dismiss
                        // is posted to the UI thread because the timer runs on its own thread.
                        mTimer.cancel();
                        mTimerTask.cancel();
                        BaseActivity.this.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // isFinishing is checked because the activity may have
                                        // started finishing during the one-second delay.
                                        if (!isFinishing() &&
                                                loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                });
                    }
                };
                mTimer.schedule(mTimerTask, 1000);
                return;
            }
            loadingDialog.dismiss();
        }
    }


    public void showDialog(String message) {

    }


    public void dismissDialog() {

    }


    /**
     * ==============================
     * 子类复写这个方法才能 createViewModel
     * ==============================
     **/

    public abstract Class<VM> onBindViewModel();

    /**
     * ==============================
     * 子类复写这个方法才能 createViewModel
     * ==============================
     **/

    public abstract ViewModelProvider.Factory onBindViewModelFactory();

    /**
     * ==============================
     * 子类复写这个方法才能 setContentView
     * ==============================
     **/
    public abstract int initContentView(Bundle savedInstanceState);

    /**
     * ==============================
     * 子类复写这个方法才能 binding 数据绑定值
     * ==============================
     **/
    public abstract int initVariableId();

    /**
     * 显示通用警告对话框
     */
    public void showCommonWarningDialog(String title, String rightBtnText, boolean canTouchDismiss, final Runnable runnable) {
        // A warning dialog already on screen is closed first, so this class shows at most one at a
        // time.
        if (commonWarningDialog != null && commonWarningDialog.isShowing()) {
            commonWarningDialog.dismiss();
            commonWarningDialog = null;
        }

        CommonWarningDialog.Builder builder = new CommonWarningDialog.Builder(this);

        builder.title(title)
                .setCanTouchDismiss(canTouchDismiss)
                .rightBtnText(rightBtnText)
                .setOnButtonClickListener(new CommonWarningDialog.OnButtonClickListener() {
                    @Override
                    public void leftButtonClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void rightButtonClick(Dialog dialog, View view) {
                        // The caller's action runs before the dialog closes; a null runnable
                        // throws NullPointerException on this click.
                        runnable.run();
                        dialog.dismiss();
                    }
                });

        commonWarningDialog = builder.build();

        commonWarningDialog.show();

    }

    /**
     * Does nothing unless a warning dialog is showing; otherwise it closes it and drops the
     * reference.
     */
    public void closeCommonWarningDialog() {
        if (commonWarningDialog != null && commonWarningDialog.isShowing()) {
            commonWarningDialog.dismiss();
            commonWarningDialog = null;
        }
    }

}
