package cn.evledex.maillauncher.utils;

public class NetUtils {
	/**
	 * 代理主机是否可用(非空)
	 */
	public static boolean isValidHost(String host) {
		return !StringUtil.isNullOrEmpty(host);
	}
}
