/*
 * Collects the text of one rendered line of an HTML page and, as text is appended, counts its
 * characters, blanks, link text, links and sentence marks. The caller appends text, sets bold,
 * heading level and alignment, then asks the line whether it looks like body text (likeBody),
 * holds a close link (hasClose) or how well it scores as the article title (computeTitleMark,
 * likeMark). Every test reads only the counters and buffers filled by append.
 */
package com.veldania.ispider.text.html;

public class TextLine{
	Tag parent;
	public TextLine(Tag tag){
		textBuf=new StringBuffer(512);
		AtextBuf=new StringBuffer(128);
		parent=tag;
	}
	/**
	 * 该行的文字长度: 含空格
	 */
	int length;
	/**
	 * 该行链接（在&lt;a&gt;标记内）的文字长度: 含空格
	 */
	int Alength;
	int blankNum;
	int signNum;
	int Anum=0;
	
	StringBuffer textBuf;
	StringBuffer AtextBuf;
	boolean isTitle;
	boolean isBody;
	boolean hasClose;
	
	int H;
	int B;
	int align;
	public static final int LEFT=0,CENTER=1,RIGHT=2;
	
	public void append(String text){
		append(text,false);
	}
	public void appendA(String text){
		append(text,true);
		Anum++;
	}
	/**
	 * Every piece goes into textBuf and length. Link text also goes into Alength and AtextBuf, so
	 * link share can be compared with the whole line.
	 */
	public void append(String text,boolean inA){
		textBuf.append(text);
		length+=text.length();
		if(inA){
			Alength+=text.length();
			AtextBuf.append(text);
		}
		int p=0;
		for(int i=0;i<text.length();i++){
			char c=text.charAt(i);
			if(c==' '||c=='\t'||c=='\r'||c=='\n'|| c=='	'){
				blankNum++;
			}
			if(c=='。') signNum++;
			// A '.' counts as a sentence mark only when the previous '.' in the same piece is more
			// than 15 characters back. For example, dots at 3 and 20 add one mark. A dot at index
			// 0 never serves as the reference, and p restarts on each call.
			if(c=='.'){
				if(p>0&&i-p>15){
					signNum++;
				}
				p=i;
				
			}
		}
	}

	public int getLength() {
		return length;
	}
	public int getALength() {
		return Alength;
	}
	public String toStateString(){
		String s="[";
		
		if(isBody) s+="B";
		if(isTitle) s+="T";
		if(hasClose) s+="E";
		s+="]"+B+H+align+"(";
		s+=titleMark;
		s+=")";
		s+=textBuf.toString();
		return s;
	}
	public String toString(){
		return textBuf.toString();
	}
	public String getText() {
		return textBuf.toString();
	}
	
	public int getCharNum(){
		return length-blankNum;
	}
	/**
	 * 两串是否相似:标题中超过一半的字符出现在该行中
	 */
	public boolean like(String title){
		if(title==null||title.length()==0) return false; 
		int len=title.length();
		// The title length must be within about a factor of three of the line length. A
		// 10-character title rejects lines longer than 30 and lines shorter than 3.
		if(len*3<length) return false;
		if(len/3>length) return false;
		int n=0;
		String str=textBuf.toString();
		for(int i=0;i<len;i++){
			char c=title.charAt(i);
			if(c==' ') continue;
			if(str.indexOf(c)!=-1) n++;
		}
		
		// Spaces count toward len but are never matched, so a spaced title needs more real hits to
		// pass.
		if(n*2>len) return true;
		else return false;
	}
	
	public int likeMark(String title){
		if(title==null||title.length()==0) return 0; 
		int len=title.length();
		if(len*3<length) return 0;
		if(len/3>length) return 0;
		int n=0;
		String str=textBuf.toString();
		for(int i=0;i<len;i++){
			char c=title.charAt(i);
			if(c==' ') continue;
			if(str.indexOf(c)!=-1) n++;
		}
		
		// Unlike like, the score is relative to the line's length, not the title's: 8 hits in a
		// 20-character line gives 40.
		return n*100/str.length();
	}
	public boolean likeBody() {
		if(signNum>0){
			isBody=true;
			return true;
		}else{
			return false;
		}
	}
	public boolean hasClose() {
		if(Alength==0) return false;
		if(AtextBuf.indexOf("关闭")!=-1
				||AtextBuf.indexOf("close")!=-1
				||AtextBuf.indexOf("关 闭")!=-1
				||AtextBuf.indexOf("关  闭")!=-1){
			hasClose=true;
			return true;
		}else{
			return false;
		}
	}
	public void setB(int b) {
		this.B=b;
		
	}
	public void setAlign(int a) {
		this.align=a;
		
	}
	public void setH(int h) {
		this.H=h;
		
	}
	
	/**
	 * This value is never reset, so each call to computeTitleMark adds to it.
	 */
	int titleMark=0;
	public void computeTitleMark(String titlestr) {

		
		
		// Any disqualifier subtracts 10 and stops: link text over a quarter of the line, fewer
		// than 5 or more than 50 characters, or more than 2 links.
		if(Alength>length/4) {titleMark-=10;return;}
		if(length<5) {titleMark-=10;return;}
		if(length>50) {titleMark-=10;return;}
		if(Anum>2) {titleMark-=10;return;}

		
		if(B==1) titleMark+=10;
		// H1 adds 50 and H5 adds 10. H6 adds nothing, and 0 means no heading.
		if(H>0) titleMark+=10*(6-H);
		if(align==CENTER) titleMark+=10;
		titleMark+=likeMark(titlestr);
		
	}
	public String getHtml() {
		return "<p>"+textBuf.toString()+"</p>";
	}

	

}
