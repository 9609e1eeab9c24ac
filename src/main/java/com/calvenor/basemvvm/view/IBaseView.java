package com.calvenor.basemvvm.view;

/**
 * Description: 视图接口
 */
public interface IBaseView {

    /**
     * 初始化界面参数
     */
    void initParam();

    /**
     * 初始化数据
     */
    void initData();

    /**
     * 初始化事件监听
     */
    void initViewObservable();
}
