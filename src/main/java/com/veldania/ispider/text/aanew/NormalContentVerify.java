/*
 * Reclassifies text lines inside the article container artag as body or not, and then narrows that
 * container. It runs the same three passes as NewsContentVerify in the same order, each one
 * relying on the body range set by the one before. It differs in three ways: there is no title
 * marking or trailing-line check, container similarity uses similarContainerWith_normal, and only
 * lines that start a new line count toward a gap. shrink then trims shallow outliers and descends
 * to the single tag holding the body.
 */
package com.veldania.ispider.text.aanew;

import java.util.ArrayList;
import java.util.List;

/**
 *  根据 网页块处理结果。调整文本行 和 容器的分类
 *  
 *  比 NewsContentVerify优化了算法
 */
public class NormalContentVerify {

	AATag artag;
	List txtlines;
	int titleAt;
	
	public NormalContentVerify(AATag artag,List txtlines,int titleAt){
		this.artag = artag;
		this.txtlines = txtlines;
		this.titleAt = titleAt;
	}
	
	
	/**
	 * Order matters: the gap cut and the image pass both read _bodyBeginAt and _bodyEndAt as left
	 * by similarArchitecture.
	 */
	public void verify(){
		this.similarArchitecture();
		this.removeNonAdjacentTxtLine();
		this.findImgInTxt();
	}
	
	
	private void findImgInTxt(){
		if(_bodyBeginAt<0){
			return;
		}
		//标题与第一行有图片的文本之间如果有居中的图片，则是正文。
		int i =titleAt +1;
		for(;i<_bodyBeginAt;i++){
			TxtLine tl = (TxtLine) txtlines.get(i);
			if(tl.hasBody()){
				continue;
			}
			if(tl.isCenterImg()){
				if(_bodyBeginAt>i){
					_bodyBeginAt = i;
				}
				tl.itIsBody();
				break;
			}
		}
		
		//第一个有body的文本行，到最后一个有body的文本行之间，有图片的文本行都是body
		for(int i1=_bodyBeginAt;i1<=_bodyEndAt;i1++){
			TxtLine tl = (TxtLine) txtlines.get(i1);
			if(tl.hasBody()){
				continue;
			}
			if(tl.hasImg()){
				tl.itIsBody();
			}
		}
	}
	
	
	/**
	 * Only non-body lines that start a new line add to the gap, so inline fragments between body
	 * lines do not cut the article. For example, body at 20 followed by five new-line non-body
	 * lines ending at 25 sets the end to 20.
	 */
	private void removeNonAdjacentTxtLine(){
		//前面肯定不会出现跳空
		int insertnum=0 ; 
		if(_bodyBeginAt<0){
			return;
		}
		boolean meet_body = false;
		for(int i=_bodyBeginAt;i<=_bodyEndAt;i++){
			TxtLine tl = (TxtLine) txtlines.get(i);
			if(tl.hasBody()){
				insertnum=0;
				meet_body = true;
			}else{
				if(tl.shouldNewLine()){
					insertnum++;
				}
			}
			if(meet_body && insertnum>4 ){
				//过了动态栏 把后面的body都忽略
				for(int j=i+1;j<=_bodyEndAt;j++){
					TxtLine tlj = (TxtLine) txtlines.get(j);
					
					if(tlj.hasBody()){
						tlj.itIsNotBody();
					}
				}
				_bodyEndAt = i - insertnum;
				
				return;
			}
		}
	}
	
