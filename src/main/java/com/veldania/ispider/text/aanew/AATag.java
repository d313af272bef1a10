/*
 * Builds and measures a tree of HTML tags for article analysis. A parser adds tags by calling
 * createTag on the current node and close on end tags. Both return the node to continue from, and
 * they repair unclosed void, list and paragraph tags. After the tree is built, countWordWidth and
 * then countWordHeight estimate each visible node's size from width and height attributes and from
 * the rows and columns implied by line-breaking tags. countChars adds children's counts into
 * parents. markBody, itIsBody and itIsNotBody keep body flags propagated up to ancestors.
 */
package com.veldania.ispider.text.aanew;

import com.veldania.common.util.Convert;
import com.veldania.ispider.util.SpiderHtml;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the page structure tree, representing one HTML tag.
 */

public class AATag {
	public String name ;
	public String value ;
	boolean visibility ;
	
	/**
	 * An option counts as visible only when its selected attribute equals "selected"; other tags
	 * use the inline style check. The constructor calls this, so name and value must already be
	 * assigned.
	 */
	protected boolean initVisibility(){
		if("option".equals(name)){
			String s = SpiderHtml.getAttribute(value, "selected");
			if(s==null||!"selected".equals(s)){
				return false;
			}
		}
		
		return SpiderHtml.styleVisibility(value) ;
	}

	public AATag(String name_,String v){
		name = name_ ;
		value = v ;
		visibility = initVisibility() ;

	}
	/**
	 * getInAHref returns null unless inA is true.
	 */
	boolean inA = false ; 
	boolean inCenter = false;
	/**
	 * addTag creates this list on first use, so null means no children; the traversals treat null
	 * as empty.
	 */
	public List childs  ;

	public int getChildsNum(){

		if(childs==null)
			return 0 ;
		return childs.size() ;
	}

	public AATag parent ; 



	// Void elements never get a closing tag
	public boolean hasEndPeer(){
		// Names starting with ! (comments, doctype) are also treated as having no end tag.
		if(name.equals("hr")
				||name.equals("br")
				||name.equals("wbr")
				||name.equals("img")
				||name.equals("input")
				||name.equals("meta")
				||name.equals("link")
				||name.startsWith("!")
				){
			return false ;
		}
		return true ;
	}
	/**
	 * Returns the node that receives the following tags. On a void tag it first closes itself and
	 * retries on the parent, so a div after a br becomes the br's sibling. A second li, td, th,
	 * dt, dd or p directly inside one of the same name closes the first, which makes them
	 * siblings. Otherwise the new tag is appended and becomes current; img gets AATag_Img.
	 */
	public AATag createTag(String t_name,String t_value) {
		AATag t = null ;
		if("img".equals(t_name))
			t = new AATag_Img(t_name,t_value);
		else {
			t = new AATag(t_name,t_value);
		}
		if(!hasEndPeer()){
			return close(name, "").createTag(t_name, t_value) ;
		}

		if(name.equals(t_name)){
			if(name.equals("li")
					||name.equals("td")
					||name.equals("th")
					||name.equals("dt")
					||name.equals("dd")
					||name.equals("p")
					)
				return close(name, "").createTag(t_name, t_value) ;
		}

		addTag(t) ;
		return t ;
	}
	protected void addTag(AATag t) {
		if(childs==null)
			childs = new ArrayList(8) ;
		t.parent = this ;
		childs.add(t) ;
	}


	/**
	 * Limits how many ancestors close searches and unwinds.
	 */
	int backNum = 4 ;
	/**
	 * Handles end tag en and returns the new current node. A match on this node's own name
	 * (case-sensitive) yields the parent, or this at the root. Otherwise up to backNum ancestors
	 * are searched ignoring case. For </div> from an li in a ul in a div, the result is the div's
	 * parent. With no match within four levels the end tag is ignored and this is returned.
	 */
	public AATag close(String en,String ev){
		if(en==null)
			return this ;
		if(en.equals(name)){
			if(parent==null)
				return this ;
			return parent ;
		}
		if(parent==null)
			return this ;
		AATag t = this , mt = null;
		for(int i=0;i<backNum&&t.parent!=null;i++){
			t = t.parent ;
			if(en.equalsIgnoreCase(t.name)){
				mt = t ;
				break ;
			}
		}
		if(mt!=null){
			t = this ;
			for(int i=0;i<backNum&&t!=mt;i++,t=t.parent){
				t.close( t.name,"");
			}
			return mt.close(mt.name,ev);
		}

		return this ;
	}

