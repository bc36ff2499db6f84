package cn.evledex.maillauncher.utils;

/**
 * 应用访问的服务地址。代码未给出的地址默认指向本机上的服务替身(见README)
 */
public class UrlConstant {
	/** 启动页广告 */
	public static String URL_AD = "http://127.0.0.1:18080/ad/get";
	/** 广告点击统计 */
	public static String URL_AD_STATISTICS = "http://127.0.0.1:18080/ad/stat";
}
