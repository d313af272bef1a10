/*
 * Link pool for one source that drops repeated links and queues the rest for download. A trie of
 * link keys decides what counts as a repeat. New links go to a fixed-size in-memory ring queue
 * while it has room and the datastore is marked empty; otherwise they go to the datastore. get
 * refills the queue from the datastore, using currentId as the read position. add and put lock the
 * trie and then the queue, in that order, while get locks only the queue. onCreate must run first,
 * since it sizes the queue and keeps the SourceDown.
 */
package com.veldania.ispider.linkpool.zs;

import com.veldania.common.mail.Reporter;
import com.veldania.common.util.Convert;
import com.veldania.ispider.ctl.DataStore;
import com.veldania.ispider.down.Link;
import com.veldania.ispider.down.SourceDown;
import com.veldania.ispider.linkpool.LinkPool;

import java.util.List;

import org.apache.log4j.Logger;

/*
此转发池设置转发数量，超此数值，将待转发链接放数据库中。
在转发链接时，会检查转发池中转发链接数量，如果达到设置数量的一定比例，会从数据库中重新装载数据到等待转发队列中
关注信息暂存数据库
*/
public class ZSLinkPool extends LinkPool{
	Logger log = Logger.getLogger(ZSLinkPool.class);
	private WaitPool wl = null;					//待下载池
	private BTree1 bt = new BTree1();			//BTree 去重tree

	private boolean usedb = false;				//是否使用数据库
	private boolean dbempty = true;				//数据库是否为空
	/**
	 * ID of the last link read back from the datastore, or one below the first one saved; load
	 * reads onward from here.
	 */
	private long currentId = 0l;
	/**
	 * inSize counts links queued or stored and outSize counts links handed out by get; their
	 * difference is the waiting count.
	 */
	private int inSize = 0;
	private int outSize = 0;
	/**
	 * Links saved to the datastore that get has not yet accounted for as loaded back.
	 */
	private int saveSize = 0;
	
	private void init(int waitCount, int usedCount){
		
		// Out-of-range sizes are replaced: a wait size of 0 becomes 500 and 80000 becomes 50000.
		if(waitCount < 1) waitCount = 500;
		if(usedCount < 1) usedCount = 50000;
		if(waitCount > 50000) waitCount = 50000;
		if(usedCount > 100000) usedCount = 100000;
		
		wl = new WaitPool(waitCount);
	}
	
	boolean reserveUndownloadURL = false;
	@Override
	public void onCreate(SourceDown sd){
		super.onCreate(sd);
		String waitCount = sd.getSpider().getProperty("linkpool.waitpool.size");
		String usedCount = sd.getSpider().getProperty("linkpool.removesame.size");
		int wCount = Convert.getint(waitCount);
		int uCount = Convert.getint(usedCount);
		
		init(wCount, uCount);
		
		reserveUndownloadURL = Convert.getboolean(sd.getSource().getProperty("reserve_undownload_url"));
		if(reserveUndownloadURL) {
			//线程启动,刚开始先尝试从数据库中装载url,以检查数据库是否已经有超过设定值的未下载的链接,如果是，则from db = true
			load(0, wl.maxSize - wl.size());
			
				// A queue filled to capacity by the first load means more links may wait in the
				// datastore, so later adds are sent there.
				if(wl.maxSize == wl.size()){ //数据库链接已经超过等待队列的容量
					usedb = true;
					dbempty = false;
				}
		}
	}
	
	@Override
	public void onDestroy(){
		// Links still waiting are either saved back or, without reserve_undownload_url, the stored
		// links for this source are cleared. The completion rate is then scaled by the share
		// handed out: a rate of 100 with totalInNum 200 and 50 waiting gives 100*150/200 = 75.
		undownLinknum = countWaitLink() ;
		DataStore dstore = sourcedown.getSpider().datastore;

		if(reserveUndownloadURL) {
			while (true) {
				Link l = wl.pop();
				if (l == null)
					break;
				dstore.saveLink(sourcedown, l);
			}
		} else {
			dstore.clearLinks(sourcedown);
		}
		
		// 修正完成率
		if(undownLinknum > 0 && totalInNum > 0)
		sourcedown.completeRate = (sourcedown.completeRate*(totalInNum-undownLinknum))/totalInNum;
	}

	// 往链接池放链接
	// 返回true表示链接已放入待采集链接池
	// 返回false表示新采集的链接是重复链接,没有放入新采集链接cache
	public boolean add(Link link) {
		if (link == null)
			return false;
		if (link.getUrlStr() == null || "".equals(link.getUrlStr().trim()))
			return false;
		synchronized (bt) {
			// Counted before the repeat checks, so discarded links are included in totalInNum.
			totalInNum++;
			if (bt.indexOf(link.getKeyStr())) {
				throwNum++;
				log.debug("throw a link:[already exist 1]" + link);
				return false;
			}
			
			//如果是正文页面,这里作下数据库的检查
			if(!sourcedown.isIndexLink(link)){
				if(sourcedown.hasDownAsArticle(link)){
					throwNum++;
					log.debug("throw a link:[already exist 2]" + link);
					return false;
				}
			}
			// The key is recorded before queuing, so the link counts as seen even if saving it
			// below fails.
			bt.add(link.getKeyStr());

			log.debug("add a link:" + link);
		
			synchronized (wl) {
				if (dbempty && wl.size() < wl.maxSize) {
					wl.put(link);
				} else {
					try {
						saveLink(link);
					}catch(Exception e){
						log.error(e);
						Reporter.addValue("链接暂存错误");
					}
					saveSize++;
				}
			}
			inSize++;
		}
		return true;
	}
	
