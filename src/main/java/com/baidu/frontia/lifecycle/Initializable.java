package com.baidu.frontia.lifecycle;

/**
 * Implemented by the API singletons, which pass timeout unchanged to their impl.
 */
public interface Initializable {
    /**
     * 完成初始化工作
     * 
     * @param timeout
     *            超时时间
     */
    public void init(String timeout);
}
