/*
 * Decides which text lines, within the article container artag, are body, given the line list and
 * the title's index. verify first marks every line up to the title as not body. It then runs three
 * passes in a fixed order, each reading and narrowing the body range left by the one before:
 * similarity widening, gap cutting and image inclusion. Finally it drops a short trailing line
 * containing "推荐阅读". shrink, run afterwards, removes depth outliers at the end of the range and
 * returns the deepest tag holding all the body.
 */
package com.veldania.ispider.text.aanew;

import java.util.ArrayList;
import java.util.List;

public class NewsContentVerify {

	AATag artag;
	List txtlines;
	/**
	 * Index of the title line in txtlines; search for body always starts after it.
	 */
	int titleAt;
	
	public NewsContentVerify(AATag artag,List txtlines,int titleAt){
		this.artag = artag;
		this.txtlines = txtlines;
		this.titleAt = titleAt;
	}
	
	
	public void verify(){
		if(txtlines==null || txtlines.size()==0){
			return;
		}
		// If titleAt is -1, this loop marks nothing.
		for(int i=0;i<=titleAt;i++){
			TxtLine tl = (TxtLine) txtlines.get(i);
			tl.itIsNotBody();
		}
		

		this.similarArchitecture();
		this.removeNonAdjacentTxtLine();
		this.findImgInTxt();
		
		TxtLine tl = (TxtLine) txtlines.get(_bodyEndAt);
		String tx = tl.getLineTxt("");
		// The line must contain the marker and be shorter than 10 characters; the end index then
		// moves back to the nearest earlier line whose hasBody field is set.
		if(tx.indexOf("推荐阅读")>=0 && tx.length()<10){
			tl.itIsNotBody();
			//_bodyEndAt 可能不对了
			for(int i=_bodyEndAt-1;i>=0;i--){
				tl = (TxtLine) txtlines.get(i);
				if(tl.hasBody){
					_bodyEndAt = i;
					break;
				}
			}
		}
	}
	
	
	/**
	 * First promotes the first centered-image line between the title and the first body line and
	 * moves the start back to it. Then every image line inside the body range becomes body.
	 */
	private void findImgInTxt(){
		if(_bodyBeginAt<0){
			return;
		}
		//标题与第一行有图片的文本之间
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
	 * After the first body line, counts consecutive non-body lines. On the fifth in a row, later
	 * body lines are demoted and the end is set to the last body line before the gap. For example,
	 * body at 10 and non-body 11 to 15 give insertnum 5 at i 15, so the end becomes 10.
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
				insertnum++;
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
	
	/**
	 * -1 means no body line has been found yet; _bodyEndAt is the last body index.
	 */
	int _bodyBeginAt=-1;
	int _bodyEndAt=0;
	/**
	 * The first pass collects body lines inside artag and sets the range. The second pass runs
	 * from the title up to the first line outside artag. Body lines there are confirmed. Other
	 * lines whose anchor share is under 0.2 become body if their container looks like that of any
	 * collected line, and the range widens to include them.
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
				if(tlj.similarContainerWith(tl) ){
					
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
	 * Returns null when no body was found. With more than two body lines, it takes the container
	 * path depth of every body line but the first and computes their mean and standard deviation.
	 * Walking from the end, it demotes lines shallower than the mean by more than three
	 * deviations, stops at the first one that is not, and pulls the end back. For depths 5,5,5,2
	 * the mean is 4.25, std about 1.30 and limit about 3.90; 2.25 is under the limit, so nothing
	 * is removed.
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
		
		
		// Steps down while exactly one child has body, so the result is the deepest tag that alone
		// holds all body content.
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
	 * Length of the common prefix, e.g. "ab" and "abc" give 2.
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
