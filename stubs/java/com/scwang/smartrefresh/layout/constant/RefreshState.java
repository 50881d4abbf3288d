// Stand-in for SmartRefreshLayout 1.x RefreshState: the header states this stand-in passes through.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing
}
