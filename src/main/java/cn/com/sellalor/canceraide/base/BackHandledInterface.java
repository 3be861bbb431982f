/*
 * Declares one callback that receives a BaseFragment as the selected fragment.
 */
package cn.com.sellalor.canceraide.base;

public interface BackHandledInterface {
    void setSelectedFragment(BaseFragment fragment);
}
