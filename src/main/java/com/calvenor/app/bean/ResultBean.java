package com.calvenor.app.bean;

/**
 * 获取短信验证码的返回数据，调用方不读取其中内容
 */
public class ResultBean {
}
