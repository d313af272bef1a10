/*
 * Base link-status marker for a source, whose methods do nothing or report that no reanalysis is
 * needed. onCreate keeps the SourceDown. Each getDownAs form returns -1, the code for no analysis,
 * and setDownAs and removeDownAs store nothing, so a working marker must override them.
 */
package com.veldania.ispider.mark;

import com.veldania.ispider.Spider;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.SourceDown;

import org.apache.log4j.Logger;

/**
 * 标志接口
 */
public class DownMark {
	public static final Logger log = Logger.getLogger(DownMark.class);
	/**
	 * Set by onCreate; null until then.
	 */
	SourceDown sourcedown; 

	/**
	 * 当系统初始化时建立对象处理
	 */
	public void onCreate(SourceDown sourcedown) throws Exception{
		this.sourcedown = sourcedown;
	}
	
	// 判断当前链接是否需要重新进行分析(主要用于“列表页生成变化，但内容未变的链接，比如原创”)
	// -1不需要分析
	// 0必须分析，但是没有待分析的节点数据
	// 大于0必须分析，有对应的待分析的节点数据
	public int getDownAs(Link link)  throws Exception{
		return -1;
	}
	
	// 判断当前链接是否需要重新进行分析(主要用于“列表页生成变化，但内容未变的链接，比如原创”)
	// -1不需要分析
	// 0必须分析，但是没有待分析的节点数据
	// 大于0必须分析，有对应的待分析的节点数据
	public int getDownAs(String url)  throws Exception{
		return -1;
	}

	// 判断当前链接是否需要重新进行分析(主要用于“列表页生成变化，但内容未变的链接，比如原创”)
	// -1不需要分析
	// 0必须分析，但是没有待分析的节点数据
	// 大于0必须分析，有对应的待分析的节点数据
	public int getDownAs(Link link,int sid)  throws Exception{
		return -1;
	}
	
	// 设置状态
	// -1不需要分析
	// 0必须分析，但是没有待分析的节点数据
	// 大于0必须分析，有对应的待分析的节点数据
	public void setDownAs(Link link,int type)  throws Exception{
		
	}
	
	// 设置分析状态(用于链接分析)
	// -1不需要分析
	// 0必须分析，但是没有待分析的节点数据
	// 大于0必须分析，有对应的待分析的节点数据
	public void setDownAs(String url,int type)  throws Exception{
		
	}
	
	// 删除标记链接
	public void removeDownAs(Link link,int sid)  throws Exception{
		
	}
	
	/**
	 * 当对象销毁时处理
	 */
	public void onDestroy(){
		
	}
	
	/**
	 * 当系统启动时建立对象处理
	 */
	public void onSysStartUp(Spider s)  throws Exception{
		
	}

	/**
	 * Unlike the other lifecycle hooks here, this one declares no checked exception.
	 */
	public void onSysShutDown(Spider s){
	
	}	
	
}
