/*
 * Forms the base for a crawl source. Subclasses must supply the entry addresses, beginDown and
 * close; every other setting returns a fixed default here (no proxy, no login, all links
 * collected, news site, stay within domain) for subclasses to override. getWebDomain builds its
 * domain once, from the first line of the entry address list.
 */
package com.veldania.ispider.down;

import com.veldania.common.util.Convert;
import com.veldania.ispider.Spider;

import java.util.Date;

public abstract class Source {

	/**
	 * Names of settings that subclasses may read through getProperty or getAdvConf.
	 */
	public static String ADV_DOWNLOAD_THREAD_ONCE = "download_thread_once";

	public static String ADV_SAVE_ANALYSE_DEBUG_INFO = "save_analyse_debug_info";

	WebDomain webdomain;

	/**
	 * Built on first call from the first line of getEntryUrl, then cached for later calls.
	 */
	public WebDomain getWebDomain() {
		if (webdomain == null) {
			String eurls = getEntryUrl();
			String[] urls = Convert.split(eurls, "\n");
			Link l = new Link(urls[0]);
			webdomain = new WebDomain(l);

		}
		return webdomain;
	}

	/**
	 * begin to down
	 * 
	 * @param spider
	 * @return
	 */
	public abstract boolean beginDown(Spider spider);

	/**
	 * Compares entry address strings. It takes a Source parameter, so it overloads equals(Object)
	 * rather than overriding it.
	 */
	public boolean equals(Source s) {
		if (s == null)
			return false;
		if (s.getEntryUrl() == null)
			return false;
		return s.getEntryUrl().equals(this.getEntryUrl());
	}

	/**
	 * get the max depth
	 * 
	 * @return
	 */
	public int getMaxDepth() {
		return 0;
	}

	/**
	 * get the entrance url
	 * 
	 * @return
	 */
	public abstract String getEntryUrl(); // 一级入口地址

	/**
	 * Follows needDownAttachment unless a subclass overrides it.
	 */
	public boolean isFullSnapShot() {
		return this.needDownAttachment();
	}

	/**
	 * the url pattern
	 * 
	 * @return
	 */
	public String getURLPattern() {
		return null;
	}

	/**
	 * get spider id
	 * 
	 * @return
	 */
	public int getID() {
		return 0;
	}

	/**
	 * get spider name
	 * 
	 * @return
	 */
	public String getName() {
		return null;
	}

	/**
	 * 是否需要单线程下载
	 * 
	 * @return
	 */

	public boolean needSingleDownThread() {
		return false;
	}

	public int getMaxDownThread() {
		return 0;
	}

	/**
	 * 是否使用代理
	 * 
	 * @return
	 */
	public boolean isUseProxy() {
		return false;
	}

	/**
	 * 代理地址
	 * 
	 * @return
	 */
	public String getProxyAddr() {
		return null;
	}

	/**
	 * 代理端口
	 * 
	 * @return
	 */
	public int getProxyPort() {
		// Defaults to port 80.
		return 80;
	}

	/**
	 * 代理用户名
	 * 
	 * @return
	 */
	public String getProxyUser() {
		return null;
	}

	/**
	 * 代理密码
	 * 
	 * @return
	 */
	public String getProxyPwd() {
		return null;
	}

	/**
	 * 结束时间 根据begin获取
	 * 
	 * @param begin
	 * @return
	 */
	public long getShouldStopTime(long begin) {
		return 0;
	}

	/**
	 * 是否下附件
	 * 
	 * @return
	 */
	public boolean needDownAttachment() {
		return false;
	}

	/**
	 * 下载大小限制
	 * 
	 * @return
	 */
	public boolean checkSizeLimit(int len) {
		// Accepts every length by default.
		return true;
	}

	/**
	 * 是否需要登陆
	 * 
	 * @return
	 */
	public boolean needPageLogin() {
		return false;
	}

	/**
	 * 用户名字段
	 * 
	 * @return
	 */
	public String getLoginUserField() {
		return null;
	}

