package com.lk.zh.main.langkunzw.viewRefrash;

public interface ILoadingLayout {
	public static enum State {
		NONE,// 正常状态
		RESET,
		PULL_TO_REFRESH,// 下拉刷新
		RELEASE_TO_REFRESH,// 松开刷新
		REFRESHING,// 正在刷新
		@Deprecated
		LOADING,// 加载中
		NO_MORE_DATA,// 没有更多数据
	}

	 int getContentSize();
   /**
	* @param scale
	*            拖动比例
	*/
	public void onPull(float scale);

	public void setState(State state);

	public State getState();
}