	int _bodyBeginAt=-1;
	int _bodyEndAt=0;
	/**
	 * Same two passes as the news variant: collect body lines inside artag, then promote
	 * low-anchor lines whose container is similar under the _normal rule. The second pass stops at
	 * the first line outside artag.
	 */
	private void similarArchitecture(){
		List bodies = new ArrayList();
		for(int i=titleAt+1;i<txtlines.size();i++){
			TxtLine tl = (TxtLine) txtlines.get(i);
			if(tl.hasBody() && tl.inTag(artag)){
				if(_bodyBeginAt==-1){
					_bodyBeginAt = i;
				}
				bodies.add(tl);
				_bodyEndAt = i;
			}
		}
		
		//body 里面找到一些text，再在非body里面找到其它text，进行比较。如果相似就变为正文。
		for(int i=titleAt+1;i<txtlines.size();i++){
			TxtLine tl = (TxtLine) txtlines.get(i);
						
			if(!tl.inTag(artag)){
				break;
			}
			
			
			if(tl.hasBody()){
				tl.itIsBody();
				continue;
			}
			
			if(!tl.lessAnchor(0.2)){
				continue;
			}

			for(int j=0;j<bodies.size();j++){
				TxtLine tlj = (TxtLine) bodies.get(j);
				if(tlj.similarContainerWith_normal(tl) ){
					
					tl.itIsBody();

					if(i>this._bodyEndAt){
						_bodyEndAt = i;
					}
					
					if(_bodyBeginAt>i){
						_bodyBeginAt = i;
					}
					break;
				}
			}			
		}
	}
	

	
	/**
	 * Returns null with no body. With three or more body lines, it demotes trailing lines whose
	 * path depth is more than three standard deviations below the mean of all but the first line.
	 * If all those depths are equal, the deviation is 0, and no line is removed because none is
	 * below the mean.
	 */
	public com.veldania.ispider.text.aanew.AATag shrink(){
		if(_bodyBeginAt<0){
			return null;
		}
		//分支长度检查是不是后面部分不象话
		List<TxtLine> bl = new ArrayList();
		for(int i=_bodyBeginAt;i<=_bodyEndAt;i++){
			TxtLine tl = (TxtLine) txtlines.get(i);
			if(tl.hasBody()){
				bl.add(tl);
			}
		}
		
		if(bl.size()>2){
			int[] slen = new int[bl.size()];
			TxtLine first = bl.get(0);
			for(int i=1;i<bl.size();i++){
				TxtLine tl = bl.get(i);
				slen[i] = tl.container.pathDepth();
			}
			double aver = 0;
			for(int i=1;i<slen.length;i++){
				aver+=slen[i];
			}			
			aver = aver/(slen.length-1);
			
			double std = 0;
			for(int i=1;i<slen.length;i++){
				double tmp= Math.pow((slen[i]-aver), 2);
				std+= tmp;
			}
			std = Math.sqrt(std/(slen.length-1));
			double limit = std*3;//小于3倍标准偏差，算数据异常
			//从后面开始检查，如果比限值小，就算是异常数据
			for(int i= slen.length-1;i>0;i--){
				if(aver-slen[i]>limit){
					TxtLine tlj = bl.get(i);
					tlj.itIsNotBody();
					
				}else{
					break;
				}
			}
			for(int i=this._bodyEndAt;i>0;i--){
				TxtLine tl = (TxtLine) txtlines.get(i);
				if(tl.hasBody()){
					_bodyEndAt=i;
					break;
				}
			}
		}
		
		
		// Descends from artag while exactly one child has body; stops at a leaf or at a tag with
		// zero or several body children.
		AATag ctag = this.artag;
		while(true){
			if(ctag.childs==null){
				break;
			}
			int n=0;
			AATag bodyChild = null;
			for(int i=0;i<ctag.childs.size();i++){
				AATag at = (AATag) ctag.childs.get(i);
				if(at.hasBody){
					n++;
					bodyChild = at;
				}
			}
			if(n==1){
				ctag = bodyChild;
				continue;
			}else{
				break;
			}
			
		}
		return ctag;
	}
	
	
	/**
	 * Common prefix length of the two strings; for "abc" and "abd" it returns 2.
	 */
	private int samelength(String tx1,String tx2){
		int len = tx1.length();
		int len2 = tx2.length();
		if(len>len2){
			len = len2;
		}
		for(int i=0;i<len;i++){
			if(tx1.charAt(i)!=tx2.charAt(i))
			return i ;
		}
		return len;
	}
}
