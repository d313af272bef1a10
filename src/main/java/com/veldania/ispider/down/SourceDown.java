/*
 * Runs the crawl of one source. The constructor reads the source's day limit, URL filters and
 * domain rules, and constructComponent builds the reader, analyser, link pool, mark store and
 * process factory named in spider properties; it must succeed before begin, because begin puts the
 * entry URLs into the link pool and starts the first DownThread. Download threads take links with
 * getLinkFromPool, fetch and process pages through scanHtml, and feed found links back through
 * addLinkToPool, which calls followLink to start more threads within thread, memory and time
 * limits. The counters, endMode and downThreads are shared by all threads of the source, and the
 * last thread leaving removeDownThread closes the run. prepareComponent and closeComponent run the
 * start-up and shut-down hooks for the whole process.
 */
package com.veldania.ispider.down;

import com.veldania.common.mail.Reporter;
import com.veldania.common.util.Convert;
import com.veldania.common.util.MatchDate;
import com.veldania.ispider.Spider;
import com.veldania.ispider.linkpool.LinkPool;
import com.veldania.ispider.mark.DownMark;
import com.veldania.ispider.proc.ProcessFactory;
import com.veldania.ispider.text.TextAnalyser;
import com.veldania.ispider.text.aanew.NewsCombine;
import com.veldania.ispider.text.aanew.PageBox;
import com.veldania.ispider.util.HashCfg;
import com.veldania.ispider.util.Mlog;
import com.veldania.ispider.util.URLMatch;
import com.veldania.ispider.web.WebReader;
import com.veldania.ispider.web.attach.ImageScale;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class SourceDown {

    protected Source source;
    protected Spider spider;
    /**
     * Cap on concurrent download threads for this source; followLink and tooManyThreads apply it
     * only when it is greater than zero.
     */
    public int maxDownThread = 1;

    static final Logger log = Logger.getLogger(SourceDown.class);
    public WebReader wread;
    public TextAnalyser analyser;
    public LinkPool linkpool;
    public ProcessFactory procfac;
    public DownMark downmark;
    public int sleepAfterEachDownload = 0;
    /**
     * Cutoff in epoch milliseconds: dated articles and URLs older than this are expired. It stays
     * 0 when no day limit is configured, so no positive timestamp falls below it.
     */
    long lestPubTime = 0;
    URLMatch indexPage_urlPattern = null;
    public double completeRate = 1.0;
    boolean combineSubsForNews = false;
    boolean isInDomain;
    /**
     * Set only when isInDomain is true or the site type is 4, which are the only cases in which
     * isLegalLink reads it.
     */
    WebDomain domain;
    public long begintime;
    /**
     * Deadline in epoch milliseconds from source.getShouldStopTime; 0 means no deadline for both
     * timeIsUp methods.
     */
    public long stoptime;

    public SourceDown() {
    }

    /**
     * The components are not built here, so linkpool is still null until constructComponent runs.
     */
    public SourceDown(Spider sp, Source s) {
        begintime = System.currentTimeMillis();
        source = s;
        spider = sp;
        downThreads = new HashSet(32);
        int limitdays = sp.getPropertyOfint("sourcedown.lastmodified.limit.days");
        combineSubsForNews = sp.getPropertyOfboolean("sourcedown.combineSubsForNews");
        if (limitdays > 0) {
            // 86400000 is the number of milliseconds in a day, so a limit of 3 days puts the
            // cutoff 259200000 ms before now.
            lestPubTime = System.currentTimeMillis() - 86400000L * limitdays;
        }
        // Needs source to be assigned first, since it reads the source's URL patterns.
        initURLMatch();

        String dlf = s.getProperty("url.date.format");
        if (dlf != null)
            urlLimitDateFormat = Convert.split(dlf, ",");

        String ipup = s.getProperty("indexPage.URLpattern");
        if (ipup != null)
            indexPage_urlPattern = new com.veldania.ispider.util.URLMatch(ipup, ",");

        sleepAfterEachDownload = Convert.getint(s.getProperty("Sleep_After_Each_Downlad.millisecond"));

        initDomain();
    }

    /**
     * Domain rules are read once per run; the site type 4 case needs the domain even when
     * in-domain downloading is off.
     */
    private void initDomain() {
        Source s = getSource();
        isInDomain = s.isDownWithinDomain();
        if (isInDomain || s.getSiteType() == Source.SEARCH_ENGINE)
            domain = s.getWebDomain();
    }

    public Source getSource() {
        return source;
    }

    /**
     * The deadline is measured from begintime, set in the constructor, not from the moment begin
     * is called.
     */
    public void begin() {
        stoptime = source.getShouldStopTime(begintime);
        putEntryToLinkPool();
        DownThread dt = new DownThread(this);
        downThreads.add(dt);
        dt.start();
    }

    /**
     * Entry URLs are separated by CRLF, and each gets its date marker filled in. Links from site
     * types 0, 2 and 4 are flagged as index URLs. put is used instead of addLinkToPool, so the
     * depth, legality and expiry filters are skipped.
     */
    private void putEntryToLinkPool() {
        String urlstr = source.getEntryUrl();
        if (urlstr == null || urlstr.length() == 0) {
            return;
        }

        String[] urls = Convert.split(urlstr, "\r\n");
        for (int i = 0; i < urls.length; i++) {
            String url = cDateMark(urls[i].trim());
            if (url == null || url.length() == 0)
                continue;
            Link l = new Link(url);
            int st = getSource().getSiteType();
            if (st == Source.NEWS || st == Source.BLOG || st == Source.SEARCH_ENGINE) {
                l.setIndexURL(true);
            }
            linkpool.put(l);
        }
    }

    private String cDateMark(String url) {
        int start = url.indexOf("<$");
        if (start == -1)
            return url;
        int end = url.indexOf("$>", start + 2);
        if (end == -1)
            return url;
        String pattern = url.substring(start + 2, end);
        String ds = new SimpleDateFormat(pattern).format(new Date());
        return url.substring(0, start) + ds + url.substring(end + 2);
    }

    /**
     * Each component is checked for null because close can run after constructComponent failed
     * partway through.
     */
    public void destroyComponent() {
        if (procfac != null)
            procfac.onDestroy();
        if (downmark != null)
            downmark.onDestroy();
        if (linkpool != null)
            linkpool.onDestroy();
        if (analyser != null)
            analyser.onDestroy();
        if (wread != null)
            wread.onDestroy();
    }

    /**
     * Builds a fresh instance of each configured component class only to call its shut-down hook.
     * Each step has its own try block, so one failing class does not stop the others from shutting
     * down.
     */
    public static void closeComponent(Spider spider) {
        try {
            WebReader wread = (WebReader) Class.forName(
                    spider.getProperty("component.WebReader.class")).newInstance();
            wread.onSysShutDown(spider);
        } catch (Exception e) {
            Mlog.traceError(log, e);
        }

        try {
            TextAnalyser analyser = (TextAnalyser) Class.forName(
                    spider.getProperty("component.Analyser.class")).newInstance();
            analyser.onSysShutDown(spider);
        } catch (Exception e) {
            Mlog.traceError(log, e);
        }

        try {
            LinkPool linkpool = (LinkPool) Class.forName(
                    spider.getProperty("component.LinkPool.class")).newInstance();
            linkpool.onSysShutDown(spider);
        } catch (Exception e) {
            Mlog.traceError(log, e);
        }

        try {
            DownMark downmark = (DownMark) Class.forName(
                    spider.getProperty("component.DownMark.class")).newInstance();
            downmark.onSysShutDown(spider);
        } catch (Exception e) {
            Mlog.traceError(log, e);
        }

        try {
            ProcessFactory procfac = new ProcessFactory(spider);
            procfac.onSysShutDown(spider);
        } catch (Exception e) {
            Mlog.traceError(log, e);
        }
    }

    /**
     * Same classes as closeComponent, but any failure is thrown, and the components after the
     * failing one are not started.
     */
    public static void prepareComponent(Spider spider) throws Exception {
        WebReader wread = (WebReader) Class.forName(spider.getProperty("component.WebReader.class"))
                .newInstance();
        wread.onSysStartUp(spider);

        TextAnalyser analyser = (TextAnalyser) Class.forName(
                spider.getProperty("component.Analyser.class")).newInstance();
        analyser.onSysStartUp(spider);

        LinkPool linkpool = (LinkPool) Class.forName(
                spider.getProperty("component.LinkPool.class")).newInstance();
        linkpool.onSysStartUp(spider);

        DownMark downmark = (DownMark) Class.forName(
                spider.getProperty("component.DownMark.class")).newInstance();
        downmark.onSysStartUp(spider);

        ProcessFactory procfac = new ProcessFactory(spider);
        procfac.onSysStartUp(spider);
    }

    /**
     * Components are created in a fixed order, and each onCreate receives this object. An
     * exception leaves the fields set so far in place, which destroyComponent later releases.
     */
    public void constructComponent() throws Exception {
        log.info("SourceDown::constructComponent begin " + source.getName());
        wread = (WebReader) Class.forName(spider.getProperty("component.WebReader.class"))
                .newInstance();
        wread.onCreate(this);

        analyser = (TextAnalyser) Class.forName(spider.getProperty("component.Analyser.class"))
                .newInstance();
        analyser.onCreate(this);

        linkpool = (LinkPool) Class.forName(spider.getProperty("component.LinkPool.class"))
                .newInstance();
        linkpool.onCreate(this);

        downmark = (DownMark) Class.forName(spider.getProperty("component.DownMark.class"))
                .newInstance();
        downmark.onCreate(this);

        procfac = new ProcessFactory(spider);
        procfac.onCreate(this);

        log.info("SourceDown::constructComponent edn " + source.getName());
    }

    /**
     * On failure it records the error in the log info, sets endMode to INITERROR and closes the
     * source at once. It then returns false, and begin should not be called for this source.
     */
    public boolean prepareForDown() {
        log.info("begin to down " + source.getName());
        try {
            constructComponent();
            return true;
        } catch (Exception e) {
            Mlog.traceError(log, e);
            e.printStackTrace(System.out);
            Reporter.addValue(source.getName() + " 下载初始化错误");
            saveLogInfo("constructComponent", e.toString());
            endMode = SourceDown.INITERROR;
            close();
        }
        return false;
    }

    public Spider getSpider() {
        return spider;
    }

    /**
     * Per-source state using the same WORK, STOP and PAUSE codes that are compared against the
     * spider's own status.
     */
    private int status = WORK;
    public static final int WORK = 1;
    public static final int STOP = 2;
    public static final int PAUSE = 3;

    public void setStatus(int s) {
        status = s;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Paused if either the spider or this source is paused.
     */
    public boolean isPause() {
        if (spider.getStatus() == PAUSE)
            return true;
        if (status == PAUSE)
            return true;
        return false;
    }

    /**
     * Working only when both the spider and this source are in WORK.
     */
    public boolean isWork() {
        if (spider.getStatus() != WORK)
            return false;
        if (status == SourceDown.WORK)
            return true;
        return false;
    }

    public boolean isStop() {
        if (spider.isStop())
            return true;
        if (status == STOP)
            return true;
        return false;
    }

    /**
     * Deepest link depth taken from the pool so far; it is written to the run log.
     */
    int maxDownDepth = 0;

    public int getMaxDownDepth() {
        return maxDownDepth;
    }

    /**
     * Any exception from the pool is logged and turned into null, so a caller sees the same result
     * as for an empty pool.
     */
    public Link getLinkFromPool() {
        try {
            Link link = linkpool.get();
            if (link != null && link.getDepth() > maxDownDepth)
                maxDownDepth = link.getDepth();
            return link;
        } catch (Exception ex) {
            Mlog.traceError(log, ex);
            return null;
        }
    }

    /**
     * Starts at most one new thread per call, and only if the spider is working, the deadline has
     * not passed, this source's cap and the spider-wide thread limit are not reached. For example,
     * with maxDownThread 5 and 5 threads running it returns. The memory check is skipped when no
     * thread is running, so a source can still get its first thread when memory is low.
     */
    public void followLink() {
        if (spider.getStatus() != WORK)
            return;
        if (timeIsUp())
            return;
        synchronized (downThreads) {
        if (maxDownThread > 0 && maxDownThread <= downThreads.size())
            return;
        if (spider.IsThreadNumArriveUpperLimit())
            return;

        if (isMemEnoughToCreate() || downThreads.size() < 1) {
            DownThread dt = new DownThread(this);
            downThreads.add(dt);
            dt.start();
        }
        }
    }

    private boolean isMemEnoughToCreate() {
        if (!spider.isMemEnoughToCreate()) {
            log.error("memory is not enough to create; free="
                    + spider.downMng.getFreeMemory());
            return false;
        }
        return true;
    }

    /**
     * Besides answering, it sets endMode to TIMEUP once the deadline has passed.
     */
    public boolean timeIsUp() {
        if (stoptime == 0)
            return false;
        if (System.currentTimeMillis() < stoptime)
            return false;
        endMode = TIMEUP;
        return true;
    }
    
    /**
     * Adds a grace period in seconds to the deadline. For example, wait 30 reports time up only
     * 30000 ms after stoptime, and then also sets TIMEUP.
     */
    public boolean timeIsUp(int wait) {
        if (stoptime == 0)
            return false;
        if (System.currentTimeMillis() < stoptime + wait*1000)
            return false;
        endMode = TIMEUP;
        return true;
    }
    

    /**
     * Starts as FINISH and is overwritten by whichever stop cause is recorded last.
     */
    int endMode = FINISH;
    public static final int FINISH = 0;
    public static final int TIMEUP = 1;
    public static final int USERSTOP = 2;
    public static final int NETERROR = 3;
    public static final int DOGKILL = 4;
    public static final int REMOVEZERO = 5;
    public static final int INITERROR = 6;
    /**
     * followLink, countDeadThread and removeDownThread change or walk this set under its lock.
     */
    private Set downThreads;

    public int getFinishMode() {
        return endMode;
    }

    public void setEndMode(int m) {
        endMode = m;
    }

    public int countDownThread() {
        return downThreads.size();
    }

    int downArticleNum = 0;

    public int getDownArticleNum() {
        return downArticleNum;
    }

    public synchronized void addDownArticleNum(int n) {
        downArticleNum += n;
    }

    /**
     * Counts threads still in the set whose run has ended.
     */
    public int countDeadThread() {
        int n = 0;
        synchronized (downThreads) {
        for (Iterator i = downThreads.iterator(); i.hasNext();) {
            DownThread dt = (DownThread) i.next();
            if (!dt.isAlive())
                n++;
        }
        }
        return n;
    }

    /**
     * Uses a strict greater-than, unlike followLink. With a cap of 5, followLink stops adding at 5
     * threads, and this method reports true only at 6 or more.
     */
    public boolean tooManyThreads() {
        if (maxDownThread > 0 && maxDownThread < downThreads.size())
            return true;
        return false;
    }

    public boolean isMemLimitStop() {
        if (spider.isMemLimitStop()) {
            log.error("memory is not enough to continue; free="
                    + spider.downMng.getFreeMemory());
            return true;
        }
        return false;
    }

    int errorLinkNum = 0;

    public synchronized void incErrorLinkNum() {
        errorLinkNum++;
    }

    public int getErrorLinkNum() {
        return errorLinkNum;
    }

    /**
     * Only the caller that removes the last thread goes past the synchronized block and finishes
     * the source. If the error count equals the reader's download count, including when both are
     * zero, the run is marked NETERROR before closing.
     */
    public void removeDownThread(DownThread thread) {
        synchronized (downThreads) {
            downThreads.remove(thread);
            if (downThreads.size() > 0)
                return;
        }
        // last thread gone: the source download is finished
        try {
            if (getErrorLinkNum() == getLinkDownNum())
                setEndMode(SourceDown.NETERROR);
            close();
            spider.closeSourceDown(this);
        } catch (Exception e) {
            Mlog.traceError(log, e);
        }
    }

    /**
     * Closes the source and releases the components before the log is saved, and prints the
     * elapsed seconds measured from begintime.
     */
    private void close() {
        source.close();
        destroyComponent();
        savelog();
        log.info("down " + source.getName() + " finished. total seconds used :"
                + (System.currentTimeMillis() - begintime) / 1000);
        System.out.println("down " + source.getName()
                + " finished.  total seconds used :"
                + (System.currentTimeMillis() - begintime) / 1000);
        System.gc();
    }

    private void savelog() {
        spider.datastore.savelog(this);
        saveLog2File();
    }

    /**
     * Writes one tab-separated line. Times are in seconds, and DownSize is the spider-wide byte
     * counter divided by 1024, not this source's downsize field.
     */
    private void saveLog2File() {
        StringBuffer sb = new StringBuffer(1024);
        sb.append(getSource().getName()).append("\tdownTime:")
                .append((System.currentTimeMillis() - begintime) / 1000)
                .append("\tdownDepth:").append(getMaxDownDepth())
                .append("\tErrorLinkNum:").append(getErrorLinkNum())
                .append("\tArticleNum:").append(getDownArticleNum())
                .append("\tExpiredNum:").append(expireArticleNum)
                .append("\tDownSize:").append((int) (spider.downsize / 1024));
        log.info(sb.toString());
    }

    private int getLinkDownNum() {
        return wread.getDownNum();
    }

    /**
     * The source's MASK_LINK_PARAMETER property is passed on to the sub-link as it stands.
     */
    public Link buildLink(Link link, String url, int layer) {
        return link.createSubLink(url, source.getProperty("MASK_LINK_PARAMETER"), layer);
    }

    /**
     * Per-source byte counter filled by addDownSize; the page reads in this class add to
     * spider.downsize instead.
     */
    long downsize = 0;

    public synchronized void addDownSize(long size) {
        this.downsize += size;
    }

    /**
     * Only reads and analyses the page. It does no processing, marking or counting, unlike
     * scanHtml.
     */
    public WebFile analysePage(Link link) {
        WebFile wf = wread.read(link);
        spider.downsize += wf.getSize();
        if (wf.isScanable()) {
            analyser.analyse(wf);
        }
        return wf;
    }

    public int expireArticleNum = 0;

    /**
     * Pipeline for one link: read, pre-analysis hook, analysis if the page can be scanned, then
     * the expiry check. Pages that have not expired may be replaced by a combined news page, have
     * their images downloaded, and then go to the process factory. Processing errors are logged
     * and reported, and the page is still returned. Expired articles skip processing but are still
     * counted as articles and marked as downloaded.
     */
    public WebFile scanHtml(Link link) {
        long t0 = System.currentTimeMillis();
        WebFile wf = wread.read(link);
        long t1 = System.currentTimeMillis();
        spider.downsize += wf.getSize();
        procfac.beforeAnalyse(wf);
        if (wf.isScanable()) {
            analyser.analyse(wf);
        }
        long t2 = System.currentTimeMillis();
        System.out.println("down time:" + (t1 - t0) + " analyse time:"
                + (t2 - t1));

        try {
            if (isExpireArticle(wf)) {
                synchronized (this) {
                    expireArticleNum++;
                }
            } else {
                if (combineSubsForNews)
                    wf = combinesubs4news(wf);

                if (getSpider().downIMG)
                    downImage(wf);

                procfac.process(wf);
            }
            if (wf.isArticle())
                addDownArticleNum(1);
            if (wf.isDownErr())
                incErrorLinkNum();
            if (!wf.isDownErr())
                downmark.setDownAs(link, wf.getPageType());
        } catch (Exception e) {
            Mlog.traceError(log, e);
            Reporter.addValue("页面处理错误" + e);
        }

        // File type 0 means the type could not be recognised; this is reported only for pages that
        // downloaded without error.
        if (!wf.isDownErr())
            if (wf.getFileType() == 0) {
                log.error("can not know file type " + wf.getLink().getUrlStr());
                Reporter.addValue("网页类型无法识别" + source.getName());
            }
        return wf;
    }

    /**
     * Reads the article's PageBox attribute. If it has a link to the full page, that page is read
     * and analysed and returned instead of wf, and the mark is recorded against the original link.
     * If there is no full link, or reading it throws, NewsCombine merges the sub pages.
     */
    private WebFile combinesubs4news(WebFile wf) throws Exception {
        PageBox pb = (PageBox) wf.getAttribute("_article_pagebox_");
        if (pb == null)
            return wf;

        try {
            Link full_link = pb.getFull();
            if (full_link != null) {
                WebFile wf0 = wread.read(full_link);
                spider.downsize += wf0.getSize();
                analyser.analyse(wf0);
                if (!wf.isDownErr())
                    downmark.setDownAs(wf.getLink(), wf.getPageType());
                return wf0;
            }
        } catch (Exception ee) {
            // fall back to combining the sub pages
        }

        NewsCombine nc = new NewsCombine(this);
        return nc.combine(wf);
    }

    /**
     * Downloads every image in ARTICLE_IMAGE_LIST and keeps those that pass ImageScale.scaleSize.
     * Each rejected image is removed from the page content by its converted file name. The two
     * lists written back stay index-aligned: the file at position i comes from the link at
     * position i.
     */
    private void downImage(WebFile wf) {
        List imgl = (List) wf.getAttribute("ARTICLE_IMAGE_LIST");
        if (imgl == null)
            return;
        List images = new ArrayList(imgl.size());
        List imagesl = new ArrayList(imgl.size());
        ImageScale isc = new ImageScale(spider);
        for (int i = 0; i < imgl.size(); i++) {
            Link l = (Link) imgl.get(i);
            WebFile file = wread.readAttanchment(l);
            if (isc.scaleSize(file)) {
                images.add(file);
                imagesl.add(l);
            } else {
                String ri = wread.convertImgFileName(l);
                wf.removeImageFromContent(ri);
            }
        }
        wf.setAttribute("ARTICLE_IMAGE_FILE_LIST", images);
        wf.setAttribute("ARTICLE_IMAGE_LIST", imagesl);
    }

    /**
     * Pages that are not articles, and articles without a date, never expire.
     */
    private boolean isExpireArticle(WebFile wf) {
        if (!wf.isArticle())
            return false;
        Date d = wf.getTextDatetime();
        if (d != null)
            if (d.getTime() < lestPubTime)
                return true;
        return false;
    }

    /**
     * If the mark lookup fails, it answers true, so the link is treated as already downloaded as
     * an article.
     */
    public boolean hasDownAsArticle(Link link) {
        int t;
        try {
            t = downmark.getDownAs(link);
        } catch (Exception e) {
            Mlog.traceError(log, e);
            Reporter.addValue("是否以前下载验证错误");
            return true;
        }
        return WebFile.isArticleType(t);
    }

    public int maxAnaLinkDepth = 0;
    URLMatch urlmatch;
    URLMatch urlUnUseMatch;

    /**
     * An ignore matcher is built only for a non-blank ignore pattern, which leaves urlUnUseMatch
     * null otherwise.
     */
    public void initURLMatch() {
        String str = getSource().getURLPattern();
        urlmatch = new URLMatch(str);

        String unUrl = getSource().getIgnoreURLPattern();
        if (unUrl != null && unUrl.trim().length() > 0) {
            urlUnUseMatch = new URLMatch(unUrl);
        }
    }

    /**
     * When images are downloaded, links tagged IMG_URL are always accepted, and after that the
     * ignore pattern rejects first. For site type 4, a link on another domain is accepted only if
     * its parent_url is on the source domain, and then without the URL pattern check, so the crawl
     * can step one hop off-site. A link on the same domain falls through to the pattern result.
     * With in-domain downloading on, a link must match the domain and the pattern.
     */
    public boolean isLegalLink(Link l) {
        if (spider.downIMG && l.getAttribute("IMG_URL") != null)
            return true;

        if (this.urlUnUseMatch != null && this.urlUnUseMatch.match(l)) {
            return false;
        }
        boolean isMatched = true;
        if (urlmatch != null && !urlmatch.isEmpty())
            isMatched = urlmatch.match(l);
        Source s = getSource();
        if (s.getSiteType() == Source.SEARCH_ENGINE) {
            String d = domain.getDomain();
            WebDomain wd = new WebDomain(l);
            String dl = wd.getDomain();
            if (d == null)
                return false;
            if (dl == null)
                return false;
            if (!d.equalsIgnoreCase(dl)) {
                String pu = l.getAttribute("parent_url");
                if (pu == null)
                    return false;
                String pd = new WebDomain(pu).getDomain();
                if (pd == null)
                    return false;
                if (!d.equalsIgnoreCase(pd))
                    return false;
                return true;
            }
        } else {
            if (isInDomain) {
                if (domain.match(l))
                    return isMatched;
                return false;
            }
        }
        return isMatched;
    }

    /**
     * A max depth of 0 means no depth limit. followLink runs even when the pool rejected the link
     * as a duplicate, so each found link is a chance to start another thread.
     */
    public boolean addLinkToPool(Link l) {
        if (source.getMaxDepth() != 0 && l.getDepth() > source.getMaxDepth())
            return false;
        if (!isLegalLink(l))
            return false;
        if (isExpireLink(l))
            return false;
        if (l.getDepth() > maxAnaLinkDepth)
            maxAnaLinkDepth = l.getDepth();
        boolean added = linkpool.add(l);
        followLink();
        return added;

    }

    String[] urlLimitDateFormat;

    /**
     * Tries every format in turn, and each date found is stored as the url_date attribute, later
     * formats overwriting earlier ones. It returns true as soon as a date falls before
     * lestPubTime, and parse exceptions just move on to the next format. With no day limit set, it
     * only tags the date.
     */
    public boolean isExpireLink(Link l) {
        if (urlLimitDateFormat == null)
            return false;
        String u = l.getUrlStr();
        Date d;
        for (int i = 0; i < urlLimitDateFormat.length; i++) {
            String f = urlLimitDateFormat[i];
            try {
                d = MatchDate.getDate(u, f);
                if (d != null)
                    l.setAttribute("url_date", String.valueOf(d.getTime()));
                if (d != null && d.getTime() < lestPubTime)
                    return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Free-form per-source attributes. Null keys and values are dropped in setAttribute because
     * Hashtable rejects null.
     */
    Hashtable attrs = new Hashtable(16);
    HashCfg loginfo;

    public Object getAttribute(String key) {
        return attrs.get(key);
    }

    public void setAttribute(String key, Object value) {
        if (key == null || value == null)
            return;
        attrs.put(key, value);
    }

    public int countWaitLink() {
        return linkpool.countWaitLink();
    }

    /**
     * Force-stops every tracked thread with Thread.stop and empties the set. It then records
     * DOGKILL and closes the source directly instead of going through removeDownThread.
     */
    public void closedByKillDeadThread() {
        Object[] ts = downThreads.toArray();
        for (int i = 0; i < ts.length; i++) {
            DownThread dt = (DownThread) ts[i];
            dt.stop();
        }
        downThreads.clear();
        endMode = SourceDown.DOGKILL;
        close();
        log.debug("kill thread to close");
    }

    // / log stuff
    public String getLogInfo() {
        if (loginfo == null)
            return null;
        return loginfo.toString("\n");
    }

    /**
     * The log info store is created lazily, so getLogInfo returns null until something has been
     * saved.
     */
    public void saveLogInfo(String key, String value) {
        if (loginfo == null)
            loginfo = new HashCfg();
        loginfo.put(key, value);
    }

    public List getTextTemplates() {
        return getSpider().datastore.getTextTemplates(this);
    }

    /**
     * Without an index-page pattern, no URL counts as an index page.
     */
    public boolean isIndexURL(String url) {
        if (indexPage_urlPattern == null)
            return false;
        return indexPage_urlPattern.match(url);
    }

    public boolean isIndexLink(Link alink) {
        if (indexPage_urlPattern == null)
            return false;
        return indexPage_urlPattern.match(alink);
    }

    public void setSpider(Spider spider) {
        this.spider = spider;
    }

    public Set getDownThreads() {
        return downThreads;
    }

    public void debug(String msg) {
        log.debug(msg);
    }

    public void info(String msg) {
        log.info(msg);
    }

    public void warn(String msg) {
        log.warn(msg);
    }

    public void error(String msg) {
        log.error(msg);
    }

	/**
	 * Goes straight to the pool, skipping the depth, legality and expiry filters of addLinkToPool,
	 * and does not start new threads.
	 */
	public void putLinkToPool(Link link) {
		linkpool.put(link);
	}
}
