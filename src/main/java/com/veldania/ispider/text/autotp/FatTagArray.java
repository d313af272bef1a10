/*
 * Holds one FatTag per child position of a group of structurally alike AtTags, and merges two such
 * arrays. initAtTagFatherList fills the columns by child index. combinewith greedily pairs the
 * columns of both arrays by highest similarity without letting pairs cross. It then rebuilds array
 * in order: paired columns are merged and every unpaired column is kept but marked non-bone.
 */
package com.veldania.ispider.text.autotp;

import java.util.ArrayList;
import java.util.List;

public class FatTagArray {
    List array;

    public FatTagArray(){
    }
    
    /**
     * Builds one FatTag per child of the first tag; a later tag's children beyond that count, or a
     * later tag without children, add nothing.
     */
    public void initAtTagFatherList(List atlist) {
        // A null list leaves array null, while a first tag without children leaves it empty.
        if (atlist == null)
            return;
        array = new ArrayList();
        AtTag at0 = (AtTag) atlist.get(0);
        if (at0.childs == null)
            return;
        for (int j = 0; j < at0.childs.size(); j++) {
            FatTag ft = new FatTag();
            array.add(ft);
            ft.addSame((AtTag) at0.childs.get(j));
        }

        for (int i = 1; i < atlist.size(); i++) {
            AtTag ati = (AtTag) atlist.get(i);
            if (ati.childs == null)
                continue;
            for (int j = 0; j < ati.childs.size() && j < array.size(); j++) {
                FatTag ft = (FatTag) array.get(j);
                ft.addSame((AtTag) ati.childs.get(j));
            }
        }

    }

    public void combinewith(FatTagArray fta) {
        int len0 = array.size();
        int len1 = fta.array.size();
        // Row-major matrix: cell (i, j) at i*len1+j compares this array's column i with fta's
        // column j.
        double[] metrix = new double[len1*len0];
        for(int i = 0; i < len0; i++) {
            FatTag fti = (FatTag)array.get(i);
            for(int j = 0; j < len1; j++) {
                FatTag ftj = (FatTag)fta.array.get(j);
                metrix[i*len1+j] = fti.similarityWith(ftj);
            }
        }
        
        // 依次挑选最高的似度，删掉j和i的迭次
        int[] jorder = new int[len1];
        for(int i = 0;i < len1; i++)
            jorder[i] = -1;
        
        // Each round takes the highest remaining cell, the first column winning ties, and fixes
        // that pair. It stops when every cell is 0, since only strictly positive scores beat the 0
        // start values.
        while (true) {
            double[] maxss = new double[len1];
            int[] maxat = new int[len1];
            for(int j = 0; j < len1; j++) {
                for(int i = 0; i < len0; i++) {
                    if(maxss[j] < metrix[i*len1+j]) {
                        maxss[j] = metrix[i*len1+j];
                        maxat[j] = i;
                    }
                }
            }
            
            double maxs = 0;
            int mj = -1;
            int mi = 0;
            for(int j = 0; j < len1; j++) {
                if(maxs < maxss[j]) {
                    maxs = maxss[j];
                    mj = j;
                    mi = maxat[j];
                }
            }
            
            // 如果最大值为0了，则停止
            if ( mj == -1 )
                break;
            
            jorder[mj] = mi;
            // Zeroing rows from mi down in columns up to mj, and rows up to mi in columns from mj
            // on, removes every pair that would cross or reuse the chosen one. With a 3x3 matrix
            // and pick (1,1), only cells (0,0) and (2,2) stay live.
            for(int i = mi; i < len0; i++) {
                for(int j = 0; j <= mj; j++) {
                    metrix[i*len1+j] = 0;
                }
            }
            for(int i = 0; i <= mi; i++) {
                for(int j = mj; j < len1; j++) {
                    metrix[i*len1+j] = 0;
                }
            }
        }
        List newarray = new ArrayList();
        int ci = 0;
        int cj = 0;
        // Same three-way walk as the tag merge: a column of this array that is skipped, a merged
        // pair, or a column of fta that is skipped. Skipped columns are still added, in their
        // order, but lose isbone.
        while ( (ci < len0 ) && (cj < len1) ) {
            FatTag fti = (FatTag)this.array.get(ci);
            FatTag ftj = (FatTag)fta.array.get(cj);
            // 如果自己在j中唯一的oi 大于 ci,则ci需要被略掉
            if(jorder[cj] > ci) {
                newarray.add(fti);
                fti.isbone = false;
                ci ++;
                continue;
            }
            // 如果自己在j中唯一的oi 等于 ci,则数组相加
            if(jorder[cj] == ci) {
                FatTag t = fti.add(ftj);
                newarray.add(t);
                ci ++;
                cj ++;
                continue;
            }
            // jorder[cj] < ci, 则cj需要被略掉
            newarray.add(ftj);
            ftj.isbone = false;
            cj ++;
        }
        
        // Columns remaining after one array is used up are appended, also as non-bone.
        while(ci < len0) {
            FatTag fti = (FatTag)this.array.get(ci);
            fti.isbone = false;
            newarray.add(fti);
            ci ++;
        }
        
        while(cj < len1) {
            FatTag ftj = (FatTag)fta.array.get(cj);
            ftj.isbone = false;
            newarray.add(ftj);
            cj ++;
        }
        
        this.array = newarray;
    }

    public String toString() {
        if (array == null)
            return null;
        StringBuffer strb = new StringBuffer();
        for (int i = 0; i < array.size(); i++) {
            strb.append(array.get(i)).append("\n");
        }
        return strb.toString();
    }
}
