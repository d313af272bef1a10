/*
 * Aligns the y indices of a score matrix (cell x*ylen+y) to x indices. yorder[y] holds the chosen
 * x or -1, chosen x values rise strictly with y, and the summed score is kept high. calcYOrder
 * splits the work: short y spans get a full recursive search in fillIn. Longer spans first get a
 * thresholded search that fixes a few strong anchors, and the search then recurses into the
 * rectangles between them. All methods read and overwrite the shared yorder in place.
 */
package com.veldania.ispider.text.autotp;

import java.util.List;

public class MatchPathFinder {

    double[] metrix;

    int xlen;

    int ylen;

    List taglist1;

    List taglist2;

    int[] yorder;

    public MatchPathFinder(double[] metrix, int xlen, int ylen, List taglist1, List taglist2) {
        this.metrix = metrix;
        this.xlen = xlen;
        this.ylen = ylen;
        this.yorder = new int[ylen];
        this.taglist1 = taglist1;
        this.taglist2 = taglist2;
    }

    public int[] findYOrder() {

        for (int i = 0; i < ylen; i++)
            yorder[i] = -1;
        // Spans of 10 or more y positions are split around anchors; shorter ones are searched
        // without a threshold.
        calcYOrder(10, 0, 0, xlen, ylen);
        return yorder;

    }

    // endx,endy 是最大长度，并非存在元素位置，实际元素位置的最大值应该是endx-1,endy-1
    private void calcYOrder(int gsize, int x0, int y0, int endx, int endy) {
        // 如果已经递归到最小单元某个序列的时候，则全部填入即可 
        if (endy - y0 < gsize) {
            fillIn(x0, y0, endx, endy, 0);
            return;
        }
        // 对确定x范围内的所有元素进行分组，将没有价值的元素过滤掉
        groupYOrder(gsize, x0, y0, endx, endy);

        // 将本层次模式匹配高度分组，并剪枝，过滤掉不能匹配的元素
        boolean findmatch = false;
        int i = y0;
        for (; i < endy; i++) {
            if (yorder[i] >= 0) {
                // 递归调用，在已匹配格子之前的小矩形内取出最高分和可连接序列
                int x1 = yorder[i];
                // The search recurses into the rectangle before this anchor, x in [x0, x1) and y
                // in [y0, i). That keeps order and writes only yorder entries below i, so later
                // anchors survive the loop.
                calcYOrder(gsize, x0, y0, x1, i);
                x0 = x1 + 1;
                y0 = i + 1;
                findmatch = true;
            }
        }

        // 在剩余小矩形内取出最高分和可连接序列
        if (findmatch)
            calcYOrder(gsize, x0, y0, endx, endy);
        else
            fillIn(x0, y0, endx, endy, 0);
    }

    private void print_map() {
        System.out.println("\nprint_map()");
        for(int i = 0; i < ylen; i++) {
            if (yorder[i] >= 0) {
                NlTag ftx = (NlTag)taglist1.get(yorder[i]);
                NlTag fty = (NlTag)taglist2.get(i);
                System.out.println(ftx.value + "[" + yorder[i] + "]" + "  ->   " + "[" + i + "]" + fty.value);
            }
        }
    }
    
    // endx,endy 是最大长度，并非存在元素位置，实际元素位置的最大值应该是endx-1,endy-1
    private void groupYOrder(int gsize, int x0, int y0, int endx, int endy) {
        // maxy[k] is the best score of column y0+k within the current x range.
        double[] maxy = new double[endy - y0];
        for (int i = y0; i < endy; i++) {
            double d0 = 0;
            for (int j = x0; j < endx; j++) {
                double d1 = metrix[j * ylen + i];
                if (d1 > d0)
                    d0 = d1;
            }
            maxy[i - y0] = d0;
        }

        // Only the first gsize+2 slots are sorted, descending, which is enough to read the
        // (gsize+2)-th largest value at maxy[gsize+1].
        for (int i = 0; i < endy - y0 - 1; i++) {
            if (i >= gsize + 2)
                break;
            for (int j = i + 1; j < endy - y0; j++) {
                if (maxy[i] < maxy[j]) {
                    double t = maxy[i];
                    maxy[i] = maxy[j];
                    maxy[j] = t;
                }
            }
        }

        // 元素不足时不设下限
        double limit = maxy.length > gsize + 1 ? maxy[gsize + 1] : 0;
        // Only cells scoring above the limit can be matched. With gsize 10, a column can anchor
        // only if it has a cell above the 12th best column maximum, so few strong matches are
        // fixed.
        fillIn(x0, y0, endx, endy, limit);
    }


    private void fillIn(int x0, int y0, int endx, int endy, double limit) {
        if (y0 >= endy)
            return;
        if (x0 >= endx)
            return;
            
        double score = 0;
        int a = -1;
        
        double b = 0;
        // A candidate x is tried only if it beats the limit and every earlier candidate in this
        // column. With column scores 3, 5, 4, the first two are tried and 4 is skipped.
        for(int x = x0; x < endx; x++) {
            double c = metrix[x*ylen+y0];
            if(c > limit) {
                if (c > b) {
                    b = c;
                    
                    // y0 锁定为 x
                    yorder[y0] = x;
                    for ( int i = y0 + 1; i < endy; i++)
                        yorder[i] = -1;
                    
                    // Each trial solves the rest of the span recursively and measures it with
                    // calcMatchScore; a is the x whose trial gave the best total.
                    fillIn(x + 1, y0 + 1, endx, endy, limit);
                    double scorex = calcMatchScore(y0, endy);
                    
                    if ( scorex > score ) {
                        a = x;
                        score = scorex;
                    }
                    
                    // y0 锁定为 x 结束
                }
            }
        }
        if ( a != -1 ) {
            // y锁定为 -1
            for(int i = y0; i < endy; i++)
                yorder[i] = -1;
            
            fillIn(x0, y0 + 1, endx, endy, limit);
            double scorex = calcMatchScore(y0, endy);
            // Leaving y0 unmatched wins only on a strictly higher score, so ties keep the match.
            if(scorex > score)
                a = -1;
            // y锁定为 -1 结束
        }
        
        // The trials overwrote yorder, so the chosen option is re-solved to leave yorder matching
        // it.
        yorder[y0] = a;
        for(int i = y0 + 1; i < endy; i++)
            yorder[i] = -1;
        if(a == -1)
            fillIn(x0, y0 + 1, endx, endy, limit);
        else
            fillIn(a + 1, y0 + 1, endx, endy, limit);
    }

    /**
     * Sums the matrix cells of all matched positions in the y range; unmatched positions add
     * nothing.
     */
    private double calcMatchScore(int y0, int endy) {
        double d = 0;
        for(int y = y0; y < endy;y++) {
            if ( yorder[y] == -1 )
                continue;
            
            double a = metrix[yorder[y] * ylen + y];
            d += a;
        }
        
        return d;
    }
}
