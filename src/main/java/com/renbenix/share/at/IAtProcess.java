package com.renbenix.share.at;

/**
 * 介绍：@文件数据保存前和后处理
 * 
 */
public interface IAtProcess {
	/**
	 * 线程开始前
	 */
	public void beforeThread();

	/**
	 * 保存前
	 */
	public void beforeSave(AtBean ab);

	/**
	 * 保存后,线成结束前
	 */
	public void finish(AtBean ab);

	/**
	 * 失败
	 */
	public void fail();

	/**
	 * 线程结束后
	 */
	public void afterThread();
}
