/*
 * Base for supplying download sources: subclasses build the queue, getFromWait takes its head, and
 * assignMaxDownThread shares a thread budget across active downloads. spider comes from
 * Spider.getInstance at construction.
 */
package com.veldania.ispider.ctl;

import com.veldania.ispider.Spider;
import com.veldania.ispider.down.Source;
import com.veldania.ispider.down.SourceDown;

import java.util.List;

import org.apache.log4j.Logger;

public abstract class SourceManager {

	protected static final Logger log = Logger.getLogger(SourceManager.class);
	
	protected Spider spider = Spider.getInstance();
	/**
	 * 获取一个下载队列
	 * 
	 * @return
	 */
	public abstract List getDownSourceList();

	/**
	 * 从待下载队列中取一个最优先下载的站点
	 * 
	 * @param sourceWaitList
	 * @return
	 */
	public Source getFromWait(List sourceWaitList) {
		// The head is treated as highest priority; an empty list throws IndexOutOfBoundsException.
		Source source = (Source) sourceWaitList.get(0);
		sourceWaitList.remove(0);
		return source;
	}

	/**
	 * 对下面队列中的站点分配最大下载线程数
	 * 
	 * @param downList
	 * @param totalnum
	 */
	public void assignMaxDownThread(List downList, int totalnum) {
		if (downList == null || downList.size() == 0) {
			return;
		}
		int i;
		SourceDown sd;
		for (i = 0; i < downList.size(); i++) {
			sd = (SourceDown) downList.get(i);
			// Each download gets one thread even if that exceeds totalnum.
			sd.maxDownThread = 1;
		}
		totalnum -= downList.size();
		if (totalnum <= 0)
			return;
		// One extra thread per source per pass, skipping sources at their cap (0 means none).
		// Budget 5, caps 2 and 0: both start at 1, 3 left; pass one gives 2 and 2; pass two skips
		// the capped source and gives the other 3.
		while (totalnum > 0) {
			boolean assign = false;
			for (i = 0; i < downList.size(); i++) {
				sd = (SourceDown) downList.get(i);
				if (sd.getSource().getMaxDownThread() == 0
						|| sd.getSource().getMaxDownThread() > sd.maxDownThread) {
					sd.maxDownThread++;
					totalnum--;
					assign = true;
					if (totalnum <= 0)
						return;
				}
			}
			// Every source is capped, so leftover threads stay unassigned.
			if (!assign)
				return;
			if (downList.size() == 0)
				return;
		}
	}
}
