// Stand-in for SmartRefreshLayout 1.x RefreshFooter (this stand-in has no footer).
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