	/**
	 * 登陆用户名
	 * 
	 * @return
	 */
	public String getLoginUser() {
		return null;
	}

	/**
	 * 用户密码字段
	 * 
	 * @return
	 */
	public String getLoginPWDField() {
		return null;
	}

	/**
	 * 登陆用户密码
	 * 
	 * @return
	 */
	public String getLoginPWD() {
		return null;
	}

	/**
	 * 登陆页面
	 * 
	 * @return
	 */
	public String getLoginPage() {
		return null;
	}

	/**
	 * 页面登陆提交方法
	 * 
	 * @return
	 */
	public int getLoginSubmitMethod() {
		// Returns POST (1) by default; GET is 0.
		return POST;
	}

	public boolean needServerAuth() {
		return false;
	}

	public String getSvrAuthUser() {
		return null;
	}

	public String getSvrAuthPWD() {
		return null;
	}

	/**
	 * 是否采集所有链接
	 * 
	 * @return
	 */
	public boolean isDownLinkType0() {
		// By default all links are collected; types 1 and 2 are off.
		return true;
	}

	/**
	 * 是否按数据库采集
	 * 
	 * @return
	 */
	public boolean isDownLinkType1() {
		return false;
	}

	/**
	 * 是否仅采集首页链接
	 * 
	 * @return
	 */
	public boolean isDownLinkType2() {
		return false;

	}

	public boolean isSaveToSearchLib() {
		return false;
	}

	public boolean isMonitorFresh() {
		return false;
	}

	public boolean isOnlyMatchTitle() {
		return false;
	}

	public String getCharSet() {
		return null;
	}

	public boolean isBBS() {
		return false;
	}

	public String getProperty(String key) {
		return null;
	}

	public String getAdvConf() {
		return null;
	}

	public void setProperty(String key, String value) {
	}

	public boolean isComment() {
		return false;
	}

	public boolean isNews() {
		return true;
	}

	public String getIgnoreURLPattern() {
		return null;
	}

	public boolean isDownWithinDomain() {
		return true;
	}

	/**
	 * Indexed by the NEWS to SEARCH_ENGINE constants, 0 to 4.
	 */
	public static final String[] siteTypes = new String[] { "NEWS", "BBS", "BLOG", "MICROBLOG", "SEARCH_ENGINE" };

	public static final int GET = 0;

	public static final int POST = 1;

	public static final int NEWS = 0;

	public static final int BBS = 1;

	public static final int BLOG = 2;

	public static final int MICROBLOG = 3;

	public static final int SEARCH_ENGINE = 4;

	public int getCategoryType() {
		return 0;
	}

	public int getCategoryID() {
		return 0;
	}

	/**
	 * 获取栏目树
	 * 
	 * @return
	 */
	public String getCateTree() {
		// Returns an empty string, not null, when no tree is set.
		return "";
	}

	public boolean needMatchKeyWordsExpr() {
		return false;
	}

	public String getKeyWordsExprStr() {
		return null;
	}

	public String getTempletVersion() {
		return null;
	}

	/**
	 * 获取站点类型
	 * 
	 * @return
	 */
	public int getSiteType() {
		return 0;
	}

	/**
	 * 站点类型名称
	 * 
	 * @return
	 */
	public String getSiteTypeName() {
		int type = getSiteType();
		// A type outside 0 to 4 gives "Unkown".
		if (type >= 0 && type < siteTypes.length)
			return siteTypes[type];
		return "Unkown";
	}

	/**
	 * 是否使用ZS模板
	 * 
	 * @return
	 */
	public boolean isUseZSTemplets() {
		return true;
	}

	/**
	 * 是否可以自动分析
	 * 
	 * @return
	 */
	public boolean canAutoAnalyse() {
		return true;
	}

	/**
	 * 开始下载时间
	 * 
	 * @return
	 */
	public Date getStartTime() {
		return null;
	}

	/**
	 * Subclasses release whatever resources beginDown used here.
	 */
	public abstract void close();
}
