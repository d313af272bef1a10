<?xml version="1.0" encoding="utf-8"?>
<templets>
	<templet name="新浪文章" url="http://news.sina.com.cn/c/[*].shtml" class="com.veldania.ispider.text.news.NewsArticalAna"><![CDATA[element=title,datetime,content
notnull=title,content
title.prefix=<h1>
title.suffix=</h1>
datetime.prefix=<div class="date">
datetime.suffix=</div>
datetime.format=yyyy-MM-dd HH:mm
content.prefix=<div class="content">
content.suffix=</div>]]></templet>
	<templet name="新浪首页" url="http://news.sina.com.cn/" class="com.veldania.ispider.text.newsidx.SpiderMatchIndex"><![CDATA[expr=<li><a href="[*]">[*]</a> <span>[*]</span></li>
url=<$0$>
title=<$1$>
datetime=<$2$>
datetime.format=yyyy-MM-dd HH:mm]]></templet>
</templets>
