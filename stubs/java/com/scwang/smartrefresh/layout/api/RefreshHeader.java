// Stand-in for SmartRefreshLayout 1.x RefreshHeader: the header handed to the listener.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
