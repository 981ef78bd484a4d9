// Replacement for a pull-to-refresh library that Maven does not serve: what a listener may call back.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh(int delayed);

    void finishLoadMore(boolean success);

    void setEnableLoadMore(boolean enabled);

    void setEnableRefresh(boolean enabled);
}
