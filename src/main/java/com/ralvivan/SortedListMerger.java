/*
 * Merges two lists, each expected to be sorted by the given comparator, into a new ArrayList in
 * one linear pass. Each step takes whichever current head sorts first; when one list runs out, the
 * rest of the other is appended.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 将两个有序列表归并为一个有序列表
 * @param <T> 有序列表中包含的元素类型
 */
public final class SortedListMerger<T> implements BinaryFunction<List<T>, List<T>, List<T>> {
    /**
     * @param comparator  比较器用于比较任意两个元素的顺序
     */
    public SortedListMerger(Comparator<? super T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public List<T> apply( List<T> xs,  List<T> ys) throws Exception {
        int size=xs.size()+ys.size();
        if(size==0) return new ArrayList<T>();
        Iterator< T> xiter=xs.iterator();
        Iterator<T> yiter=ys.iterator();
        final List<T> merge=new ArrayList<T>(size);
        // A head of null marks an exhausted list, so the inputs must not contain null elements.
        T x=xiter.hasNext()?xiter.next():null,y=yiter.hasNext()?yiter.next():null;
        while (x!=null&&y!=null){
            // Ties go to y, because x is taken only when the comparison is strictly negative; with
            // x=2 and y=2, y is added first.
            if(comparator.compare(x,y)<0) {//x元素排前
                merge.add(x);
                x=xiter.hasNext()?xiter.next():null;
            }else {
                merge.add(y);
                y=yiter.hasNext()?yiter.next():null;
            }
        }
        // Both empty lists returned earlier, so exactly one head is non-null here, and it is added
        // before the rest of its list.
        if(null!=x){//y用尽
            merge.add(x);
            while (xiter.hasNext())
                merge.add(xiter.next());
        }else {//x用尽
            merge.add(y);
            while (yiter.hasNext())
                merge.add(yiter.next());
        }
        return merge;
    }
    public final Comparator<? super T> comparator;
}