	/*不下载的链接*/
	public void noDown(Link link) {
		if (link == null) {
			return;
		}

		if (link.getKeyStr() == null || "".equals(link.getKeyStr().trim())) {
			return;
		}

		synchronized (bt) {
			// Only records the key, so a later add of the same key is thrown as a repeat; nothing
			// is queued.
			if (!bt.indexOf(link.getKeyStr())) {
				bt.add(link.getKeyStr());
			}
		}
	}

	//重新put链接，无需解析，主要标志链接的状态更新
	public void put(Link link) {
		
		if(link == null) return;
		
		if(link.getKeyStr() == null || "".equals(link.getKeyStr().trim())) {return;}
		
		synchronized (bt) {
			totalInNum++;
			// Unlike add, a key already seen does not stop the link; it is queued again.
			if(!bt.indexOf(link.getKeyStr())){
				bt.add(link.getKeyStr());
			}

			synchronized (wl) {
				if (dbempty && wl.size() < wl.maxSize) {
					wl.put(link);
				} else {
					try {
						link = saveLink(link);
					}catch(Exception e){
						log.error(e);
						Reporter.addValue("链接暂存错误");
					}
					saveSize++;
				}
			}
			inSize ++;
		}
	}
	/*
	 * 获得当前需要采集链接
	 */
	public Link get() {
		synchronized(wl){
			// The pool is empty with links still stored (saved since, or left over at start-up), so
			// it is refilled from the last loaded ID.
			if((saveSize > 0 || !dbempty) && wl.size() < 1){ //如果从db中装载链接且等待队列为空
				System.out.println("load1.......");
				load(currentId, wl.maxSize);
				
			}
			
			// Still empty after the refill attempt means there is nothing to hand out.
			if(wl.size() < 1) return null;

			// Tops up the queue while links remain saved. With maxSize 500, size 300 and saveSize
			// 150, the 200 free slots cover them, so 200 are requested and saveSize becomes 0.
			// With saveSize 400, the fill ratio 0.6 passes 0.2, so saveSize drops by 200 and 200
			// are requested.
			if(saveSize > 0 && wl.maxSize > wl.size()){
				if(wl.maxSize - wl.size() >= saveSize){
					System.out.println("load2..."+saveSize+"...."+(wl.maxSize - wl.size()));
					load(currentId, (wl.maxSize - wl.size()));
					saveSize = 0;
				}
				else if((double) wl.size() / wl.maxSize > 0.2 || wl.maxSize - wl.size() >= 100){
					// Subtracts the free space measured before load fills it.
					saveSize = saveSize - (wl.maxSize - wl.size());
					load(currentId, (wl.maxSize - wl.size()));
					System.out.println("load3...."+saveSize+"...."+(wl.maxSize - wl.size()));
				}
			}
			outSize ++;
			Link link = wl.pop();
			log.debug("get:" + link);
			return link;
		}
	}

	// 返回待下载的链接数
	public int countWaitLink() {
		// Both counters include links sent to the datastore, so this counts waiting links wherever
		// they are held.
		return inSize - outSize;
	}
	
	public int getTotalNum(){
		return inSize;
	}
	
	// 返回被丢弃的重复链接数
	public int getThrowNum(){
			return this.throwNum;
	}
	
	public Link saveLink(Link l) throws Exception{
		Link link = sourcedown.getSpider().datastore.saveLink(sourcedown,l);
		// A positive ID marks the link as stored. The first such link sets currentId one below it
		// as the starting read position, and any stored link clears dbempty.
		if(link.getID() > 0){
			if(!usedb){
				usedb = true;
				currentId = link.getID() -1;
			}
			dbempty = false;
		}
		return link;
	}
	
	public List load(long pos, int size){
		DataStore dstore = sourcedown.getSpider().datastore;
		List l = dstore.loadLinks(sourcedown,pos,size);
		if( l == null ) return null;
		// A short batch means the datastore is drained, so later adds may use memory again.
		if( l.size() < size ) dbempty = true; //已经没有数据在数据库
		if(l.size() > 0)
		currentId = ((Link) l.get(l.size()-1)).getID();
		if(reserveUndownloadURL) {
			// With reserve_undownload_url set, stored rows are cleared against currentId once they
			// are read into memory.
			dstore.clearLinks(sourcedown,currentId); //从db中装载了之后，删除老数据
		}
		for(int i=0;i<l.size();i++){
			Link link = (Link) l.get(i);
			// Links beyond the queue's capacity are not added by put.
			wl.put(link);
		}
		
		return l;
	}

	
	/**
	 * Fixed-capacity FIFO ring: put and pop each advance their own index before using it, so both
	 * start at slot 1 and wrap to 0, and size alone tells full from empty.
	 */
	private class WaitPool{
		private int maxSize;
		private int size = 0;
		private Link[] links = null;
		private int sPoint=0; //put point
		private int cPoint=0; //pop point
		private Link tmpLink = null;

		private WaitPool(int maxSize){
			this.maxSize = maxSize;
			if(this.maxSize < 1) this.maxSize = 500;
			this.links = new Link[this.maxSize];
			this.cPoint = 0;
		}

		
		private synchronized void put(Link link){

			// A full queue ignores the link without signalling it.
			if(size() >= maxSize){
				return ;
			}

			if(sPoint < maxSize - 1) sPoint++;
			else sPoint = 0;
			

			links[sPoint] = link;
			size++;
		}

		
		private synchronized Link pop(){
			tmpLink = null;
			if(size() < 1){
				return null;
			}
			if(cPoint < maxSize -1) cPoint++;
			else cPoint = 0;

			tmpLink = links[cPoint];
			// The slot is cleared so the queue keeps no reference to a link it has handed out.
			links[cPoint] = null;
			size--;
			return tmpLink;
		}

		private synchronized int size(){
			return size;
		}
	}
}