	@Override
	public String toString(){
		// Debug summary: V visible, B/b hasBody/isBody, T/t hasTitle/isTitle, then charnum_nA and
		// charnum_A joined by A.
		String s = name+" W"+wordWidth+"H"+wordHeight+" ";
		if(visibility)
			s += "V" ;
		if(hasBody)
			s+="B" ;
		if(isBody)
			s+="b" ;
		if(hasTitle)
			s+="T" ;
		if(isTitle)
			s+="t" ;
		s+= " "+charnum_nA+"A"+charnum_A ;
		return s+" "+value+" ";
	}

	public void visit(int n){
		String s = "" ;
		for(int i=0;i<n;i++){
			s +="  " ;
		}
		s+= toString();
		System.out.println(s);

		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				AATag c = (AATag) childs.get(i);
				c.visit(n+1);
			}
		}

	}

	/**
	 * Walks up from tag. Returns true on reaching this, and false at the root or when a node on
	 * the way is a sibling of this, since that branch cannot lie under this.
	 */
	public boolean isInParent(AATag tag){
		if(tag==this)
			return true ;
		if(tag.parent==null)
			return false ;
		if(this.parent==tag.parent)
			return false ;
		if(tag.parent==this)
			return true ;
		return isInParent(tag.parent);
	}
	public void release(){
		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				AATag t = (AATag) childs.get(i);
				t.release();
			}
			// The list is emptied but stays non-null, so getChildsNum then returns 0.
			childs.clear();
		}
	}

	int selfPixWidth = 0 , selfPixHeight = 0 ;
	int maxPixWidth=0;
	int wordWidth=0;
	/**
	 * Units are a quarter of a pixel: width 400 gives 100. Hidden tags count 0. Without an own
	 * width, the widest child line is used. The result is capped at a quarter of the inherited
	 * maxPixWidth (800 at the root gives 200), and links are capped at 50.
	 */
	public int countWordWidth(){
		if(!visibility)
			return 0 ;
		initSelfPixWidth();
		if(selfPixWidth>0){
			wordWidth = selfPixWidth>>2 ;
			// The result is discarded; the call only fills the children's wordWidth fields, which
			// countWordHeight reads.
			sumChildWordWidth() ;
		}else{
			wordWidth = sumChildWordWidth() ;
		}
		if(wordWidth>(maxPixWidth>>2))
			wordWidth = (maxPixWidth>>2);
		if("a".equals(name)&&wordWidth>50)
			wordWidth = 50 ;
		return wordWidth ;
	}
	public boolean wouldNewLine(){
		if(shouldNewLine())
			return true ;
		else if("li".equals(name)){
			if(charnum_A+charnum_nA>16)
				return true ;
		}else if("div".equals(name)){
			return true ;
		}
		return false ;
	}
	public boolean shouldNewLine(){
		if("br".equals(name))
			return true ;
		if("body".equals(name))
			return true ;
		if("head".equals(name))
			return true ;
		if("hr".equals(name))
			return true ;
		if("tr".equals(name))
			return true ;
		if("p".equals(name))
			return true ;
		if("h1".equals(name))
			return true ;
		if("h2".equals(name))
			return true ;
		if("h3".equals(name))
			return true ;
		if("h4".equals(name))
			return true ;
		if("h5".equals(name))
			return true ;
		if("h6".equals(name))
			return true ;
		if("dt".equals(name))
			return true ;
		if("dd".equals(name))
			return true ;
		if("dl".equals(name))
			return true ;
		if("ul".equals(name))
			return true ;
		if("center".equals(name))
			return true ;
		if("pre".equals(name))
			return true ;
		return false ;

	}
	/**
	 * Lays children out in lines. Inline children add up into one line, each breaking child stands
	 * alone, and the widest line wins. For a(10), span(5), p(30), a(8) the lines are 15, 30 and 8,
	 * giving 30. A leaf falls back to getTextWW.
	 */
	private int sumChildWordWidth(){
		if(childs!=null){
			int w = 0 ;
			int mw = 0 ;
			for(int i=0;i<childs.size();i++){
				AATag t = (AATag) childs.get(i);
				if(t.wouldNewLine()){
					if(mw<w)
						mw = w ;
					w = 0 ;
					int cw = t.countWordWidth();
					if(cw>mw)
						mw = cw ;
				}else{
					int cw = t.countWordWidth();
					w += cw ;
				}
			}
			if(mw<w)
				mw= w ;
			return mw ;
		}
		return getTextWW();
	}
	/**
	 * Leaf fallback: 1 for img, 20 for object or embed, only while wordWidth is still 0.
	 */
	protected int getTextWW(){
		if("img".equals(name)&&wordWidth==0)
			return 1 ;
		else if(("object".equals(name)||"embed".equals(name))&&wordWidth==0)
			return 20 ;
		else
			return 0 ;
	}
	
	/**
	 * Fraction from a percentage width, so 50% gives 0.5; countWordHeight uses it to widen the
	 * child against the parent's wordWidth.
	 */
	double widthRate = 0.0 ;
	/**
	 * Percentages resolve against the parent's explicit width, or 800 at the root; a parent
	 * without one gives 0. Style values are read from the digits right after "width:", so a space
	 * after the colon yields 0.
	 */
	private void initSelfPixWidth(){
		String w = SpiderHtml.getAttribute(value,"width");
		if(w!=null){
			int p = w.indexOf("%") ;
			if(p==-1){
				selfPixWidth = getint(w) ;
			}else {
				float sw = Convert.getfloat(
						w.substring(0, p));
				widthRate = sw/100.0f ;
				selfPixWidth = (int)(getParentSelfPixWidth()*widthRate) ;
			}
		}else {
			w = SpiderHtml.getAttribute(value,"style");
			if(w!=null){
				int p = w.indexOf("width:") ;
				if(p>=0){
					selfPixWidth = getint(w.substring(p+6)) ;
				}
			}
		
		}
		maxPixWidth = getParentMaxPixWidth();
		w = SpiderHtml.getAttribute(value,"height");
		if(w!=null){
			selfPixHeight = getint(w) ;
		}else {
			w = SpiderHtml.getAttribute(value,"style");
			if(w!=null){
				int p = w.indexOf("height:") ;
				if(p>=0){
					selfPixHeight = getint(w.substring(p+7)) ;
				}
			}
		}
	}
	private int getParentSelfPixWidth(){
		if(parent==null)
			return 800 ;
		else if(parent.selfPixWidth>0)
			return parent.selfPixWidth ;
		else
			return 0 ;
	}
	/**
	 * Relies on countWordWidth measuring a parent before its children, so ancestors' fields are
	 * already set when walking up.
	 */
	private int getParentMaxPixWidth(){
		if(parent==null)
			return 800 ;
		else if(parent.selfPixWidth>0)
			return parent.selfPixWidth ;
		else if(parent.maxPixWidth>0)
			return parent.maxPixWidth ;
		else 
			return parent.getParentMaxPixWidth();
	}
	// Parses the leading decimal digits of w
	private int getint(String w){
		if(w==null)
			return 0 ;
		int n=0 ;
		for(int i=0;i<w.length();i++){
			char c = w.charAt(i);
			if(c>='0'&&c<='9'){
				// (n + n*4) * 2 multiplies by ten: "123b4a5" gives 123, "px" gives 0.
				n = (n+((n)<<2))<<1 ;
				n += c-'0' ;
			}else
				break;
		}
		return n;
	}
	
	int wordHeight = 0 ;
	/**
	 * Needs wordWidth from countWordWidth first. A non-tr node is a horizontal row only if no
	 * child breaks lines, no child with width has fewer than 3 rough lines, and the children's
	 * widths sum to under 4/3 of this width. Width 100 with children 60 and 70 gives rate 0.77,
	 * and the children scale to 46 and 53. tr is always a row.
	 */
	public int countWordHeight(){
		if(!visibility)
			return 0 ;
		if(childs!=null){
			boolean horizontal = false ;
			if(!"tr".equals(name)){
				int sumw = 0 ;
				for(int i=0;i<childs.size();i++){
					AATag t = (AATag) childs.get(i);
					if(t.shouldNewLine()||t.wordWidth>0&&t.roughCountLine()<3){
						sumw = 0 ;
						break ;
					}
					// A 0.5-rate child of a width-100 parent is widened to at least 50.
					if(t.widthRate!=0.0){
						int a = (int)(t.widthRate*wordWidth) ;
						if(a>t.wordWidth)
							t.wordWidth = a ;
					}
					sumw += t.wordWidth ;
				}
				if(sumw!=0){
					double rate = (double)(wordWidth)/sumw ;
					if(rate>0.75){
						horizontal = true ;
						if(rate<1.0){
							for(int i=0;i<childs.size();i++){
								AATag t = (AATag) childs.get(i);
								t.wordWidth = (int)(t.wordWidth*rate) ;
								t.resetChildWW(t.wordWidth);
							}
						}
					}
				}
			}else {
				horizontal = true ;
			}
			if(horizontal){
				int maxh = 0 ;
				for(int i=0;i<childs.size();i++){
					AATag t = (AATag) childs.get(i);
					int hi = t.countWordHeight();
					if(hi>maxh)
						maxh = hi ;
				}
				// A row is as tall as its tallest child, and every child is given that height.
				wordHeight = maxh ;
				for(int i=0;i<childs.size();i++){
					AATag t = (AATag) childs.get(i);
					t.wordHeight = wordHeight;
				}
				if("a".equals(name))
					wordHeight = 1 ;
				return wordHeight ;
			}else {
				// Stacks heights like sumChildWordWidth's lines: the tallest child in each inline
				// run, plus each breaking child's own height.
				int totalh = 0 ;
				int mh = 0 ;
				for(int i=0;i<childs.size();i++){
					AATag t = (AATag) childs.get(i);
					if(t.wouldNewLine()){
						totalh += mh ;
						mh = 0 ;
						int ch = t.countWordHeight() ;
						totalh += ch ;
					}else {
						int ch = t.countWordHeight() ;
						if(mh<ch)
							mh = ch ;
					}
				}
				totalh += mh ;
				wordHeight = totalh ;
				// A link always reports height 1.
				if("a".equals(name))
					wordHeight = 1 ;
				return wordHeight ;
			}
		}
		wordHeight = getTextWH();
		return wordHeight ;
	}
	
	/**
	 * Each inline run counts one line and breaking children add their own counts. option gives 0,
	 * and leaves use roughLineNum, which is 1 only for a tag named image.
	 */
	private int roughCountLine(){
		int ln = 0 ;
		if("option".equals(name))
			return 0 ;
		if(childs==null)
			return roughLineNum();
		int n=0 ;
		for(int i=0;i<childs.size();i++){
			AATag t = (AATag) childs.get(i);
			if(t.wouldNewLine()){
				ln += t.roughCountLine();
				if(n>0)
					ln++ ;
				n = 0 ;
			}else {
				n++ ;
			}
		}
		if(n>0)
			ln++ ;
		return ln ;
	}
	
	protected int roughLineNum(){
		if("image".equals(name))
			return 1 ;
		return 0 ;
	}
	
	/**
	 * Fits children into maxw after a parent was narrowed. A breaking child wider than maxw is
	 * clamped. An inline run summing above maxw is scaled proportionally: 30+50 with maxw 40
	 * becomes 15 and 25. Recursion applies the same to descendants.
	 */
	private void resetChildWW(int maxw){
		if(childs!=null){
			int sw = 0 ;
			int begini = 0 ;
			for(int i=0;i<childs.size();i++){
				AATag t = (AATag) childs.get(i);
				if(t.wouldNewLine()){
					if(t.wordWidth>maxw){
						t.wordWidth = maxw ;
						t.resetChildWW(maxw);
					}
					if(sw>0){
						if(sw>maxw){
							for(int j=begini;j<i;j++){
								AATag tj = (AATag) childs.get(j);
								tj.wordWidth = (tj.wordWidth*maxw)/sw ;
								tj.resetChildWW(tj.wordWidth);
							}
						}
						sw = 0 ;
					}
					begini = i+1 ;
				}else {
					sw += t.wordWidth ;
				}
			}
			if(sw>maxw){
				for(int j=begini;j<childs.size();j++){
					AATag tj = (AATag) childs.get(j);
					tj.wordWidth = (tj.wordWidth*maxw)/sw ;
					tj.resetChildWW(tj.wordWidth);
				}
			}
		}
	}
	
	/**
	 * img height is pixel height / 16, clamped to 1..3, so 40px gives 2. object and embed give 10
	 * while unset.
	 */
	protected int getTextWH(){
		if("img".equals(name)){
			wordHeight = selfPixHeight >>4 ;
			if(wordHeight==0)
				wordHeight =1 ;
			if(wordHeight>3)
				wordHeight = 3 ;
			return wordHeight ;
		}else if(("object".equals(name)||"embed".equals(name))&&wordHeight==0)
			return 10 ;
		return 0 ;
	}
	
	/**
	 * Follows tag names one level each. When several children share a name the last one wins, and
	 * a step with no match returns null.
	 */
	public String getInnerText(String[] tags){
		AATag thisT = this ;
		for(int n=0;n<tags.length;){
			if(thisT.childs==null)
				return null ;
			boolean find = false ;
			for(int i=0;i<thisT.childs.size();i++){
				AATag t = (AATag) thisT.childs.get(i);
				if(t.name.equals(tags[n])){
					thisT = t ;
					find = true ;
				}
			}
			if(!find)
				return null ;
			n++ ;
		}
		return thisT.getInnerText();
	}
	protected String getInnerText(){
		if(childs==null)
			return "" ;
		StringBuffer strb =new StringBuffer() ;
		for(int i=0;i<childs.size();i++){
			AATag t = (AATag) childs.get(i);
			strb.append(t.getInnerText());
		}
		return strb.toString();
	}
	boolean hasBody = false ;//有body整个子树都标记
	boolean isBody = false ;
	/**
	 * Hidden nodes stop the walk. Children named a are skipped, so links and their subtrees are
	 * not marked here. In this class likeBody is false.
	 */
	public void markBody(){
		if(!visibility)
			return ;
		if(likeBody()){
			AATag t = this ;
			t.hasBody=true;
			t.isBody=true;
			while((t=t.parent)!=null)
				t.hasBody=true ;
		}
		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				AATag t = (AATag) childs.get(i);
				if(!t.name.equals("a"))
					t.markBody();
			}
		}
	}
	protected boolean likeBody(){
		return false ;
	}

	public AATag getTagByPath(String[] tags){
		AATag thisT = this ;
		for(int n=0;n<tags.length;){
			if(thisT.childs==null)
				return null;
			boolean find = false ;
			for(int i=0;i<thisT.childs.size();i++){
				AATag t = (AATag) thisT.childs.get(i);
				if(t.name.equals(tags[n])){
					thisT = t ;
					find = true ;
				}
			}
			if(!find)
				return null ;
			n++ ;
		}
		return thisT;
	}
	boolean hasTitle = false ;//有title本标签标记
	boolean isTitle = false ; 
	int charnum_nA = 0 , charnum_A = 0 ;
	/**
	 * Post-order, so each child has summed its subtree before it is added. Counts accumulate, and
	 * a second call adds the children's totals again.
	 */
	public void countChars(){
		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				AATag t = (AATag) childs.get(i);
				t.countChars();
				this.charnum_nA += t.charnum_nA ;
				this.charnum_A += t.charnum_A ;
			}
		}
	}
	public boolean hasBodyTitle(){
		if(hasBody&&hasTitle)
			return true ;
		return false ;
	}
	public boolean isTxt(){
		return false ;
	}
	public boolean isImg(){
		return false ;
	}
	int title_mark = 0 ;

	public void itIsBody(){
		if(isBody)
			return ;
		isBody = true ;
		hasBody = true ;
		AATag t = parent ;
		while(t!=null){
			t.hasBody = true ;
			t = t.parent ;
		}
	}
	/**
	 * Clears this node and then each ancestor's hasBody. It stops at the first ancestor that has
	 * another child still flagged, since that ancestor still contains a body.
	 */
	public void itIsNotBody(){
		if(!isBody)
			return ;
		isBody = false ;
		hasBody = false ;
		AATag t = parent ;
		AATag c = this ;
		while(t!=null){
			for(int i=0;i<t.childs.size();i++){
				AATag ci = (AATag) t.childs.get(i);
				if(ci!=c&&ci.hasBody)
					return ;//有多个body
			}
			if(t.isBody)
				return ;
			t.hasBody = false ;
			c = t ;
			t = t.parent ;
		}
		
	}
	public boolean isIn(AATag artag){
		if(this == artag)
			return true ;
		AATag t = parent ;
		while(t!=null){
			if(t==artag)
				return true ;
			t = t.parent ;
		}
		return false ;
	}
	/**
	 * Returns the href of the nearest enclosing a.
	 */
	public String getInAHref(){
		if(!inA)
			return null ;
		AATag p = parent ;
		while(p!=null){
			if(p.name.equals("a")){
				return SpiderHtml.getAttribute(p.value, "href");
			}
			p = p.parent ;
		}
		return null ;
	}
	public static void main(String[] argv)throws Exception{
		AATag a = new AATag("a","");
	   System.out.println(a.getint("123b4a5"));
	}
	
	/**
	 * Joins value strings from the root with commas. A node whose value repeats that of earlier
	 * siblings gets |k for its k-th occurrence, so the third identical sibling ends in value|3. An
	 * empty root value adds no leading comma.
	 */
	public String fullPath(){
		if(parent==null)
			return value ;
		int n =0 ;
		for(int i=0;i<parent.childs.size();i++){
			AATag at = (AATag) parent.childs.get(i);
			if(at==this)
				break;
			if(at.value.equals(value))
				n++ ;
		}
		String pp = parent.fullPath();
		if(pp.length()>0)
			pp += "," ;
		if(n==0)
			return pp+value ;
		else
			return pp+value+"|"+(n+1) ;
	}
	
	/**
	 * Counts ancestors, so the root is 0.
	 */
	public int pathDepth(){
		int n=0 ;
		AATag t = parent ;
		while(t!=null){
			n++ ;
			t = t.parent ;
		}
		return n ;
	}

	public String getName() {
		return name;
	}
}
